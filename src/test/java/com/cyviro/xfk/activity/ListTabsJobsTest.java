/*
 * Drives the timed-out-customers tab and the notifications tab through Robolectric against rows in
 * StandInServer tables, checking paging, searching, filtering and refreshing. Each test first
 * stores a logged-in agent. It then uses copies to grow a table so that a first page of twenty
 * rows leaves a known remainder for the footer to announce. The helper at reads views the way the
 * list adapter builds them, and pull feeds touch events straight to the list. Checks on rows that
 * load in the background wait with waitFor before they read anything.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyviro.xs.view.base.xlistview.XListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.StandInServer;

/** Tab 3 (timed-out customers) and tab 4 (notifications). */
public class ListTabsJobsTest extends AppTestBase {
    /**
     * Milliseconds in a day, 86,400,000. The 24L keeps the product a long, so days * DAY in copies
     * is a long as well.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** n copies of the stand-in record whose `key` is `id`, with new ids and names (name + i), made `days` ago. */
    private static void copies(String table, String key, String id, String nameKey, String name, int n, int days) {
        // The model is the last row whose key matches id, so the id must be present; with no
        // match, model stays null and the deepCopy call fails.
        List<JsonObject> rows = StandInServer.table(table);
        JsonObject model = null;
        for (JsonObject o : rows) if (id.equals(o.get(key).getAsString())) model = o;
        for (int i = 0; i < n; i++) {
            JsonObject o = model.deepCopy();
            o.addProperty(key, id + "-" + i);
            o.addProperty(nameKey, name + i);
            // Each copy's time is the given number of days before now, minus i more milliseconds,
            // so copy 0 is the newest of the batch. With days 20 that is 1,728,000,000 ms before
            // now.
            o.addProperty("time", System.currentTimeMillis() - days * DAY - i);
            rows.add(o);
        }
    }

    /** The list's row (or header/footer) at the adapter position, as the list shows it. */
    private static View at(XListView list, int position) {
        // A negative position counts back from the adapter's count, so -1 is the last entry, the
        // footer. Passing a null convertView keeps the adapter from reusing another row's view.
        return list.getAdapter().getView(position < 0 ? list.getAdapter().getCount() + position : position, null, list);
    }

