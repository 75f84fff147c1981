/*
 * Toggles whether push notifications are received, storing the choice through PushSettingHelper
 * and redrawing the switch after each tap.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;
import android.view.View;

import com.cyviro.xfk.util.PushSettingHelper;

/**
 * 推送设置: one switch for whether push notifications are received.
 */
public class PushSettingActivity extends BaseQueryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        setTitleAndBackButton("推送设置", true);
        showSwitch();
    }

    public void switchPush(View view) {
        // Writes the opposite of the stored value; showSwitch then reads it back instead of
        // assuming the write worked.
        PushSettingHelper.setPushEnabled(this, !PushSettingHelper.isPushEnabled(this));
        showSwitch();
    }

    private void showSwitch() {
        boolean enabled = PushSettingHelper.isPushEnabled(this);
        aq.id(R.id.push_toggle_btn).background(enabled ? R.drawable.togglebutton_on : R.drawable.togglebutton_off)
                .text(enabled ? "开" : "关");
    }
}
