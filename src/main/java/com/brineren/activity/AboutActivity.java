/*
 * About screen that shows the app version and lets the user dial the support number. The layout is
 * set in setRootView. The title, the version text and the phone number from resources are filled
 * in initWidget, before any click can arrive.
 */
package com.brineren.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.StaticPath;

import org.kymjs.kjframe.ui.BindView;

public class AboutActivity extends ExActivity {
    @BindView(id = R.id.title)
    private TextView tv_title;
    @BindView(id = R.id.tv_version)
    private TextView tv_version;
    @BindView(click = true, id = R.id.rel_tel)
    private RelativeLayout rel_tel;
    @BindView(click = true, id = R.id.rel_version)
    private RelativeLayout rel_version;
    @BindView(id = R.id.img_newversion)
    private ImageView img_newVersion;
    /**
     * Empty until initWidget loads the number from the demand_tel string resource.
     */
    private String tel = "";

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.about);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("关于我们");
        tv_version.setText(StaticPath.getVersion(aty));
        tel = getString(R.string.demand_tel);
    }


    public void onClick(android.view.View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rel_tel:
                // Dashes are stripped so the tel: URI has digits only, e.g. "400-123-4567" becomes
                // "4001234567".
                String moblie = tel.replaceAll("-", "");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + moblie));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
}
