/*
 * Robolectric tests that drive the main tab screen and the profile screens as a user would. Each
 * change is checked on screen, in the stored agent and in the test server's agents table. Each
 * test first logs an agent in through storeAgent from AppTestBase. It then starts the next
 * activity itself from the Intent the previous screen recorded, since Robolectric records started
 * activities instead of running them. Results are handed back by hand with receiveResult, and
 * asynchronous replies are awaited with waitFor and waitForToast.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.entity.AgentEntity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;

/** The main tabs and the agent's own account: profile, log out, name, gender, password, feedback, about. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Returns the server row whose agentTel equals the phone; get() throws if no row matches.
     */
    private static JsonObject server(String phone) {
        return StandInServer.table("agents").stream().filter(a -> a.get("agentTel").getAsString().equals(phone)).findFirst().get();
    }

    /**
     * Logs the agent in, then opens the profile screen for that agent.
     */
    private static MySelfActivity profile(String phone) throws Exception {
        storeAgent(phone);
        return start(MySelfActivity.class, new Intent());
    }

    @Test
    public void eachTabButtonShowsItsTabHighlightedAndBackTwiceGoesHome() throws Exception {
        storeAgent("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        int[] buttons = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_5};
        int[] icons = {R.drawable.nav_projectdirector2x, R.drawable.nav_seller2x, R.drawable.nav_time_out2x,
                R.drawable.nav_information2x, R.drawable.nav_mine2x};
        int[] lit = {R.drawable.nav_projectdirector_hl2x, R.drawable.nav_seller_hl2x, R.drawable.nav_time_out_hl2x,
                R.drawable.nav_information_hl2x, R.drawable.nav_mine_hl2x};
        // Goes from tab 5 down to tab 1, so every click changes the current tab and the loop ends
        // on tab 1.
        for (int i = 4; i >= 0; i--) {
            click(main, buttons[i]);
            assertEquals("tab_" + (i + 1), main.getTabHost().getCurrentTabTag());
            for (int j = 0; j < 5; j++) {
                RadioButton b = main.findViewById(buttons[j]);
                Drawable[] d = b.getCompoundDrawables();
                // Compound drawables come as left, top, right, bottom. The top icon must be the
                // lit one only for the current tab, and only that tab has a bottom drawable.
                assertEquals(j == i ? lit[j] : icons[j], Shadows.shadowOf(d[1]).getCreatedFromResId());
                assertEquals(j == i, d[3] != null);
                assertEquals(main.getResources().getColor(j == i ? R.color.main_text_hl : R.color.main_text_n), b.getCurrentTextColor());
            }
        }
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the update check's storage permission request
        }
        // The first back press only warns with a toast and starts nothing; the second starts the
        // home screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void profileShowsTheAgentAndLogOutLetsAnotherAgentIn() throws Exception {
        // An agent without the sale role: tab 2 builds no filter bar, which the refresh must cope with.
        storeAgent("13800000006");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        // Tabs 1 to 4 are started before the profile, so their activities exist when the logout
        // and the new login happen.
        for (int i = 1; i <= 4; i++) {
            openTab(main, "tab_" + i);
        }
        // Taken before the logout, so the same message screen is checked after the other agent
        // logs in.
        PushNotificationsActivity messages = PushNotificationsActivity.instance;
        MySelfActivity me = (MySelfActivity) openTab(main, "tab_5");
        assertEquals("洋洋", text(me, R.id.phone));
        assertEquals("13800000006", text(me, R.id.userPhone));
        assertEquals("洋洋", text(me, R.id.nickname));
        assertEquals("刘洋", text(me, R.id.real_name));
        assertEquals("男", text(me, R.id.gender));
        assertEquals(View.GONE, me.findViewById(R.id.update_server).getVisibility());

        clickText(me, "退出登录");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("退出登录?", text(tips.findViewById(R.id.content)));
        tips.findViewById(R.id.ok).performClick();
        // Logging out empties the stored agent and the current user and clears the push alias and
        // tags. It then finishes the profile and opens the login screen.
        assertEquals("", GlobalApplication.sharePreferenceUtil.getAgent().agentTel);
        assertEquals("", GlobalApplication.CURRENT_USER.agentTel);
        assertEquals("", JPushInterface.alias);
        assertTrue(JPushInterface.tags.isEmpty());
        assertTrue(me.isFinishing());
        Intent toLogin = waitForStarted(me);
        assertEquals(AgentLoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // The main screen is paused before the login and resumed after it, so it resumes with the
        // new agent stored. The checks below expect the message list and the push alias to follow
        // that agent.
        controller.pause();
        AgentLoginActivity login = start(AgentLoginActivity.class, toLogin);
        type(login, R.id.editPhone, "13800000001");
        type(login, R.id.editPassword, "123456");
        click(login, R.id.login_button);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        controller.resume();
        waitFor(() -> messages.getmAdapter().getCount() == 3);
        assertEquals("13800000001", JPushInterface.alias);
    }

    /**
     * For views reached without an activity lookup, such as dialog content and list rows.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Opens the row's editor from the profile, types the name and returns the result to the profile. */
    private static void changeName(MySelfActivity me, String row, String name, String toast) {
        clickText(me, row);
        // The editor is opened for a result, so its Intent and request code come from this record.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(me).getNextStartedActivityForResult();
        UpdateNameActivity edit = start(UpdateNameActivity.class, asked.intent);
        assertEquals("修改" + row, text(edit, R.id.topbar_title));
        type(edit, R.id.edit_name, name);
        click(edit, R.id.submit_button);
        waitForToast(toast);
        assertTrue(edit.isFinishing());
        // Only the editor's result code goes back, with no data Intent.
        Shadows.shadowOf(me).receiveResult(asked.intent, Shadows.shadowOf(edit).getResultCode(), null);
    }

    /**
     * One profile visit changes both names, and each must reach the screen, the stored agent and
     * the server row.
     */
    @Test
    public void nicknameAndRealNameAreChangedFromTheProfile() throws Exception {
        MySelfActivity me = profile("13800000002");
        changeName(me, "昵称", "娜姐", "昵称修改成功");
        changeName(me, "姓名", "李娜娜", "姓名修改成功");
        assertEquals("娜姐", text(me, R.id.nickname));
        assertEquals("李娜娜", text(me, R.id.real_name));
        AgentEntity stored = GlobalApplication.sharePreferenceUtil.getAgent();
        assertEquals("娜姐", stored.agentName);
        assertEquals("李娜娜", stored.agentRealName);
        assertEquals("娜姐", server("13800000002").get("agentName").getAsString());
        assertEquals("李娜娜", server("13800000002").get("agentRealName").getAsString());
    }

    @Test
    public void anEmptyNameIsRefusedAndAnUnchangedOneClosesWithoutARequest() throws Exception {
        storeAgent("13800000002");
        // type 1 opens the real-name editor, filled in with the agent's current real name.
        Intent realName = new Intent().putExtra("type", 1);
        UpdateNameActivity edit = start(UpdateNameActivity.class, realName);
        assertEquals("李娜", text(edit, R.id.edit_name));
        type(edit, R.id.edit_name, "");
        click(edit, R.id.submit_button);
        waitForToast("姓名不能为空");
        assertFalse(edit.isFinishing());
        // Cleared so that the final null check sees only toasts from the second submit.
        ShadowToast.reset();
        // Submitting the filled-in name unchanged finishes the editor without any toast.
        type(edit, R.id.edit_name, "李娜");
        click(edit, R.id.submit_button);
        assertTrue(edit.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void genderIsChosenPostedShownAndStored() throws Exception {
        MySelfActivity me = profile("13800000002");
        assertEquals("女", text(me, R.id.gender));
        clickText(me, "性别");
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(me).getNextStartedActivityForResult();
        // The profile asks the gender chooser with request code 1.
        assertEquals(1, asked.requestCode);
        ConditionRadioActivity choose = start(ConditionRadioActivity.class, asked.intent);
        ListView list = choose.findViewById(R.id.condition_radio_list);
        assertEquals(2, list.getCount());
        // Row 0 is built straight from the adapter, so its text can be checked and the same view
        // clicked.
        View male = list.getAdapter().getView(0, null, list);
        assertEquals("男", text(male.findViewById(R.id.conditionRadionItemText)));
        list.performItemClick(male, 0, 0);
        assertTrue(choose.isFinishing());
        // The chooser's result Intent carries the choice back to the profile, which sends it to
        // the server and shows a toast.
        Shadows.shadowOf(me).receiveResult(asked.intent, Shadows.shadowOf(choose).getResultCode(), Shadows.shadowOf(choose).getResultIntent());
        waitForToast("性别修改成功");
        assertEquals("男", text(me, R.id.gender));
        // Choosing row 0 leads to the value 0 in both the stored agent and the server row.
        assertEquals("0", GlobalApplication.sharePreferenceUtil.getAgent().agentSex);
        assertEquals("0", server("13800000002").get("agentSex").getAsString());
    }

    @Test
    public void passwordChangeStoresTheNewToken() throws Exception {
        MySelfActivity me = profile("13800000002");
        // Read before the change so the newly stored token can be told apart from it.
        String oldToken = GlobalApplication.CURRENT_USER.agentToken;
        clickText(me, "修改密码");
        UpdatePasswordActivity edit = start(UpdatePasswordActivity.class, waitForStarted(me));
        type(edit, R.id.edit_old_password, "123456");
        type(edit, R.id.edit_new_password, "abc888");
        click(edit, R.id.submit_button);
        waitForToast("密码修改成功");
        assertTrue(edit.isFinishing());
        AgentEntity stored = GlobalApplication.sharePreferenceUtil.getAgent();
        assertEquals("abc888", stored.agentLoginPassword);
        assertNotEquals(oldToken, stored.agentToken);
        assertEquals("abc888", server("13800000002").get("password").getAsString());
        // call throws unless the answer's ResultCode is 1, so this shows the server accepts the
        // new token.
        call("http://api.housing-one.example/api/mobile/userRolesService/getUserRolesV3?token=" + stored.agentToken, null);
    }

    @Test
    public void passwordChangeNeedsBothFieldsAndTheRightOldPassword() throws Exception {
        storeAgent("13800000002");
        UpdatePasswordActivity edit = start(UpdatePasswordActivity.class, new Intent());
        // The checks run in order: empty old password, then empty new password, then the server's
        // check of the old one, each with its own toast.
        click(edit, R.id.submit_button);
        waitForToast("请输入旧密码");
        // storeAgent logged in with a different password, so this old password is wrong.
        type(edit, R.id.edit_old_password, "654321");
        click(edit, R.id.submit_button);
        waitForToast("新密码不能为空");
        type(edit, R.id.edit_new_password, "abc888");
        click(edit, R.id.submit_button);
        waitForToast("原密码错误");
        assertFalse(edit.isFinishing());
        // A refused change leaves the stored password as storeAgent set it.
        assertEquals("123456", GlobalApplication.sharePreferenceUtil.getAgent().agentLoginPassword);
    }

    @Test
    public void feedbackOpensItsPageAndAboutShowsTheVersion() throws Exception {
        MySelfActivity me = profile("13800000002");
        click(me, R.id.mind_advoid);
        XfjSuggestion feedback = start(XfjSuggestion.class, waitForStarted(me));
        // Only the scheme of the loaded page is checked.
        assertTrue(Shadows.shadowOf((WebView) feedback.findViewById(R.id.swebview)).getLastLoadedUrl().startsWith("https://"));
        // The about screen is started on its own with an empty Intent, not from the profile.
        AboutXfjActivity about = start(AboutXfjActivity.class, new Intent());
        assertEquals("版本号：1.0.0", text(about, R.id.versionName));
    }
}
