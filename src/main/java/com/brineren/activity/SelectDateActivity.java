/*
 * Shows a single-selection calendar and hands the picked date back to the caller. initWidget reads
 * "fromAct", "title" and "airticket" from the intent to set the title and the selectable range,
 * then installs a message handler. When that handler receives a message whose what is 352, it
 * stores the Date in StaticPath and returns it under "date" with result code 368.
 */
package com.brineren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brineren.R;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;
import com.brineren.widget.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

import org.kymjs.kjframe.ui.BindView;

public class SelectDateActivity extends com.brineren.activity.ExActivity {
    @BindView(id = R.id.calendar_view)
    private CalendarPickerView calendar;
    /**
     * Stays 0 unless the intent supplies "fromAct". Only the value 1 sends the picked date to
     * StaticPath.STARTDATA; any other value, including the ticket case, writes ENDDATA.
     */
    private int fromAct;
    private String titl;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_select_date);
        setWindows();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("fromAct")) {
            fromAct = bundle.getInt("fromAct");
        }
        if (bundle.containsKey("title")) {
            titl = bundle.getString("title");
        }
        setTitle(titl);

        //开始日期 为当前时间的前12个月的时间
        Calendar minCalendar = Calendar.getInstance();
        //结束日期 为当前时间的后一天 不然当前时间无法选取
        Calendar maxCalendar = Calendar.getInstance();

        if (bundle.containsKey("airticket") && !bundle.containsKey("fromAct")) { // the ticket screens (0 departure, 1 return): a travel day from today on; the query screens (fromAct) pick past days
            maxCalendar.add(Calendar.DATE, 60);
            setTitle(bundle.getInt("airticket") == 1 ? "返程日期" : "出发日期");
        } else {
        minCalendar.add(Calendar.MONTH, -12);
        maxCalendar.add(Calendar.DATE, 1);
        }
        // Both calendars start from the same moment, so in the ticket branch the range runs from
        // now to now plus 60 days. Today is preselected in every case.
        calendar.init(minCalendar.getTime(), maxCalendar.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE)
                .withSelectedDate(new Date());

        addMessageHandler();
        LogUtils.e("初始化");

    }


    @Override
    public void initData() {
        super.initData();

    }

    private void addMessageHandler(){

        // Assigns the inherited handler field. Each message passes through the switch and then
        // reaches super.handleMessage, even when the switch matched nothing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {

                        case 352://选中日期
                            // A failed cast or any other exception in this case is caught below
                            // and only logged. The screen then stays open and sets no result.
                            Date selectDate=(Date)msg.obj;

                            if(fromAct==1){
                                StaticPath.STARTDATA=selectDate;

                            }else{
                                StaticPath.ENDDATA=selectDate;
                            }

                            Intent intent = new Intent();
                            intent.putExtra("date", selectDate);
                            SelectDateActivity.this.setResult(368, intent);
                            SelectDateActivity.this.finish();
                            break;



                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error.Root", e.toString());
                }
                super.handleMessage(msg);
            }
        };

    }
}
