/*
 * Exercises the login screen and the screens it leads to (password reset, the agreement pages and
 * the debug server picker) through Robolectric, against the agents and SMS codes held by
 * StandInServer. Tests type into fields and click views through the AppTestBase helpers, then read
 * toasts, dialogs, popups and started intents to see the outcome. Several tests depend on what is
 * left in GlobalApplication.sharePreferenceUtil and in the static fields of Define. For that
 * reason the debug test restores Define in a finally block, so its choice does not carry into
 * later tests.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;

/** Start-up jobs on the login screen: password and SMS-code login, forgotten password, links, server choice. */
public class LoginJobsTest extends AppTestBase {
    /**
     * The agent most tests log in as; 123456 is the password it logs in with here.
     */
    private static final String PHONE = "13800000002";

    private static AgentLoginActivity login() {
        return start(AgentLoginActivity.class, new Intent());
    }

    private static void assertOpensMain(Activity from) {
        assertEquals(MainActivity.class.getName(), waitForStarted(from).getComponent().getClassName());
    }

    private static void chooseRegion(AgentLoginActivity login, int row) {
        // The region picker opens by clicking whatever text the county field currently shows, so
        // this works from any previously chosen region.
        clickText(login, text(login, R.id.county));
        // The popup is taken as the latest one recorded by the application's shadow, not looked up
        // through the activity.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.single_choose_list);
        // The row index serves as both position and id, and choosing a row must also close the
        // popup.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertFalse(pop.isShowing());
    }

    private static void logIn(AgentLoginActivity login, String phone, String password) {
        type(login, R.id.editPhone, phone);
        type(login, R.id.editPassword, password);
        click(login, R.id.login_button);
    }

    @Test
    public void passwordLoginInTheChosenRegionOpensMain() {
        AgentLoginActivity login = login();
        // The server-choice button stays hidden while Define.debug is off.
        assertEquals(View.GONE, login.findViewById(R.id.changeIP_btn).getVisibility());
        logIn(login, PHONE, "654321");
        // A wrong password for a known phone is answered with a toast, and the same screen is used
        // again below.
        waitForToast("密码错误");

        chooseRegion(login, 1);
        // Row 1 of the picker sets the +852 code and its region name.
        assertEquals("+852", text(login, R.id.country_num_code));
        assertEquals("中国香港", text(login, R.id.county));
        logIn(login, "61234567", "123456");
        assertOpensMain(login);
        // An 8-digit local number is accepted in this region and stored with the code in front:
        // 852 + 61234567 gives 85261234567. The same value is then used as the push alias.
        assertEquals("85261234567", GlobalApplication.sharePreferenceUtil.getAgent().agentTel);
        // The roles come back as the single role sale.
        assertEquals(Collections.singleton("sale"), GlobalApplication.sharePreferenceUtil.getAgentRoles());
        assertEquals("85261234567", JPushInterface.alias);
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksTheNumberForTheRegionAndAnEmptyPassword() throws Exception {
        AgentLoginActivity login = login();
        logIn(login, "12345678901", "123456");
        waitForToast("请输入正确的手机号码");
        chooseRegion(login, 2);
        assertEquals("+853", text(login, R.id.country_num_code));
        // Clearing the recorded toasts keeps the identical message from the first attempt from
        // satisfying the next wait.
        ShadowToast.reset();
        // Row 2 sets +853, where the 8-digit number is still turned down.
        logIn(login, "12345678", "123456");
        waitForToast("请输入正确的手机号码");

        // A stored password the server no longer takes: the automatic login fails, and the empty
        // password field is caught when the agent taps login.
        storeAgent(PHONE);
        // Changing the password in the agents table makes the stored one stale before the screen
        // opens again.
        StandInServer.table("agents").stream().filter(a -> a.get("agentTel").getAsString().equals(PHONE))
                .forEach(a -> a.addProperty("password", "changed"));
        // Opening the screen with a stored agent starts an automatic login, which fails with the
        // password toast.
        login = login();
        waitForToast("密码错误");
        type(login, R.id.editPhone, PHONE);
        // Only the phone is typed, so the empty password is what the toast reports.
        click(login, R.id.login_button);
        waitForToast("手机或密码不能为空");
    }

    @Test
    public void storedPhoneAndPasswordLogInWhenTheScreenOpens() throws Exception {
        storeAgent("13800000004");
        // Clearing the stored roles shows that the automatic login fetches them again: this agent
        // comes back with two.
        GlobalApplication.sharePreferenceUtil.setAgentRoles(Collections.<String>emptyList());
        assertOpensMain(login());
        assertEquals(2, GlobalApplication.sharePreferenceUtil.getAgentRoles().size());
    }

    @Test
    public void smsCodeLoginCountsDownAndLogsInWithTheIssuedCode() {
        AgentLoginActivity login = login();
        // Switching to code login relabels the toggle and shows the code fields.
        click(login, R.id.login_sms_type);
        assertEquals("使用密码登录", text(login, R.id.login_sms_type));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_sms_layout).getVisibility());
        type(login, R.id.editPhone, PHONE);
        click(login, R.id.requestVerificationCode);
        // Requesting a code first asks for READ_PHONE_STATE. The request is answered by hand
        // below, with a grant made both in the shadow and through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // Taking the permission screen off the started-activity queue keeps it from being read
        // later as the activity the login started.
        Shadows.shadowOf(login).getNextStartedActivity(); // the system's permission screen, if recorded
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Button again = login.findViewById(R.id.requestVerificationCode);
        // Once the code is issued, the button stops taking taps and counts down in seconds.
        waitFor(() -> !again.isClickable());
        assertTrue(again.getText().toString().matches("\\(\\d+秒后重新获取\\)"));
        // Advancing the main looper by 60 seconds runs the countdown out, which restores the
        // button's label and its clickability.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", again.getText().toString());
        assertTrue(again.isClickable());

