/*
 * Splash screen that routes the user either to login or to the main screen. After a delay of 0 ms
 * in debug builds or 2000 ms otherwise, a user who passes checkIfLogined triggers a role request.
 * callbackSuccess then stores the role names from the response and opens MainActivity. Otherwise
 * AgentLoginActivity opens, and a role response that fails to parse also falls back to login.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StartActivity
 * 启动时立即呈现的界面
 */
public class StartActivity extends BaseQueryActivity {


    // 延迟延迟时间
    private final int SPLASH_DISPLAY_LENGTH = Define.DEBUG?0:2000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the launcher brings an existing task to the front, this new instance finishes at
        // once, so the splash and its timer don't run again over the running app.
        if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            finish();
            return;
        }
        setContentView(R.layout.start_view);

        // The stored debug address is applied before the delayed request, so the role call from
        // this screen uses it.
        if(Define.debug)
            Define.changeIP(GlobalApplication.sharePreferenceUtil.GetDebugIP());

        new Handler().postDelayed(new Runnable() {
            public void run() {

                // 判断是否登陆过
                if (checkIfLogined()) {
                    // 自动登录下获取个人信息
                    ajax(Define.URL_AGENT_ROLE_V3 + "?token="+ GlobalApplication.CURRENT_USER.agentToken,null,true);
                } else {
                    Intent mainIntent = new Intent(StartActivity.this, AgentLoginActivity.class);
                    StartActivity.this.startActivity(mainIntent);
                    finish();
                }
            }

        }, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void callbackSuccess(String url, String result)
    {
        // Only the role response is handled; replies for other URLs are ignored.
        if(url.startsWith(Define.URL_AGENT_ROLE_V3)){
            try{
                JSONObject json = new JSONObject(result);
                // userRoles holds a JSON object encoded as a string, so it is read as text and
                // parsed again; its keys become the role list, e.g. {"a":1,"b":2} gives [a, b] in
                // the order keys() yields them.
                String roleStr = json.getString("userRoles");
                JSONObject roleJson = new JSONObject(roleStr);
                Iterator it = roleJson.keys();
                List<String> roles = new ArrayList<String>();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    roleJson.get(key);
                    roles.add(key);
                }
                GlobalApplication.sharePreferenceUtil.setAgentRoles(roles);
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }catch (JSONException je){
                je.printStackTrace();
                startActivity(new Intent(StartActivity.this, AgentLoginActivity.class));
                finish();
            }
        }
    }
}
