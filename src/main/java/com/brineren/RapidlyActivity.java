/*
 * Runs a quick-collection screen where a custom keypad builds a yuan amount inside one EditText,
 * and a receipt button checks the current user and that amount before handing it on through
 * UiCommon. The text of the field is the only lasting state. Each key handler reads the whole text
 * back, edits it and writes it back, so the money and all fields are scratch copies that are
 * rebuilt on every tap. Channel limits are parsed once in stupview from a string-array resource,
 * and the receipt check reads the limit of the channel at index type. stupview must run after
 * setContentView, since every view lookup depends on the inflated layout.
 */
package com.brineren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.activity.ExActivity;
import com.brineren.beans.TD_Channel;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;

/**
 * Implements OnClickListener only for the receipt button; the back button and every keypad key get
 * their own anonymous listener instead.
 */
public class RapidlyActivity extends ExActivity implements View.OnClickListener{
    private TextView title;
    private ImageView back_btn;
    private EditText result;
    private Button num1, num2, num3, num4, num5, num6, num7, num8, num9,
            num0, point;
    /**
     * Overwritten at the start of every key handler from the field's text, so it carries nothing
     * from one tap to the next.
     */
    private String money = "";
    /**
     * Amount text without the currency sign, captured once all receipt checks pass and forwarded
     * under the key pric.
     */
    private String pric;
    /**
     * Holds the same text as pric but is used only for the numeric range checks.
     */
    private String price;
    /**
     * Number of characters after the leading sign, counting a decimal point if there is one; e.g.
     * ￥12.5 gives 4.
     */
    private int all = 0;
    private Button receipt;
    /**
     * Filled in resource order by stupview; the receipt check reads the entry at index type, so it
     * needs at least one entry.
     */
    private ArrayList<TD_Channel> channels;
    /**
     * Set to 0 here and not changed in the shown code, so the first parsed channel's limit is the
     * one applied.
     */
    private int type=0;

