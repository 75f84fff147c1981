/*
 * Tests the follow-up template list: agent 1 adds, edits, deletes and reorders its own templates
 * from the profile, a failed load offers a retry, and two follow-up screens append a picked
 * template to their note. rows() reads the texts the list draws, and stored() reads
 * StandInServer's templates table sorted by its sort field; most tests compare the two so that the
 * screen and the server must agree. Results go back between screens by hand through receiveResult,
 * which returnResult() wraps for the add and edit screen.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.xfk.common.Define;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

public class TemplateJobsTest extends AppTestBase {
    /**
     * Agent 1's two templates in stored order, which openOwnTemplates expects on every open.
     */
    private static final String OWN1 = "我的模板：客户关注学区";
    private static final String OWN2 = "我的模板：客户预算三百万";

    @Test
    public void ownTemplatesAreAddedAndEditedFromTheProfile() throws Exception {
        TemplateActivity list = openOwnTemplates();

        // Outside delete mode, btn_submit opens the add screen.
        click(list, R.id.btn_submit);
        Intent add = waitForStarted(list);
        TemplateAddActivity adder = start(TemplateAddActivity.class, add);
        assertEquals("添加模板", text(adder, R.id.topbar_title));
        click(adder, R.id.btn_submit);
        // An empty save only shows a toast, and the screen stays open for the text typed next.
        assertEquals("模板内容不能为空", ShadowToast.getTextOfLatestToast());
        type(adder, R.id.customerFollow_tv, "我的模板：客户要南向");
        returnResult(list, add, adder);
        // The list reloads after the result, and the new template comes last.
        waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList(OWN1, OWN2, "我的模板：客户要南向"), rows(list));

        ListView lv = list.findViewById(android.R.id.list);
        // Tapping a drawn row opens the same screen in edit mode, filled with that template.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent edit = waitForStarted(list);
        TemplateAddActivity editor = start(TemplateAddActivity.class, edit);
        assertEquals("编辑模板", text(editor, R.id.topbar_title));
        assertEquals(OWN1, text(editor, R.id.customerFollow_tv));
        type(editor, R.id.customerFollow_tv, "我的模板：客户关注名校学区");
        returnResult(list, edit, editor);
        waitFor(() -> rows(list).get(0).equals("我的模板：客户关注名校学区"));
        assertEquals(stored("1"), rows(list));
    }

    @Test
    public void aSaveTheServerRejectedCanBeTappedAgain() throws Exception {
        TemplateActivity list = openOwnTemplates();
        ListView lv = list.findViewById(android.R.id.list);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent edit = waitForStarted(list);
        TemplateAddActivity editor = start(TemplateAddActivity.class, edit);
        // Removing the template from the table makes the save fail on the server side, while the
        // editor stays open.
        JsonObject own1 = StandInServer.table("templates").stream()
                .filter(t -> OWN1.equals(t.get("followTemplate").getAsString())).findFirst().get();
        StandInServer.table("templates").remove(own1);
        type(editor, R.id.customerFollow_tv, "我的模板：客户关注名校学区");
        click(editor, R.id.btn_submit);
        waitForToast("模板不存在");
        // The restored entry goes to the end of the table, but stored() sorts by sort, so the
        // edited text still comes first.
        StandInServer.table("templates").add(own1);
        returnResult(list, edit, editor);
        assertEquals(Arrays.asList("我的模板：客户关注名校学区", OWN2), stored("1"));
    }

    @Test
    public void deleteModeDeletesTheTickedRowsAndCancelLeavesIt() throws Exception {
        TemplateActivity list = openOwnTemplates();
        ListView lv = list.findViewById(android.R.id.list);

        // topbar_tools enters delete mode and relabels the button; topbar_text_btn cancels it.
        click(list, R.id.topbar_tools);
        assertEquals("确认删除", text(list, R.id.btn_submit));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        click(list, R.id.topbar_text_btn);
        assertEquals("添加模板", text(list, R.id.btn_submit));
        assertEquals(View.VISIBLE, list.findViewById(R.id.topbar_tools).getVisibility());

        click(list, R.id.topbar_tools);
        // Confirming with nothing ticked starts no screen.
        click(list, R.id.btn_submit);
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        // Row 0 was ticked before the cancel and shows unticked now, so cancelling cleared its
        // tick.
        assertEquals(R.drawable.noselect, tick(lv, 0));
        assertEquals(R.drawable.selected, tick(lv, 1));
        click(list, R.id.btn_submit);
        waitForToast("删除成功");
        // Deleting the ticked OWN2 leaves one row, and the button returns to adding.
        waitFor(() -> rows(list).size() == 1);
        assertEquals(Arrays.asList(OWN1), rows(list));
        assertEquals(rows(list), stored("1"));
        assertEquals("添加模板", text(list, R.id.btn_submit));
    }

    @Test
    public void draggingTheHandleStoresTheNewOrder() throws Exception {
        TemplateActivity list = openOwnTemplates();
        ListView lv = list.findViewById(android.R.id.list);
        View handle = lv.getChildAt(0).findViewById(R.id.drag_ll);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // The drag starts from the centre of row 0's handle.
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // The target is 1.5 row heights below the start, past the middle of the next row, so the
        // rows swap.
        float below = y + lv.getChildAt(0).getHeight() * 1.5f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // One idle second after the down lets any delayed work that starts the drag run before the
        // moves.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each a tenth of the distance, 50 ms apart, all with the same down time.
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + (below - y) * i / 10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, below);
        // Time has to advance for the drop animation to finish; see animate.
        animate(500);
        waitFor(() -> stored("1").get(0).equals(OWN2));
        assertEquals(Arrays.asList(OWN2, OWN1), rows(list));
        assertEquals(rows(list), stored("1"));
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndATapLoadsAgain() throws Exception {
        storeAgent("13800000001");
        String url = Define.URL_PRIVATE_TEMPLATE;
        // Pointing the template URL at a closed port makes the load fail; the finally restores it
        // so that the retry, and later tests, reach the server.
        Define.URL_PRIVATE_TEMPLATE = "http://api.housing-one.example:9/closed";
        TemplateActivity list;
        try {
            list = start(TemplateActivity.class, new Intent().putExtra("roleType", "3"));
            waitFor(() -> list.findViewById(R.id.loadFailRl) != null);
        } finally {
            Define.URL_PRIVATE_TEMPLATE = url;
        }
        assertEquals(View.GONE, list.findViewById(R.id.group_ll).getVisibility());
        // The retry uses the restored URL, loads two rows and removes the failure view.
        list.findViewById(R.id.loadFailRl).performClick();
        waitFor(() -> rows(list).size() == 2);
        assertNull(list.findViewById(R.id.loadFailRl));
        assertEquals(View.VISIBLE, list.findViewById(R.id.group_ll).getVisibility());
    }

    @Test
    public void aPickedTemplateIsAppendedToTheFollowNote() throws Exception {
        storeAgent("13800000001");
        HouseSalerResultActivity result = start(HouseSalerResultActivity.class, new Intent()
                .putExtra("followTypeNum", "1").putExtra("roletype", "HouseSale").putExtra("houseId", "A1003"));
        type(result, R.id.customerFollow_tv, "客户来电");
        clickText(result, "选择模板");
        Intent pick = waitForStarted(result);
        TemplateActivity list = start(TemplateActivity.class, pick);
        waitFor(() -> rows(list).size() == 3);
        // Two own templates, then one public one; public_item shows only on the public row.
        assertEquals(Arrays.asList(OWN1, OWN2, "客户已到访，意向较强，约定再次看房"), rows(list));
        ListView lv = list.findViewById(android.R.id.list);
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.public_item).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.public_item).getVisibility());

        lv.performItemClick(lv.getChildAt(2), 2, 0);
        ShadowActivity picked = Shadows.shadowOf(list);
        assertTrue(list.isFinishing());
        // Picking a row finishes the list with result code 200.
        assertEquals(200, picked.getResultCode());
        Shadows.shadowOf(result).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        // The template is appended to the text already typed, after a newline.
        assertEquals("客户来电\n客户已到访，意向较强，约定再次看房", text(result, R.id.customerFollow_tv));
    }

    @Test
    public void theAssignScreenPicksFromTheCommissionerTemplates() throws Exception {
        storeAgent("13800000004");
        HouseSalerOrderActivity order = start(HouseSalerOrderActivity.class, new Intent()
                .putExtra("id", "A1002").putExtra("roletypeNum", "2"));
        clickText(order, "选择模板");
        Intent pick = waitForStarted(order);
        TemplateActivity list = start(TemplateActivity.class, pick);
        waitFor(() -> rows(list).size() == 3);
        // Agent 4 sees its own template first, followed by two public ones.
        assertEquals(Arrays.asList("我的模板：已约周末看房", "已电话联系客户，客户近期会来看房", "客户暂无购房计划，一周后再联系"), rows(list));
        ListView lv = list.findViewById(android.R.id.list);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Shadows.shadowOf(order).receiveResult(pick, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        // Nothing was typed first, so the note holds only the template.
        assertEquals("我的模板：已约周末看房", text(order, R.id.customerFollow_tv));
    }

    /** Logs agent 1 in and opens its own templates from the profile tab. */
    private static TemplateActivity openOwnTemplates() throws Exception {
        storeAgent("13800000001");
        MySelfActivity me = start(MySelfActivity.class, new Intent());
        clickText(me, "跟进模板");
        TemplateActivity list = start(TemplateActivity.class, waitForStarted(me));
        // The list loads after it opens; two rows means agent 1's templates have arrived.
        waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList(OWN1, OWN2), rows(list));
        return list;
    }

    /** Taps the add screen's button and hands its result back to the list, as the system would. */
    private static void returnResult(Activity list, Intent started, TemplateAddActivity adder) {
        click(adder, R.id.btn_submit);
        // The save is handled after the click, so the wait is for the screen to finish; 400 is the
        // code it finishes with.
        waitFor(adder::isFinishing);
        ShadowActivity done = Shadows.shadowOf(adder);
        assertEquals(400, done.getResultCode());
        Shadows.shadowOf(list).receiveResult(started, done.getResultCode(), done.getResultIntent());
    }


    /**
     * Runs the main looper's due tasks while the clock moves on in small steps: the list's drop
     * animation posts itself again until its time is up, which idling at a fixed time never ends.
     */
    private static void animate(long ms) {
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        // 500 ms runs 100 steps of 5 ms each; at most 20 due tasks run per step, so a task that
        // keeps posting itself cannot hold up one step forever.
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(5, TimeUnit.MILLISECONDS);
            for (int i = 0; i < 20 && !main.isIdle(); i++) main.runOneTask();
        }
    }

    private static void touch(Activity a, long down, int action, float x, float y) {
        // Every event of one gesture carries the same down time; the event is recycled after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The drawable a row's handle shows: in delete mode, ticked or not. */
    private static int tick(ListView lv, int row) {
        ImageView handle = lv.getChildAt(row).findViewById(R.id.drag_handle);
        // Reads the resource id the handle's drawable was created from, so it can be compared with
        // R.drawable values.
        return Shadows.shadowOf(handle.getDrawable()).getCreatedFromResId();
    }

    /** The template texts the list shows, top to bottom. */
    private static List<String> rows(Activity a) {
        ListView lv = a.findViewById(android.R.id.list);
        List<String> out = new ArrayList<>();
        // Only rows drawn as children are read; every one of them must have a temp_content view.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.temp_content);
            assertNotNull(t);
            out.add(t.getText().toString());
        }
        return out;
    }

    /** The agent's own templates as the stand-in holds them, in their stored order. */
    private static List<String> stored(String agentId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : StandInServer.table("templates")) {
            // Keeps only this agent's templates and orders them by the numeric sort field, the
            // order the list is expected to show.
            if (agentId.equals(t.get("agentId").getAsString())) mine.add(t);
        }
        mine.sort(Comparator.comparingInt(t -> t.get("sort").getAsInt()));
        List<String> out = new ArrayList<>();
        for (JsonObject t : mine) out.add(t.get("followTemplate").getAsString());
        return out;
    }
}
