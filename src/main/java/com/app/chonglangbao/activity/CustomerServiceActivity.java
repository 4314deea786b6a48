/*
 * Screen of contact options for customer service. One handler opens an email chooser, one records
 * a click event with StatService and then opens the dialer, and one starts
 * CustomerSuggestDetailActivity for written feedback.
 */
package com.app.chonglangbao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.app.chonglangbao.R;
import com.tencent.stat.StatService;

import java.util.Properties;

public class CustomerServiceActivity extends HeaderPanelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_customer_service);

    }

    /**
     * Like the other two handlers it takes a single View, the form Android needs for a method
     * named in a layout's onClick attribute; the argument itself is not used.
     */
    public void sendEmail(View send_email){
        /* Create the Intent */
        final Intent myIntent = new Intent(Intent.ACTION_SEND);
        /* Fill it with Data */
        myIntent.setType("plain/text");
        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { "service@support.example" });
        final String myCc = "cc";
        myIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { myCc });

        /* Send it off to the Activity-Chooser */
        startActivity(Intent.createChooser(myIntent, "发送邮件"));
    }

    public void callService(View v){
        // 腾讯分析
        Properties prop = new Properties();
        prop.setProperty("name","call_service_phone");
        // The event is logged before the dialer opens, so it counts taps on the button and not
        // completed calls.
        StatService.trackCustomKVEvent(this,"button_click",prop);
        /* Create the Intent */
        final Intent myIntent = new Intent(Intent.ACTION_DIAL);
        /* Fill it with Data */
        myIntent.setData(Uri.parse("tel:4001234567"));
        /* Send it off to the Activity-Chooser */
        startActivity(Intent.createChooser(myIntent, "客服电话"));
    }

    /**
     * Opens the feedback form as a new screen on top of this one.
     */
    public void sendSuggest(View v){
        startActivity(new Intent(this,CustomerSuggestDetailActivity.class));
    }

}
