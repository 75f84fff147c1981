/*
 * Shows the logged-in agent's profile and edits it: initView fills or blanks the fields from
 * GlobalApplication.CURRENT_USER and runs again on restart and after most results. Edit screens
 * return through onActivityResult; a gender choice is sent with ajax and applied to CURRENT_USER
 * and the stored agent only in callbackSuccess, with genderValue carrying it between the two.
 * Logging out replaces the stored agent with an empty one, unsets push alias and tags, opens the
 * login screen and finishes. Document rows are bound through MySelfActivity_ViewBinding to
 * onViewClicked.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.dialog.CommonTipsDialog;
import com.cyviro.xfk.entity.AgentEntity;
import com.cyviro.xfk.util.PushSettingHelper;

import java.util.HashMap;
import java.util.Map;

public class MySelfActivity extends BaseQueryActivity {
    /**
     * Gender picked in ConditionRadioActivity, held until the server confirms the update in
     * callbackSuccess.
     */
    private String genderValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_self);
        ButterKnife.bind(this);
        // initView below replaces this image with titile_more_btn and sets the same click handler
        // again.
        aq.id(R.id.topbar_tools).visible().image(getResources().getDrawable(R.drawable.titlemore)).clicked(this, "showMore");
        initView();
    }

    @Override
    protected void onRestart() {
        // Keeps the soft keyboard hidden when the user returns here; initView then refreshes the
        // fields, which the edit screens may have changed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onRestart();
        initView();
    }

    private void initView() {
        // The server switch row is shown only when Define.debug is true.
        if (Define.debug) {
            aq.id(R.id.update_server).visible();
        } else {
            aq.id(R.id.update_server).gone();
        }
        aq.id(R.id.my_self_info_ll).gone();
        aq.id(R.id.topbar_title).text("个人信息");
        aq.id(R.id.topbar_goback_btn).gone();
        aq.id(R.id.topbar_tools).visible();
        ((ImageButton) aq.id(R.id.topbar_tools).getView()).setImageResource(R.drawable.titile_more_btn);
        aq.id(R.id.topbar_tools).clicked(this, "showMore");

        if (checkIfLogined()) {
            aq.id(R.id.my_self_info_ll).visible();
            aq.id(R.id.phone).text(GlobalApplication.CURRENT_USER.agentName);
            aq.id(R.id.userPhone).getTextView().setText(GlobalApplication.CURRENT_USER.agentTel);
            aq.id(R.id.nickname).getTextView().setText(GlobalApplication.CURRENT_USER.agentName);
            aq.id(R.id.real_name).getTextView().setText(GlobalApplication.CURRENT_USER.agentRealName);
            // An agentSex of "1" shows 女; any other value shows 男.
            aq.id(R.id.gender).getTextView().setText(GlobalApplication.CURRENT_USER.agentSex.equals("1")?"女":"男");
        } else {
            aq.id(R.id.my_self_info_ll).gone();
            aq.id(R.id.userPhone).getTextView().setText("");
            aq.id(R.id.nickname).getTextView().setText("");
            aq.id(R.id.real_name).getTextView().setText("");
            aq.id(R.id.gender).getTextView().setText("");
        }
    }

    public void goToLogin(View view) {
        startActivityForResult(new Intent(this, AgentLoginActivity.class), 246);
    }

    public void updateName(View view) {
        Intent intent = new Intent(this, UpdateNameActivity.class);
        intent.putExtra("type", 0);
        // The name, real name, gender and server editors all use request code 1; onActivityResult
        // tells a gender choice apart by result code 2.
        startActivityForResult(intent, 1);
    }

    public void updateRealName(View view) {
        Intent intent = new Intent(this, UpdateNameActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 1);
    }

    public void updateGender(View view) {
        Intent intent = new Intent(this, ConditionRadioActivity.class);
        intent.putExtra("dataType", "agentSex");
        startActivityForResult(intent, 1);
    }

    public void updateServer(View view) {
        Intent intent = new Intent(this, ChangeIPActivity.class);
        intent.putExtra("conditionTitle", "选择服务器");
        startActivityForResult(intent, 1);
    }

    public void showTemplate(View view) {
        Intent intent = new Intent(this, TemplateActivity.class);
        intent.putExtra("roleType", "3");
        startActivity(intent);
    }

    public void updatePassword(View view) {
        startActivity(new Intent(this, UpdatePasswordActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request 1, result 2 carries the picked gender in extra "value", so data must be
        // non-null then; any other result just refreshes the view. For other requests only result
        // 100 refreshes.
        if (requestCode == 1) {
            if (resultCode == 2) {
                genderValue = data.getStringExtra("value");
                Map<String, Object> param = new HashMap<>();
                param.put("agentUid", GlobalApplication.CURRENT_USER.agentUid);
                param.put("agentToken", GlobalApplication.CURRENT_USER.agentToken);
                param.put("agentSex", genderValue);
                // The change is not applied locally yet; callbackSuccess does that after the
                // server answers.
                ajax(Define.URL_AGENT_UPDATE_INFO, param, true);
            } else {
                initView();
            }
        } else if (resultCode == 100) {
            initView();
        }
    }

    @Override
    protected void callbackSuccess(String url, String ajaxResult) {
        // Matched by URL prefix, so only the gender update reaches the code below.
        if (url.startsWith(Define.URL_AGENT_UPDATE_INFO)) {
            GlobalApplication.showToast("性别修改成功");
            GlobalApplication.CURRENT_USER.agentSex = genderValue;
            // Stored through sharePreferenceUtil too, the same store MainActivity.onResume reads
            // the agent's token from.
            GlobalApplication.sharePreferenceUtil.setAgent(GlobalApplication.CURRENT_USER);
            aq.id(R.id.gender).getTextView().setText(genderValue.equals("1")?"女":"男");
        }
    }

    public void logOut(View view) {
        new CommonTipsDialog(this, "", "退出登录?", new CommonTipsDialog.CommonDialogCallback() {
            @Override
            public void enter() {
                clearAutoLoginInfo();
                Log.v("UpdateMySelfInfoActivity", "退出登录并跳转到登陆页面");
            }
        });
    }


    private void clearAutoLoginInfo() {
        // Both the stored and the in-memory user are replaced with a new AgentEntity before
        // leaving; checkIfLogined and MainActivity.onResume read from these.
        AgentEntity userInfo = new AgentEntity();
        GlobalApplication.sharePreferenceUtil.setAgent(userInfo);
        GlobalApplication.CURRENT_USER = userInfo;

        PushSettingHelper.unSetAliasAndTags(this);

        Intent intent = new Intent(this, AgentLoginActivity.class);
        intent.putExtra("isLogin", false);
        startActivityForResult(intent, 302);

        // finish removes this screen, so the login screen opened above is what remains on top.
        finish();
    }


    public void showMore(View view) {
        startActivity(new Intent(this, MoreActivity.class));
    }

    // 由 MySelfActivity_ViewBinding 绑定点击事件
    public void onViewClicked(View view) {
        // Each id bound in MySelfActivity_ViewBinding has a case; the two agreement rows open
        // BaseWebViewActivity with the document URL in the extra "url".
        switch (view.getId()) {
            case R.id.agent_deal_layout:
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("url", Define.agentAgreement);
                startActivity(intent);
                break;
            case R.id.privacy_layout:
                Intent intentPrivacy = new Intent(this, BaseWebViewActivity.class);
                intentPrivacy.putExtra("url", Define.privacyAgreement);
                startActivity(intentPrivacy);
                break;
            case R.id.mind_advoid:
                startActivity(new Intent(this, XfjSuggestion.class));
                break;
        }
    }
}