    /**
     * The backspace key is a layout rather than a Button, so it is looked up and cast as a
     * LinearLayout.
     */
    private LinearLayout  del;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before stupview, because findViewById only finds views in the inflated layout
        // and would return null otherwise.
        setContentView(R.layout.activity_rapidly);
        stupview();
    }

    /**
     * Runs once from onCreate: it binds views, builds the channel list and attaches every keypad
     * handler, so a recreated activity parses the resource again.
     */
    private void stupview() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("极速收款");
        back_btn = (ImageView) findViewById(R.id.img_back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishing discards the typed amount; nothing is stored or passed back.
                finish();

            }
        });

        // Each entry is "title|singlemoney|prorate|promax|detail"
        channels=new ArrayList<TD_Channel>();
        // Each entry must have at least five fields and an integer in the fourth; a shorter entry
        // throws ArrayIndexOutOfBoundsException and a non-numeric limit throws
        // NumberFormatException, and either one aborts onCreate.
        String[] datas= getResources().getStringArray(R.array.tds);
        for(String data:datas){
            // Null entries are skipped, so channels can end up shorter than the resource array.
            if(data!=null){
                TD_Channel channel=new TD_Channel();
                // The pipe is escaped because split takes a regular expression, in which a bare |
                // would match the empty string and split between every character.
                String[] das=data.split("\\|");
                channel.setTitle(das[0]);
                channel.setSinglemoney(das[1]);
                channel.setProrate(das[2]);
                channel.setPromax(Integer.parseInt(das[3]));
                // Doubled percent signs collapse to one, so a detail written as 0.6%% is stored as
                // 0.6%.
                channel.setDetail(das[4].replaceAll("%%", "%"));
                channels.add(channel);
            }
        }
        receipt = (Button) findViewById(R.id.receipt);
        result = (EditText) findViewById(R.id.result);
        num7 = (Button) findViewById(R.id.num7);
        num8 = (Button) findViewById(R.id.num8);
        num9 = (Button) findViewById(R.id.num9);
        num0 = (Button) findViewById(R.id.num0);
        num1 = (Button) findViewById(R.id.num1);
        num2 = (Button) findViewById(R.id.num2);
        num3 = (Button) findViewById(R.id.num3);
        num4 = (Button) findViewById(R.id.num4);
        num5 = (Button) findViewById(R.id.num5);
        num6 = (Button) findViewById(R.id.num6);
        del = (LinearLayout) findViewById(R.id.del);
        point = (Button) findViewById(R.id.point);
        // Only this button goes through the activity's own onClick, where the switch matches its
        // id.
        receipt.setOnClickListener(this);

        // The amount text always starts with the currency sign, followed by the number
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The field text is read back each time because the field, not this class, keeps
                // the amount between taps.
                money = result.getText().toString().trim();
                // With more than one character after the sign, the last one is dropped: ￥12.5
                // becomes ￥12., then ￥12, then ￥1.
                all = money.substring(1).length();
                if (all > 1) {
                    result.setText(money.substring(0, money.length() - 1));
                } else {
                    // A single remaining digit resets to ￥0 rather than a bare sign, so the digit
                    // keys' ￥0 comparison and the receipt parser always find a digit after the
                    // sign.
                    result.setText("￥0");

                }
            }
        });
        num1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // substring(1) below needs a non-empty text; an empty field would throw
                // StringIndexOutOfBoundsException on this tap.
                money = result.getText().toString().trim();
                all = money.substring(1).length();

                // With no decimal point yet, a digit is accepted only while fewer than seven
                // digits are shown, so the whole part can reach seven digits: ￥123456 plus 1 gives
                // ￥1234561, and the next tap changes nothing.
                if (!money.contains(".")) {
                    if (all < 7) {
                        // A lone zero is replaced instead of extended, so ￥0 plus 1 gives ￥1,
                        // never ￥01.
                        if (money.equals("￥0")) {
                            result.setText("￥1");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "1");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "1");
                                }
                            }
                        }
                    }
                } else {
                    // Once a point is present the cap counts the point too, and allows at most ten
                    // characters after the sign before this digit is added.
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥1");
                        } else {
                            // A digit is added only while the fractional part has at most one
                            // digit, limiting the amount to two decimal places: ￥12.3 plus 1 gives
                            // ￥12.31, and a further tap leaves ￥12.31.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "1");
                            }
                        }
                    }
                }
            }
        });
        num2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Follows the same rules as the 1 key, with 2 as the appended digit.
                money = result.getText().toString().trim();
                all = money.substring(1).length();

                if (!money.contains(".")) {
                    // Example: ￥45 plus 2 gives ￥452, while ￥4500000 already shows seven digits
                    // and stays as it is.
                    if (all < 7) {
                        if (money.equals("￥0")) {
                            result.setText("￥2");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "2");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "2");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥2");
                        } else {
                            // With ￥0.2 on screen this gives ￥0.22; at ￥0.22 the fraction already
                            // has two digits, so the tap is ignored.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "2");
                            }
                        }
                    }
                }
            }
        });
        num3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The 3 key repeats the same steps; each key computes all from the field itself
                // and does not use the value left by another key.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                if (!money.contains(".")) {
                    if (all < 7) {
                        // From ￥0 the text becomes ￥3, so a new amount starts without a leading
                        // zero.
                        if (money.equals("￥0")) {
                            result.setText("￥3");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "3");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "3");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥3");
                        } else {
                            // Example: ￥7. plus 3 gives ￥7.3, and a second 3 gives ￥7.33.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "3");
                            }
                        }
                    }
                }
            }
        });
        num4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same limits for the 4 key: at most seven whole digits and two decimal digits.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                if (!money.contains(".")) {
                    if (all < 7) {
                        if (money.equals("￥0")) {
                            // ￥0 turns into ￥4, and ￥4 plus 4 gives ￥44.
                            result.setText("￥4");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "4");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "4");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥4");
                        } else {
                            // lastIndexOf finds the point, and the text after it is what is
                            // counted: for ￥9.4 that is 4, one digit, so ￥9.44 follows.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "4");
                            }
                        }
                    }
                }
            }
        });
        num5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The 5 key uses the same read, edit and write sequence on the field text.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                if (!money.contains(".")) {
                    // Example: ￥999999 has six digits, so 5 gives ￥9999995; at seven digits the
                    // key does nothing until a point is added.
                    if (all < 7) {
                        if (money.equals("￥0")) {
                            result.setText("￥5");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "5");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "5");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥5");
                        } else {
                            // With ￥100.55 the fraction already has two digits, so a further 5 is
                            // dropped.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "5");
                            }
                        }
                    }
                }
            }
        });
        num6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The 6 key applies the same rules; it keeps no state of its own.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                if (!money.contains(".")) {
                    if (all < 7) {
                        if (money.equals("￥0")) {
                            // ￥0 plus 6 gives ￥6 by replacing the zero.
                            result.setText("￥6");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "6");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "6");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥6");
                        } else {
                            // Example: ￥3.1 plus 6 gives ￥3.16.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "6");
                            }
                        }
                    }
                }
            }
        });
        num7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The 7 key works the same way, with 7 as the appended digit.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                if (!money.contains(".")) {
                    // ￥12 plus 7 gives ￥127; the sign itself is never counted toward the
                    // seven-digit whole part.
                    if (all < 7) {
                        if (money.equals("￥0")) {
                            result.setText("￥7");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "7");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "7");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥7");
                        } else {
                            // ￥0.0 plus 7 gives ￥0.07, the smallest non-zero amount the keypad can
                            // build.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "7");
                            }
                        }
                    }
                }
            }
        });
        num8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The 8 key repeats the same rules again.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                if (!money.contains(".")) {
                    if (all < 7) {
                        if (money.equals("￥0")) {
                            // ￥0 plus 8 gives ￥8.
                            result.setText("￥8");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "8");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "8");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥8");
                        } else {
                            // ￥58.8 plus 8 gives ￥58.88; one more 8 is ignored.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "8");
                            }
                        }
                    }
                }
            }
        });
        num9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The 9 key uses the same rules as the other digit keys.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                if (!money.contains(".")) {
                    if (all < 7) {
                        if (money.equals("￥0")) {
                            // ￥0 plus 9 gives ￥9.
                            result.setText("￥9");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "9");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "9");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥9");
                        } else {
                            // ￥1.9 plus 9 gives ￥1.99, the last digit the two-decimal limit lets
                            // through.
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                result.setText("" + money + "9");
                            }
                        }

                    }
                }
            }
        });
        num0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Zero follows the digit rules except at ￥0, where it rewrites the same text.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                if (!money.contains(".")) {
                    if (all < 7) {
                        if (money.equals("￥0")) {
                            // Writing ￥0 again means repeated zeros never build up in front of the
                            // amount.
                            result.setText("￥0");
                        } else {
                            if (!money.contains(".")) {
                                result.setText("" + money + "0");
                            } else {
                                if (money
                                        .substring(money.lastIndexOf(".") + 1)
                                        .length() <= 1) {
                                    result.setText("" + money + "0");
                                }
                            }
                        }
                    }
                } else {
                    if (all < 11) {
                        if (money.equals("￥0")) {
                            result.setText("￥0");
                        } else {
                            if (money.substring(money.lastIndexOf(".") + 1)
                                    .length() <= 1) {
                                // A trailing zero after the point is allowed, so ￥5.0 becomes
                                // ￥5.00 even though the value does not change.
                                result.setText("" + money + "0");
                            }
                        }

                    }
                }
            }
        });
        point.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Adds a decimal point, at most one per amount.
                money = result.getText().toString().trim();
                all = money.substring(1).length();
                // The point is accepted while seven or fewer characters follow the sign, which
                // covers the longest whole part the digit keys allow: ￥1234567 becomes ￥1234567.
                if (all < 8) {
                    // If a point is already present the tap is ignored, so the text never holds
                    // two.
                    if (!money.contains(".")) {
                        if (money.equals("￥0")) {
                            // On ￥0 the point keeps the zero, giving ￥0. so that an amount below
                            // one yuan can be typed.
                            result.setText("￥0.");
                        } else {
                            result.setText("" + money + ".");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The checks run in a fixed order, and the first one that fails hands its code to
        // showActivity and stops, so later checks only run for a user who passed the earlier ones.
        switch (view.getId()){
            case R.id.receipt:
                // The user must exist, have a non-null name and a non-zero member id; failing any
                // of these hands code 5 to showActivity with no extras.
                if (UiCommon.INSTANCE.getiUser() == null ||
                        UiCommon.INSTANCE.getiUser().getName() == null
                        || UiCommon.INSTANCE.getiUser().getMemberId() == 0){
                    UiCommon.INSTANCE.showActivity(5,null);
                } else if (UiCommon.INSTANCE.getiUser().getTerm_id() == null
                        || UiCommon.INSTANCE.getiUser().getTerm_id().length() == 0
                        || UiCommon.INSTANCE.getiUser().getTerm_mac() == null
                        || UiCommon.INSTANCE.getiUser().getTerm_mac().length() == 0) {
                    // Reached when the terminal id or terminal MAC is missing, with null and empty
                    // both counting as missing.
                    UiCommon.INSTANCE.showActivity(96,null);
                }  else if (UiCommon.INSTANCE.getiUser().getState()==1||UiCommon.INSTANCE.getiUser().getState()==2){
                    // States 1 and 2 share code 13 and state 3 uses code 50; any other state value
                    // goes on to the card check.
                    UiCommon.INSTANCE.showActivity(13,null);
                }else if (UiCommon.INSTANCE.getiUser().getState()==3){
                    UiCommon.INSTANCE.showActivity(50, null);
                }
                else if(UiCommon.INSTANCE.getiUser().getCard()==null || UiCommon.INSTANCE.getiUser().getCard().getCardNumber() ==null ||UiCommon.INSTANCE.getiUser().getCard().getCardNumber().length()<=0){
                    // A card object with a non-empty card number is needed before the amount is
                    // read.
                    UiCommon.INSTANCE.showActivity(66, null);
                }else{
                    // Both strings drop only the first character, the currency sign; pric is
                    // forwarded and price is checked.
                    pric=result.getText().toString().trim().substring(1);
                    price = result.getText().toString().trim().substring(1);
                    // An amount such as ￥12. still passes here, since Double.valueOf accepts a
                    // trailing point and reads it as 12.0.
                    if (price == null || price.length() == 0) {
                        UiCommon.INSTANCE.showTip("请输入金额");
                        return;
                    } else if (Double.valueOf(price) == 0) {
                        UiCommon.INSTANCE.showTip("金额不能是0元");
                        return;
                    } else if (Double.valueOf(price) <= 10) {
                        UiCommon.INSTANCE.showTip("金额必须大于10元");
                        return;
                    }else if(Double.valueOf(price)>Integer.parseInt(channels.get(type).getSinglemoney())*10000){
                        // The accountr2 format string is filled with the raw singlemoney text, not
                        // the multiplied cap.
                        UiCommon.INSTANCE.showTip(String.format(getResources().getString(R.string.accountr2), channels.get(type).getSinglemoney()+""));
                        return;
                    }

                    // The next step receives the unsigned amount text, a type of 6, and explicit
                    // nulls for cardno and trade_no.
                    Bundle aBundle=new Bundle();
                    aBundle.putString("pric",pric);
                    aBundle.putInt("type",6);
                    aBundle.putString("cardno",null);
                    aBundle.putString("trade_no",null);
                    // Code 24 is passed with this bundle; the amount in the field is left
                    // unchanged.
                    UiCommon.INSTANCE.showActivity(24,aBundle);

                }
             break;
            default:
                break;
        }
    }

}
