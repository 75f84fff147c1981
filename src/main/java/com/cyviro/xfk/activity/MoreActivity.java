/*
 * Settings screen whose handlers each start another activity; the version check goes through
 * MoreActivityPermissionsDispatcher, which calls back checkUpdateVersion once storage permissions
 * are held. appUpdate is built in onCreate, and checkUpdateVersion depends on it.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyviro.xfk.app.ApplicationUpdates;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends BaseQueryActivity {

    @SuppressWarnings("unused")
    private int selected;

    private String[] strs = {"智能模式", "高质量（适合WiFi环境）",
            "普通（适合2G或3G环境）"};

    private TextView docCahetv;
    private ApplicationUpdates appUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        initView();
        // Created here so that checkUpdateVersion, reached from the permission result, has an
        // instance to use.
        appUpdate = new ApplicationUpdates(this);
    }

    private void initView() {
        aq.id(R.id.topbar_title).text("设置");
    }

    /**
     * 微信绑定
     */
    public void bindWeChat(View view) {
        startActivity(new Intent(this, BindWeChatActivity.class));
    }

    public void pushSetting(View view) {
        startActivity(new Intent(this, PushSettingActivity.class));
    }

    public void checkNewVersion(View view) {
        MoreActivityPermissionsDispatcher.checkUpdateVersionWithPermissionCheck(this);
    }

    public void checkUpdateVersion() {
        appUpdate.checkNewVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        MoreActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    public void followUs(View view) {
        startActivity(new Intent(this, FollowUsActivity.class));
    }


    public void showDimensionalCode(View view) {
        // Records the "mine_visiting_card" analytics event with MobclickAgent before opening the
        // screen.
        MobclickAgent.onEvent(this, "mine_visiting_card");
        startActivity(new Intent(this, DimensionalCodeActivity.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with result code 10 and non-null data re-runs initView, which just
        // sets the title; every other result is ignored.
        if (requestCode == 10) {
            if (resultCode == 10) {
                if (data != null) {
                    initView();
                }
            }
        }
    }
}
