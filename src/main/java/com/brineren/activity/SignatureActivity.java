/*
 * Collects a handwritten signature for a trade and, once it passes a simple check, moves on to
 * SignatureListActivity. initData reads the price, trade number, card info and type from the
 * intent, and gives MyView a round, black, 12-pixel stroke paint. The touch listener counts
 * finished strokes and enables the confirm button. onClick either clears the pad, or checks the
 * stroke count and MyView.getlong() before saving the image and asking for confirmation in a
 * dialog; that dialog's confirm button forwards the trade data and its cancel button resets the
 * pad.
 */
package com.brineren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.beans.BankCardInfo;
import com.brineren.utils.TTS;
import com.brineren.widget.MyView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.ui.BindView;

public class SignatureActivity extends ExActivity {

    @BindView(id = R.id.myView)
    private MyView myView;
    @BindView(id = R.id.clear_image, click = true)
    private TextView clear_image;
    @BindView(id = R.id.tv_ok, click = true)
    private TextView tv_ok;
    @BindView(id = R.id.tv_price)
    private TextView tv_price;
    @BindView(id = R.id.tvTime)
    private TextView tvTime;
    private String price;
    private BankCardInfo bcInfo;
    private String trade_no;
    private String type;
    /**
     * Number of finger lifts since the last reset. Each clear, rejection or cancel puts it back to
     * 0.
     */
    private int sum;
    private SweetAlertDialog pDialog;

    @Override
    public void setRootView() {
        super.setRootView();
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.signature);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        TTS.getInstanceTTS().startTTS("请对本次交易进行签名");
        myView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Every ACTION_UP counts one stroke and enables the button, even after a
                        // single stroke. Returning false lets MyView still receive the event, so
                        // its own touch handling goes on.
                        sum=sum+1;
                        tv_ok.setEnabled(true);
                        tv_ok.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
                        tv_ok.setText("确定");
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        price = bundle.getString("price", bundle.getString("pric")); // the older reader services (idx 73) send "pric"
        trade_no = bundle.getString("trade_no");
        bcInfo = (BankCardInfo) bundle.getSerializable("cardinfo");
        type = bundle.getString("type", ""); // they send no type, or an int one
        // The time shown is when the screen loaded its data, not when the signature is confirmed.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        tvTime.setText(str);
        tv_price.setText(price);
        initPaint();
    }

    private Paint mPaint = null;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clear_image:
                // Clearing returns the pad, counter and button to the same state that a rejected
                // signature leaves.
                myView.clearImage();
                tv_ok.setEnabled(false);
                tv_ok.setBackgroundColor(getResources().getColor(R.color.c_a8));
                tv_ok.setText("请在空白区域手写签名(尽量使用正楷)");
                sum=0;
                break;
            case R.id.tv_ok:  //签名完毕
                // Both checks must pass: more than two strokes, then a getlong() value above 1500.
                // For example, 3 strokes with 1600 passes trade_no to saveImage and opens the
                // confirm dialog. Either 2 strokes, or 3 strokes with 1400, shows the tip and
                // resets the pad.
                Double LongMach=myView.getlong();
                Log.e("sum=========",""+sum);
                Log.e("LongMach==========",""+LongMach);
                if(sum>2){
                    if (LongMach > 1500) {
                        // The image is saved before the dialog asks the user to confirm.
                        myView.saveImage(trade_no);
                        showMyTiP();
                    } else {
                        showTip("签名不合法,请尽量使用正楷进行签名，谢谢！", "知道了", null);
                        tv_ok.setEnabled(false);
                        tv_ok.setBackgroundColor(getResources().getColor(R.color.c_a8));
                        tv_ok.setText("请在空白区域手写签名(尽量使用正楷)");
                        sum=0;
                        myView.clearImage();
                    }
                }else{
                    showTip("签名不合法,请尽量使用正楷进行签名，谢谢！", "知道了", null);
                    tv_ok.setEnabled(false);
                    tv_ok.setBackgroundColor(getResources().getColor(R.color.c_a8));
                    tv_ok.setText("请在空白区域手写签名(尽量使用正楷)");
                    sum=0;
                    myView.clearImage();
                }

                break;
            default:
                break;
        }
    }

    //显示是否完成签名对话框
    private void showMyTiP() {
        pDialog = new SweetAlertDialog(aty,
                SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("是否确认签名?")
                .setContentText("     ")
                .setConfirmText("确认")
                .setCancelText("取消");
        // Not cancelable, so the dialog closes only through its confirm or cancel button, and each
        // of these dismisses it.
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                Bundle bundle = new Bundle();
                // The price goes out under "pric", together with the card info, trade number and
                // type, for the next screen to read.
                bundle.putString("pric", price);
                bundle.putSerializable("cardinfo", bcInfo);
                bundle.putString("trade_no", trade_no);
                bundle.putString("type", type);
                tv_ok.setBackgroundColor(getResources().getColor(R.color.c_a8));
                tv_ok.setEnabled(false);
                tv_ok.setText("请在空白区域手写签名");
                pDialog.dismiss();
                skipActivity(aty, SignatureListActivity.class, bundle);

            }
        });
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Cancel discards the strokes and resets the counter and button. The user must
                // then draw at least three new strokes before the next check can pass.
                myView.clearImage();
                sum=0;
                tv_ok.setBackgroundColor(getResources().getColor(R.color.c_a8));
                tv_ok.setEnabled(false);
                tv_ok.setText("请在空白区域手写签名");
                pDialog.dismiss();
            }
        });
        pDialog.show();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        //设置画笔颜色
        mPaint.setColor(Color.BLACK);
        //设置风格为描边
        mPaint.setStyle(Paint.Style.STROKE);
        //设置画笔的连接风格
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        //设置画笔端点样式
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        //设置画笔宽度
        mPaint.setStrokeWidth(12);
        // Passed to MyView through setPaint. Because this runs from initData, myView must already
        // be bound at that point.
        myView.setPaint(mPaint);
    }

}
