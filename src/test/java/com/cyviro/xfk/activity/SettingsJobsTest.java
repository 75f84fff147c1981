/*
 * Walks the settings screen reached from the profile tab and the screens it opens, plus WeChat
 * binding and unbinding, under Robolectric. Each screen that a previous one starts is taken with
 * waitForStarted and launched with start. The push switch state is read back through
 * JPushInterface, and an unbinding is checked in the screen and through a direct call to the
 * binding list endpoint with the agent's token.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.xfk.entity.AgentEntity;
import com.cyviro.xfk.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

/** The profile tab's tool button, the settings screen and what it opens. */
public class SettingsJobsTest extends AppTestBase {


    private static int picture(Activity a) {
        // Resource id that the ImageView's drawable was created from, read through its shadow.
        return Shadows.shadowOf(((ImageView) a.findViewById(R.id.img_binding)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsJob() throws Exception {
        storeAgent("13800000001");
        // Resuming push first makes the settings screen open with the switch on.
        JPushInterface.resumePush(null);
        MySelfActivity me = start(MySelfActivity.class, new Intent());
        click(me, R.id.topbar_tools);
        MoreActivity more = start(MoreActivity.class, waitForStarted(me));
        assertEquals("设置", text(more, R.id.topbar_title));

        clickText(more, "关注我们");
        FollowUsActivity follow = start(FollowUsActivity.class, waitForStarted(more));
        assertEquals("关注我们", text(follow, R.id.topbar_title));
        assertEquals(View.GONE, follow.findViewById(R.id.versionName).getVisibility());

        clickText(more, "二维码");
        DimensionalCodeActivity code = start(DimensionalCodeActivity.class, waitForStarted(more));
        assertEquals("二维码", text(code, R.id.topbar_title));
        // The QR image height is the screen width less 40 dp in pixels, e.g. 1080 px wide at
        // density 3 gives 1080 − 120 = 960.
        assertEquals(CommonUtil.ScreenHelper.screenWidth() - Math.round(40 * CommonUtil.ScreenHelper.density()),
                code.findViewById(R.id.image).getLayoutParams().height);

        clickText(more, "推送设置");
        // The intent is kept so the same screen can be started a second time.
        Intent pushIntent = waitForStarted(more);
        PushSettingActivity push = start(PushSettingActivity.class, pushIntent);
        assertEquals("开", text(push, R.id.push_toggle_btn));
        click(push, R.id.push_toggle_btn);
        assertTrue(JPushInterface.isPushStopped(push));
        assertEquals("关", text(push, R.id.push_toggle_btn));
        // opened again, the screen shows what the push service holds, and switches it back on
        push = start(PushSettingActivity.class, pushIntent);
        assertEquals("关", text(push, R.id.push_toggle_btn));
        click(push, R.id.push_toggle_btn);
        assertFalse(JPushInterface.isPushStopped(push));
        assertEquals("开", text(push, R.id.push_toggle_btn));
    }

    @Test
    public void weChatBindingJob() throws Exception {
        AgentEntity agent = storeAgent("13800000001");
        MoreActivity more = start(MoreActivity.class, new Intent());
        clickText(more, "微信绑定");
        BindWeChatActivity bind = start(BindWeChatActivity.class, waitForStarted(more));
        ListView accounts = (ListView) bind.findViewById(R.id.bind_wechat_lv);
        // The account list and the status text load asynchronously, so the test waits for both.
        waitFor(() -> accounts.getAdapter().getCount() == 1 && "已绑定微信".equals(text(bind, R.id.bind_status_tv)));
        View row = accounts.getAdapter().getView(0, null, accounts);
        assertEquals("张伟的微信", text(row, R.id.wechat_nick_tv));
        click(bind, R.id.how_to_bind_btn);
        HowToBindingActivity how = start(HowToBindingActivity.class, waitForStarted(bind));
        assertEquals("如何解绑微信", text(how, R.id.topbar_title));
        // The guide screen picks its title and picture from the current binding state: the unbind
        // guide while an account is bound.
        assertEquals(R.drawable.how_to_unbinding, picture(how));

        row.findViewById(R.id.wechat_unbind_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog quotes the account's nickname.
        assertEquals("确定解绑微信“张伟的微信”吗？", text(confirm.findViewById(android.R.id.content), R.id.content));
        confirm.findViewById(R.id.ok).performClick();
        waitForToast("解绑成功");
        waitFor(() -> accounts.getAdapter().getCount() == 0 && "未绑定微信".equals(text(bind, R.id.bind_status_tv)));
        // Queries the server directly with the agent's token, so the unbinding is checked beyond
        // the screen.
        String listed = call("http://api.housing-one.example/api/mobile/agentService/getBindingAllWxList?token=" + agent.agentToken, null);
        assertEquals(0, new JSONObject(listed).getInt("total"));

        click(bind, R.id.how_to_bind_btn);
        // With no account bound, the same button now opens the binding guide.
        how = start(HowToBindingActivity.class, waitForStarted(bind));
        assertEquals("如何绑定微信", text(how, R.id.topbar_title));
        assertEquals(R.drawable.how_to_binding, picture(how));
    }
}
