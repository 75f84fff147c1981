package com.cyviro.xfk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.entity.AgentEntity;
import com.cyviro.xfk.util.JSONHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server for each test and drives the screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startStandIn() {
        StandInServer.start();
    }

    /** Idles the main looper until the condition holds: the stand-in answered and the callback ran. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The fake clock moves on with the waiting, so delayed posts (the splash) come due too.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The next activity the given one started, waiting for it if a request is still out. The
     * system's permission screens, which Robolectric records as started too, are passed over.
     */
    protected static Intent waitForStarted(Activity from) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        waitFor(() -> {
            Intent next = shadow.peekNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                shadow.getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadow.getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Robolectric's TabHost keeps each tab's intent without starting it: this starts the activity
     * that MainActivity's tab holds, as the tab would.
     */
    protected static Activity openTab(MainActivity main, String tag) throws Exception {
        Intent intent = Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view showing the text, or the first clickable view holding it (a row with an onClick). */
    protected static void clickText(Activity a, String s) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
        View v = null;
        for (View f : found) {
            if (((TextView) f).getText().toString().equals(s)) v = f;
        }
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        if (v == null) throw new AssertionError("no clickable view shows " + s);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logs the agent in through the account server, as the login screen does, and stores agent and roles. */
    protected static AgentEntity storeAgent(String phone) throws Exception {
        String extend = call("http://agentaccount.housing-one.example/account.do?command=checkLogin",
                "agentTel=" + phone + "&agentLoginPassword=123456");
        AgentEntity agent = JSONHelper.parseObject(extend, AgentEntity.class);
        JSONObject roles = new JSONObject(new JSONObject(call(
                "http://api.housing-one.example/api/mobile/userRolesService/getUserRolesV3?token=" + agent.agentToken, null))
                .getString("userRoles"));
        List<String> roleList = new ArrayList<>();
        for (Iterator<String> it = roles.keys(); it.hasNext(); ) {
            roleList.add(it.next());
        }
        GlobalApplication.sharePreferenceUtil.setAgentRoles(roleList);
        GlobalApplication.sharePreferenceUtil.setAgent(agent);
        GlobalApplication.CURRENT_USER = agent;
        return agent;
    }

    /** A plain request to the stand-in; returns the Extend text of a successful answer. */
    protected static String call(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        JSONObject reply = new JSONObject(body.toString("UTF-8"));
        if (reply.getInt("ResultCode") != 1) {
            throw new AssertionError(reply.toString());
        }
        return reply.getString("Extend");
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
