package com.cyviro.xfk.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.entity.AgentEntity;
import com.cyviro.xfk.util.SharePreferenceUtil;

/**
 * 全局应用: the app context, the logged-in agent and the shared helpers, set up at start.
 */
public class GlobalApplication extends Application {
    public static Context CONTEXT;
    /** Never null: the stored agent, or an empty one (agentTel "") when nobody is logged in. */
    public static AgentEntity CURRENT_USER = new AgentEntity();
    /**
     * 1 while the server answers; the activities set 0 once the network-off dialog was shown and
     * -1 on a network error. Starts at 1, so the first network failure shows the dialog.
     */
    public static int NETWORK_STATUS = 1;
    public static ClipboardManager clipboard;
    public static SharePreferenceUtil sharePreferenceUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = getApplicationContext();
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        sharePreferenceUtil = new SharePreferenceUtil(this);
        CURRENT_USER = sharePreferenceUtil.getAgent();
    }

    public static void showToast(String text) {
        Toast.makeText(CONTEXT, text, Toast.LENGTH_SHORT).show();
    }

    /** 网络未连接提示 */
    public static void networkErrorTips(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("网络提示")
                .setMessage(R.string.gobal_tip_network_or_connection_error)
                .setPositiveButton("确定", null)
                .show();
    }

    /** Registers the agent's phone as push alias and its role names as push tags. */
    public static void setAliasAndTags() {
        JPushInterface.setAliasAndTags(CONTEXT, CURRENT_USER.agentTel, sharePreferenceUtil.getAgentRoles());
    }
}
