/*
 * Real-time flow screen that only sets its layout on top of HeaderPanelActivity's header panel.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;

import com.app.chonglangbao.R;

public class RealTimeFlowActivity extends HeaderPanelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_flow);
    }
}
