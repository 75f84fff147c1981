/*
 * Resets a forgotten password in three requests, each unlocked by the success of the one before.
 * The first success reveals the code field. The second locks the phone field and swaps the code
 * field for the password fields. The third ends the screen. phone and verifyCode are kept in
 * fields because the later steps send them again; the third step sends both together with
 * newPassword.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;
import android.view.View;

import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码: the phone asks for an SMS code (first step), the code is checked (second step), then
 * the new password is sent with the phone and code (third step).
 */
public class ResetPasswordActivity extends BaseQueryActivity {
    /**
     * Captured only when a code is requested; steps two and three send this stored value, not what
     * the phone field holds at that time.
     */
    private String phone = "";
    private String verifyCode = "";
    private String newPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setTitleAndBackButton("忘记密码", true);
    }

    public void onRequestCode(View view) {
        // The phone is trimmed, so input that is only spaces counts as empty.
        phone = aq.id(R.id.reset_phone_et).getText().toString().trim();
        if (StringUtil.empty(phone)) {
            GlobalApplication.showToast("请输入手机号");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("agentTel", phone);
        ajax(Define.URL_RESET_PASSWORD_FIRST_STEP, params, true);
    }

    public void onCheckCode(View view) {
        // Trimmed like the phone; the code is checked against the phone stored in the first step.
        verifyCode = aq.id(R.id.reset_code_et).getText().toString().trim();
        if (StringUtil.empty(verifyCode)) {
            GlobalApplication.showToast("请输入验证码");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("agentTel", phone);
        params.put("verifyCode", verifyCode);
        ajax(Define.URL_RESET_PASSWORD_SECOND_STEP, params, true);
    }

    public void onSubmitPassword(View view) {
        // Not trimmed, so leading or trailing spaces become part of the password, and the
        // confirmation must match it exactly.
        newPassword = aq.id(R.id.reset_new_password_et).getText().toString();
        String confirm = aq.id(R.id.reset_confirm_password_et).getText().toString();
        if (StringUtil.empty(newPassword)) {
            GlobalApplication.showToast("新密码不能为空");
            return;
        } else if (!newPassword.equals(confirm)) {
            GlobalApplication.showToast("两次输入的密码不一致");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("agentTel", phone);
        params.put("verifyCode", verifyCode);
        params.put("newPassword", newPassword);
        ajax(Define.URL_RESET_PASSWORD_THIRD_STEP, params, true);
    }

    @Override
    protected void callbackSuccess(String url, String extend) {
        // All three URLs are posted without a query string; the prefix test simply picks the step
        // that succeeded.
        if (url.startsWith(Define.URL_RESET_PASSWORD_FIRST_STEP)) {
            GlobalApplication.showToast("验证码已发送");
            // The code field stays hidden until the first request succeeds.
            aq.id(R.id.reset_code_layout).visible();
        } else if (url.startsWith(Define.URL_RESET_PASSWORD_SECOND_STEP)) {
            // The phone and code are fixed from here on: the third step sends them again.
            aq.id(R.id.reset_phone_et).enabled(false);
            aq.id(R.id.reset_request_code_btn).enabled(false);
            aq.id(R.id.reset_code_layout).gone();
            aq.id(R.id.reset_password_layout).visible();
        } else if (url.startsWith(Define.URL_RESET_PASSWORD_THIRD_STEP)) {
            GlobalApplication.showToast("密码重置成功");
            // finish only runs after the server accepts the third step; a failed request leaves
            // the form open.
            finish();
        }
    }
}
