/*
 * Shows the outcome of a balance query: it reads the "cardnumber" string and "money" float extras
 * from the launching intent and writes them into two text views. Both the back image and the
 * submit button just close the screen.
 */
package com.brineren.activity.blance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;

/***
 * 余额查询结果
 */
public class BlanceResultActivity extends ExActivity implements View.OnClickListener {
    private TextView btnSubmit;
    private TextView tv_cardnumber;
    private TextView tv_amount;

    private ImageView img_back;
    private TextView tv_title;
    private String cardNumn;
    private float blance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blanceresult);
        setupView();
        Intent  intent =getIntent();
        cardNumn =intent.getStringExtra("cardnumber");
        // Defaults to 0 when the launching intent has no "money" extra.
        blance=intent.getFloatExtra("money",0);
        initDate();
    }

    private void setupView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.blanceresult));

        tv_cardnumber = (TextView) findViewById(R.id.tv_cardnumber);
        tv_amount =(TextView ) findViewById(R.id.tv_amount);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    private void initDate() {
        tv_cardnumber.setText(cardNumn);
        // Prefixes a fixed character to the float's default string form; for example 12.5f becomes
        // "12.5" and 100f becomes "100.0" after that character.
        tv_amount.setText("\uffe5"+String.valueOf(blance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btnSubmit:
                finish();
                break;
        }
    }
}