        // The code StandInServer issued for this phone is the one that logs in.
        type(login, R.id.editVerifyCode, StandInServer.smsCode(PHONE));
        // to the password form and back: the filled code form still logs in at a tap
        click(login, R.id.login_sms_type);
        click(login, R.id.login_sms_type);
        click(login, R.id.login_button);
        assertOpensMain(login);
        // The stored agent is the phone as typed, with no region code in front.
        assertEquals(PHONE, GlobalApplication.sharePreferenceUtil.getAgent().agentTel);
    }

    @Test
    public void codeRequestNeedsAPhoneAndExplainsARefusedPermission() {
        AgentLoginActivity login = login();
        click(login, R.id.login_sms_type);
        click(login, R.id.requestVerificationCode);
        // With no phone, the code request stops at a toast.
        waitForToast("手机号码不能为空");

        type(login, R.id.editPhone, PHONE);
        click(login, R.id.requestVerificationCode);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(login).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With the rationale flag set, a denial counts as a refusal that can be asked again, and
        // the dialog asks the agent to allow the permission and retry.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("您拒绝了读取手机状态权限，无法获取验证码，请允许后重试",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With the flag cleared, the same denial reads as permanently blocked, and the dialog
        // points to the permission settings instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], false);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("读取手机状态权限已被禁止，无法获取验证码，请在应用设置的权限中开启",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither denial lets a code be issued for the phone.
        assertEquals(null, StandInServer.smsCode(PHONE));
    }

    @Test
    public void switchingBackToThePasswordFormKeepsLabelAndLoginButtonRight() {
        AgentLoginActivity login = login();
        type(login, R.id.editPhone, PHONE);
        type(login, R.id.editPassword, "123456");
        // Leaving the password form and returning to it must restore the label, hide the code
        // fields and still log in with the typed password.
        click(login, R.id.login_sms_type);
        click(login, R.id.login_sms_type);
        assertEquals("验证码登录", text(login, R.id.login_sms_type));
        assertEquals(View.GONE, login.findViewById(R.id.login_sms_layout).getVisibility());
        click(login, R.id.login_button);
        assertOpensMain(login);
    }

    @Test
    public void forgottenPasswordIsResetInThreeSteps() {
        AgentLoginActivity login = login();
        // The forgotten-password link is found by its text, and the intent it starts is then
        // started by hand as the reset screen.
        clickText(login, "忘记密码");
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, waitForStarted(login));
        type(reset, R.id.reset_phone_et, PHONE);
        // Step one sends a code and reveals the code field. Step two checks the code and reveals
        // the password fields. Step three submits the new password and finishes the screen.
        click(reset, R.id.reset_request_code_btn);
        waitForToast("验证码已发送");
        assertEquals(View.VISIBLE, reset.findViewById(R.id.reset_code_layout).getVisibility());
        type(reset, R.id.reset_code_et, StandInServer.smsCode(PHONE));
        click(reset, R.id.reset_check_code_btn);
        waitFor(() -> reset.findViewById(R.id.reset_password_layout).getVisibility() == View.VISIBLE);
        type(reset, R.id.reset_new_password_et, "abc888");
        type(reset, R.id.reset_confirm_password_et, "abc888");
        click(reset, R.id.reset_submit_btn);
        waitForToast("密码重置成功");
        assertTrue(reset.isFinishing());

        // Back on the login screen, the old password is refused and the new one opens main, so the
        // reset took effect on the server side.
        logIn(login, PHONE, "123456");
        waitForToast("密码错误");
        logIn(login, PHONE, "abc888");
        assertOpensMain(login);
    }

    @Test
    public void resetPasswordChecksPhoneCodeAndConfirmation() {
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent());
        // Asking for a code with no phone is refused with a toast.
        click(reset, R.id.reset_request_code_btn);
        waitForToast("请输入手机号");
        type(reset, R.id.reset_phone_et, PHONE);
        click(reset, R.id.reset_request_code_btn);
        waitForToast("验证码已发送");
        // Appending a digit makes the code wrong.
        type(reset, R.id.reset_code_et, StandInServer.smsCode(PHONE) + "1");
        click(reset, R.id.reset_check_code_btn);
        waitForToast("验证码错误");
        // Mismatched passwords are refused too, and the password fields stay hidden since the code
        // was never accepted.
        type(reset, R.id.reset_new_password_et, "abc888");
        type(reset, R.id.reset_confirm_password_et, "abc889");
        click(reset, R.id.reset_submit_btn);
        waitForToast("两次输入的密码不一致");
        assertEquals(View.GONE, reset.findViewById(R.id.reset_password_layout).getVisibility());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheStandInsPage() throws Exception {
        AgentLoginActivity login = login();
        int[] links = {R.id.agent_deal_tv, R.id.privacy_tv};
        String[] urls = {Define.agentAgreement, Define.privacyAgreement};
        // Each link click starts a web screen, which is started by hand to check that its WebView
        // loaded the matching Define address.
        for (int i = 0; i < 2; i++) {
            click(login, links[i]);
            Intent it = waitForStarted(login);
            BaseWebViewActivity web = start(BaseWebViewActivity.class, it);
            assertEquals(urls[i], Shadows.shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void debugBuildChoosesTheServerAndKeepsTheChoice() throws Exception {
        // Define.debug is static, so the finally block must switch it off again along with the
        // server choice.
        Define.debug = true;
        try {
            AgentLoginActivity login = login();
            // In debug, the server-choice button leads to the picker screen.
            click(login, R.id.changeIP_btn);
            Intent it = waitForStarted(login);
            ChangeIPActivity choose = start(ChangeIPActivity.class, it);
            assertEquals("选择服务器", text(choose, R.id.topbar_title));
            ListView list = choose.findViewById(R.id.change_ip_lv);
            // Choosing row 1 finishes the picker, points the login and role URLs at that server's
            // hosts, and keeps 1 as the stored choice.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertTrue(choose.isFinishing());
            assertEquals("http://agentaccount.housing-two.example/account.do?command=checkLogin", Define.URL_AGENT_LOGIN);
            assertTrue(Define.URL_AGENT_ROLE_V3.startsWith("http://api.housing-two.example/"));
            assertEquals(1, GlobalApplication.sharePreferenceUtil.GetDebugIP());
            // Logging in then reaches main through the chosen server.
            logIn(login, PHONE, "123456");
            assertOpensMain(login);

            MySelfActivity me = start(MySelfActivity.class, new Intent());
            // In debug, the profile screen also offers the server picker.
            assertEquals(View.VISIBLE, me.findViewById(R.id.update_server).getVisibility());
            click(me, R.id.update_server);
            assertEquals(ChangeIPActivity.class.getName(), Shadows.shadowOf(me).getNextStartedActivity().getComponent().getClassName());

            // Setting Define.IP to 3 imitates a fresh start. The start screen reads the kept
            // choice back as 1 and, with the agent still logged in, goes on to main.
            Define.IP = 3; // as in a new run of the app: the splash applies the kept choice
            StartActivity startActivity = start(StartActivity.class, new Intent());
            assertEquals(1, Define.IP);
            assertOpensMain(startActivity);
        } finally {
            Define.debug = false;
            // Returning to server 3, the value a fresh run starts from here, keeps this test's
            // choice out of the tests that follow.
            Define.changeIP(3);
        }
    }
}