    /** Pulls the list down from its top by 600 px and lets go. */
    private static void pull(XListView list) {
        // Each pair is an action and a y coordinate: down at 0, moves to 300 and 600, and up at
        // 600, all at x 10, for a 600 px drag downward.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            // Down time and event time are both 0 and no meta state is set. recycle hands each
            // event back to the pool once the list has handled it.
            MotionEvent ev = MotionEvent.obtain(0, 0, e[0], 10, e[1], 0);
            list.onTouchEvent(ev);
            ev.recycle();
        }
    }

    @Test
    public void timedOutCustomersJob() throws Exception {
        storeAgent("13800000002");
        // 21 more of the agent's P1 customers, reported 20 days ago and never followed up; A1005 is 10 days
        copies("customers", "applyId", "A1005", "customerName", "客户", 21, 20);
        // setup runs the activity through create, start and resume, so the main screen is live
        // before the tab is opened.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SalerOutOfTimeListActivity tab = (SalerOutOfTimeListActivity) openTab(main.get(), "tab_3");
        XListView list = tab.getmListView();
        // Position 0 is the list's own header, so 1 is the summary header with the counts and
        // projects. Being a header view, it stays the same object, which is why head can still be
        // read after later reloads.
        View head = at(list, 1);
        // The first page holds 20 of the 22 customers, and the header's project strip gets a
        // single entry.
        waitFor(() -> tab.getmAdapter().getCount() == 20 && ((ViewGroup) head.findViewById(R.id.outtime_projects_ly)).getChildCount() == 1);
        assertEquals("幸福里花园", text(head, R.id.outtime_project_name_tv));
        // 22 customers are past seven days: the 21 copies at 20 days plus the 10-day A1005. Only
        // the 21 copies are past fifteen days.
        assertEquals("7天未跟进 22", text(head, R.id.outtime_seven_tv));
        assertEquals("15天未跟进 21", text(head, R.id.outtime_fifteen_tv));
        // Rows start at position 2, after both headers.
        assertEquals("客户0", text(at(list, 2), R.id.saler_name_tv));
        assertEquals("已20天未跟进", text(at(list, 2), R.id.outtime_tv));
        // The footer announces the 22 - 20 = 2 rows not yet loaded.
        assertEquals("还有2条数据", text(at(list, -1), R.id.xlistview_footer_hint_textview));

        // Tapping the footer loads the next page, which holds the remaining two rows.
        at(list, -1).performClick();
        waitFor(() -> tab.getmAdapter().getCount() == 22);
        // Position 23 is the 22nd row (2 + 21): the 10-day customer comes after the 20-day copies.
        assertEquals("郑凯", text(at(list, 23), R.id.saler_name_tv));
        assertEquals("已10天未跟进", text(at(list, 23), R.id.outtime_tv));
        assertEquals("没有数据了", text(at(list, -1), R.id.xlistview_footer_hint_textview));

        ((TextView) head.findViewById(R.id.outtime_keyword_et)).setText("郑");
        head.findViewById(R.id.outtime_search_btn).performClick();
        waitFor(() -> tab.getmAdapter().getCount() == 1);
        at(list, 2).findViewById(R.id.item_ly).performClick();
        Intent detail = waitForStarted(tab);
        assertEquals(HouseSalersFollowActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A1005", detail.getStringExtra("houseId"));

        // another agent logs in: the main screen reloads the tab, which has none of them
        storeAgent("13800000004");
        main.pause().resume();
        waitFor(() -> tab.getmAdapter().getCount() == 0);
        assertEquals(0, ((ViewGroup) head.findViewById(R.id.outtime_projects_ly)).getChildCount());
    }

    @Test
    public void aProjectCountShowsOnlyThoseCustomersUntilTappedAgain() throws Exception {
        storeAgent("13800000002");
        // Two 20-day copies plus the 10-day A1005 make three rows, of which only the copies are
        // past fifteen days.
        copies("customers", "applyId", "A1005", "customerName", "客户", 2, 20);
        SalerOutOfTimeListActivity tab = start(SalerOutOfTimeListActivity.class, new Intent());
        View head = at(tab.getmListView(), 1);
        waitFor(() -> tab.getmAdapter().getCount() == 3 && head.findViewById(R.id.outtime_fifteen_tv) != null);
        // Tapping the fifteen-day count filters the rows to that group. Tapping it again drops the
        // filter, and all three rows return.
        head.findViewById(R.id.outtime_fifteen_tv).performClick();
        // the reloaded counts mark the chosen one
        waitFor(() -> tab.getmAdapter().getCount() == 2
                && ((TextView) head.findViewById(R.id.outtime_fifteen_tv)).getCurrentTextColor() == 0xFFFF6D00);
        head.findViewById(R.id.outtime_fifteen_tv).performClick();
        waitFor(() -> tab.getmAdapter().getCount() == 3);
    }

    @Test
    public void withNoneTheEmptyPageShowsAndASearchFindingNoneSaysSo() throws Exception {
        storeAgent("13800000004");
        SalerOutOfTimeListActivity tab = start(SalerOutOfTimeListActivity.class, new Intent());
        // Child 5 of the switcher is the empty page, where this agent, who has no timed-out
        // customers, ends up.
        waitFor(() -> tab.switcher.getDisplayedChild() == 5);
        assertEquals("暂无数据", text(tab, R.id.empty_tv));
        View head = at(tab.getmListView(), 1);
        ((TextView) head.findViewById(R.id.outtime_keyword_et)).setText("王");
        head.findViewById(R.id.outtime_search_btn).performClick();
        // A search that finds nothing answers with a toast and puts the switcher back on child 1
        // rather than the empty page.
        waitForToast("没有符合条件的客户");
        assertEquals(1, tab.switcher.getDisplayedChild());
    }

    @Test
    public void notificationsJob() throws Exception {
        storeAgent("13800000001");
        // 20 more for the agent, older than its three
        copies("notifications", "id", "N3", "pushTitle", "旧消息", 20, 40);
        MainActivity main = start(MainActivity.class, new Intent());
        PushNotificationsActivity tab = (PushNotificationsActivity) openTab(main, "tab_4");
        XListView list = tab.getmListView();
        // Only the first page of 20 arrives. Rows start at position 1 here, since this list has no
        // summary header.
        waitFor(() -> tab.getmAdapter().getCount() == 20);
        View first = at(list, 1);
        assertEquals("新客户报备", text(first, R.id.push_title_tv));
        assertEquals("发送人：系统", text(first, R.id.push_sender_tv));
        assertEquals("冯雪报备了海景公寓", text(first, R.id.push_content_tv));
        // The time is only matched against a yyyy-MM-dd HH:mm shape, because its value depends on
        // when the test runs.
        assertTrue(text(first, R.id.push_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // 23 - 20 = 3 rows are left for the next page.
        assertEquals("还有3条数据", text(at(list, -1), R.id.xlistview_footer_hint_textview));

        at(list, -1).performClick();
        waitFor(() -> tab.getmAdapter().getCount() == 23);
        // Position 23 is the last of 23 rows. It is the copy with i 19, which is 19 ms older than
        // the first of its batch and so the oldest.
        assertEquals("旧消息19", text(at(list, 23), R.id.push_title_tv));

        // a new notification arrives; a refresh starts again at the first page, newest on top
        copies("notifications", "id", "N1", "pushTitle", "新消息", 1, 0);
        pull(list);
        // Pulling refreshes from the first page again: the count drops back to 20 with the new
        // copy on top, and 24 - 20 = 4 rows are announced as remaining.
        waitFor(() -> tab.getmAdapter().getCount() == 20 && "新消息0".equals(text(at(list, 1), R.id.push_title_tv)));
        assertEquals("还有4条数据", text(at(list, -1), R.id.xlistview_footer_hint_textview));
    }
}
