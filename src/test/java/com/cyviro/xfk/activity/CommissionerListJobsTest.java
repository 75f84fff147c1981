/*
 * Exercises the tab 1 list of ProjectAgentActivity under Robolectric against the StandInServer
 * tables: role modes, paging, filter bars, search, calls, push registration and the unread count.
 * tab1 stores an agent by phone, opens the tab through MainActivity, and waits until the switcher
 * leaves displayed child 0 and a filter bar has tabs. Rows are read by building views straight
 * from the list adapter. A filter is applied in three steps: pick opens an ExpandTabView tab,
 * finds the ListView inside the latest popup and taps an option by its text; reloaded then waits
 * for the list to load again. CommissionerCustomerJobsTest imports several of these helpers.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyviro.xs.view.base.ExpandTabView;
import com.google.gson.JsonObject;
import com.huawei.hms.aaid.HmsInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/** Tab 1, the commissioner list: role modes, lists, filters, search, calls, push and unread count. */
public class CommissionerListJobsTest extends AppTestBase {

    /** Opens tab 1 for the agent, as after a login, and waits for the list and its filter bars. */
    static ProjectAgentActivity tab1(String phone) throws Exception {
        storeAgent(phone);
        MainActivity main = start(MainActivity.class, new Intent());
        ProjectAgentActivity pa = (ProjectAgentActivity) openTab(main, "tab_1");
        // Both conditions must hold: the switcher has left child 0, and whichever bar this role
        // uses has its tabs. The five-tab bar is expandTabView, and the four-tab bar is
        // expandTabView04.
        waitFor(() -> pa.switcher.getDisplayedChild() != 0
                && (pa.expandTabView.getChildCount() > 0 || pa.expandTabView04.getChildCount() > 0));
        // MainActivity asks for the storage permissions of its update check: drop that request.
        while (Shadows.shadowOf(pa).getNextStartedActivity() != null) {
        }
        return pa;
    }

    static View row(ProjectAgentActivity pa, int i) {
        // Passing null as convertView builds an unattached row for position i, so reading it does
        // not depend on scrolling.
        return pa.getmAdapter().getView(i, null, pa.getmListView());
    }

    /** The customer names the list shows, top down. */
    static List<String> names(ProjectAgentActivity pa) {
        List<String> out = new ArrayList<>();
        // Any displayed child other than 1 yields an empty list, so an empty or failed load reads
        // the same as no matching customers.
        if (pa.switcher.getDisplayedChild() != 1) return out;
        for (int i = 0; i < pa.getmAdapter().getCount(); i++) {
            out.add(((TextView) row(pa, i).findViewById(R.id.saler_name_tv)).getText().toString());
        }
        return out;
    }

    static String rowText(ProjectAgentActivity pa, String name, int id) {
        // The first row whose name matches supplies the text of view id. A name not in the adapter
        // fails the test.
        for (int i = 0; i < pa.getmAdapter().getCount(); i++) {
            View r = row(pa, i);
            if (name.equals(((TextView) r.findViewById(R.id.saler_name_tv)).getText().toString())) {
                return ((TextView) r.findViewById(id)).getText().toString();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The list's header line (customerTotalTitle), or null without one. */
    static String header(ProjectAgentActivity pa) {
        ListView lv = pa.getmListView();
        // Header views take the first getHeaderViewsCount positions of the list's wrapped adapter.
        // Only those are built, and the first one holding head_view_tv supplies the text.
        for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(R.id.head_view_tv);
            if (t != null) return t.getText().toString();
        }
        return null;
    }

    static void reloaded(ProjectAgentActivity pa) {
        // This returns at once if the switcher never went back to child 0. It only waits for a
        // reload that has already switched to child 0.
        waitFor(() -> pa.switcher.getDisplayedChild() != 0);
    }

    static PopupWindow latestPopup() {
        // The application shadow tracks popups, so this returns the latest popup shown anywhere in
        // the test, or null if none was shown.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ListView listIn(View v) {
        // The search is depth-first and counts the view itself, so it returns the first ListView
        // found, or null.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Opens a filter tab and taps one of its options. */
    static ListView pick(ExpandTabView bar, int tab, String option) {
        // Tapping tab index tab shows a popup. Its first ListView is searched for an item equal to
        // option, which assumes the adapter items are the option strings. Position and id are both
        // passed as i.
        bar.getChildAt(tab).performClick();
        ListView list = listIn(latestPopup().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return list;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The text colour of a filter option as shown: the selected one is highlighted. */
    static int optionColor(ListView list, int i) {
        // This assumes each option view is itself a TextView. The tests take 0xFFFF6D00 as the
        // highlighted colour.
        return ((TextView) list.getAdapter().getView(i, null, list)).getCurrentTextColor();
    }

    static void switchRole(ProjectAgentActivity pa, String role) {
        // The role entry must match the shown text exactly. Its TextView gets the tap, and the
        // method returns only after reloaded.
        click(pa, R.id.changeRoleLayout);
        ListView roles = pa.findViewById(R.id.roleListview);
        for (int i = 0; i < roles.getAdapter().getCount(); i++) {
            TextView tv = roles.getAdapter().getView(i, null, roles).findViewById(R.id.tv);
            if (role.equals(tv.getText().toString())) {
                tv.performClick();
                reloaded(pa);
                return;
            }
        }
        throw new AssertionError("no role " + role);
    }

    static String errorText(ProjectAgentActivity pa, int id) {
        ViewGroup errors = pa.findViewById(R.id.error_view);
        // The last child of error_view is read as the state currently shown.
        return ((TextView) errors.getChildAt(errors.getChildCount() - 1).findViewById(id)).getText().toString();
    }

    /** Adds n copies of the stand-in's seed customer, named prefix0.., each a day older from daysAgo on; returns the oldest. */
    static JsonObject addCopies(int seed, int n, String prefix, int daysAgo) {
        // Each copy is deep, so changes to one never reach the seed record or the other copies.
        // Copy i is dated now minus daysAgo plus i days: with daysAgo 50, copy 0 is 50 days back
        // and copy 19 is 69 days back. The 24L keeps the product in long arithmetic. The result is
        // null when n is 0.
        JsonObject c = null;
        for (int i = 0; i < n; i++) {
            c = StandInServer.table("customers").get(seed).deepCopy();
            c.addProperty("applyId", prefix + i);
            c.addProperty("customerName", prefix + i);
            c.addProperty("time", System.currentTimeMillis() - (daysAgo + i) * 24L * 3600 * 1000);
            StandInServer.table("customers").add(c);
        }
        return c;
    }

    static String day(int daysAgo) {
        // Formats the local date daysAgo days back as yyyy-MM-dd, so day(0) is today.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
    }

    @Test
    public void roleModesSetTitleTabTextFilterBarAndList() throws Exception {
        // Agent 13800000005 opens in the leader mode with the five-tab bar, and rows opened there
        // carry isLeader true. After switching role, the extra is absent altogether.
        ProjectAgentActivity pa = tab1("13800000005");
        assertEquals("队长", text(pa, R.id.title_tv));
        assertEquals("队长", MainActivity.main_tab_1.getText().toString());
        assertEquals(View.VISIBLE, pa.expandTabView.getVisibility());
        assertEquals(5, pa.expandTabView.getChildCount());
        assertEquals(View.GONE, pa.expandTabView04.getVisibility());
        row(pa, 0).findViewById(R.id.item_ly).performClick();
        assertTrue(waitForStarted(pa).getBooleanExtra("isLeader", false));
        switchRole(pa, "专员");
        assertEquals("专员", text(pa, R.id.title_tv));
        assertEquals("专员", MainActivity.main_tab_1.getText().toString());
        row(pa, 0).findViewById(R.id.item_ly).performClick();
        assertEquals(false, waitForStarted(pa).hasExtra("isLeader"));

        // Agent 13800000006 uses the four-tab bar, and each role lists only its own customers.
        pa = tab1("13800000006");
        assertEquals("旅居专员", text(pa, R.id.title_tv));
        assertEquals(View.VISIBLE, pa.expandTabView04.getVisibility());
        assertEquals(4, pa.expandTabView04.getChildCount());
        assertEquals(View.GONE, pa.expandTabView.getVisibility());
        assertEquals(Arrays.asList("钱多多"), names(pa));
        switchRole(pa, "海外专员");
        assertEquals("海外", MainActivity.main_tab_1.getText().toString());
        assertEquals(Arrays.asList("李汤姆"), names(pa));

        pa = tab1("13800000004");
        assertEquals("专员", text(pa, R.id.title_tv));
        assertEquals(View.GONE, pa.findViewById(R.id.upOrDown).getVisibility());

        // Agent 13800000003 has no commissioner role, so the tab is opened directly instead of
        // through tab1. The switcher then shows error child 5.
        storeAgent("13800000003");
        start(MainActivity.class, new Intent());
        ProjectAgentActivity none = (ProjectAgentActivity) openTab(MainActivity.instance, "tab_1");
        assertEquals(5, none.switcher.getDisplayedChild());
        assertEquals("很抱歉，您无专员权限", errorText(none, R.id.loadFailInfo_title));
    }

    @Test
    public void listPagesRowsHeaderAndEmptyViews() throws Exception {
        // Twenty old copies bring the total to 26. The first page holds 20 rows, and the footer
        // counts the other 6 until onLoadMore fetches them.
        addCopies(0, 20, "客户", 50);
        ProjectAgentActivity pa = tab1("13800000004");
        assertEquals(20, pa.getmAdapter().getCount());
        assertEquals("共26批客户，待处理2批", header(pa));
        assertEquals("还有6条数据", text(pa, R.id.xlistview_footer_hint_textview));
        pa.onLoadMore();
        waitFor(() -> pa.getmAdapter().getCount() == 26);
        assertEquals("没有数据了", text(pa, R.id.xlistview_footer_hint_textview));
        assertEquals("未分配售楼员", rowText(pa, "李小红", R.id.saler_man_tv));
        assertEquals("未报备", rowText(pa, "李小红", R.id.saler_status_tv));
        assertEquals("B", rowText(pa, "李小红", R.id.level_tv));
        assertEquals("139****4321", rowText(pa, "李小红", R.id.saler_phone_tv));
        assertEquals("李娜", rowText(pa, "王小明", R.id.saler_man_tv));
        assertEquals("报备通过", rowText(pa, "王小明", R.id.saler_status_tv));
        assertEquals("终止", rowText(pa, "吴芳", R.id.saler_status_tv));
        // Row 2 is the unreported customer, whose status marker is visible. Row 1's marker is
        // INVISIBLE rather than GONE, so it still takes up space.
        assertEquals(View.VISIBLE, row(pa, 2).findViewById(R.id.customer_status).getVisibility());
        assertEquals("李小红", ((TextView) row(pa, 2).findViewById(R.id.saler_name_tv)).getText());
        assertEquals(View.INVISIBLE, row(pa, 1).findViewById(R.id.customer_status).getVisibility());

        // With every record of kind oversea removed, the second role's list is empty. The empty
        // text differs once a filter is active.
        StandInServer.table("customers").removeIf(c -> c.get("kind").getAsString().equals("oversea"));
        ProjectAgentActivity abroad = tab1("13800000006");
        assertEquals("[惠州]山水居", rowText(abroad, "钱多多", R.id.saler_area_tv));
        assertEquals("13300006666", rowText(abroad, "钱多多", R.id.saler_phone_tv));
        switchRole(abroad, "海外专员");
        assertEquals(abroad.getString(R.string.load_list_empty_text), errorText(abroad, R.id.empty_tv));
        pick(abroad.expandTabView04, 0, "紧急（A）");
        reloaded(abroad);
        assertEquals(abroad.getString(R.string.filter_empty_text), errorText(abroad, R.id.empty_tv));
    }

    @Test
    public void filtersReloadTheFirstPage() throws Exception {
        ProjectAgentActivity pa = tab1("13800000001");
        // Agent 13800000001 sees six customers. Each pick reloads the first page, filters combine,
        // and the reset option on tab 4 clears them all.
        assertEquals(Arrays.asList("冯雪", "王小明", "李小红", "郑凯", "吴芳", "周杰"), names(pa));
        pick(pa.expandTabView, 0, "紧急（A）");
        reloaded(pa);
        assertEquals(Arrays.asList("王小明"), names(pa));
        pick(pa.expandTabView, 1, "待处理（待分配、待报备）");
        reloaded(pa);
        assertEquals(Arrays.asList(), names(pa));
        pick(pa.expandTabView, 4, "重置所有筛选条件");
        reloaded(pa);
        assertEquals(6, names(pa).size());
        pick(pa.expandTabView, 1, "待处理（待分配、待报备）");
        reloaded(pa);
        assertEquals(Arrays.asList("冯雪", "李小红"), names(pa));
        pick(pa.expandTabView, 4, "重置所有筛选条件");
        reloaded(pa);
        pick(pa.expandTabView, 2, "海景公寓");
        reloaded(pa);
        assertEquals(Arrays.asList("冯雪", "周杰"), names(pa));
        pick(pa.expandTabView, 4, "重置所有筛选条件");
        reloaded(pa);
        // After a reset the test waits for all six names again before the next pick.
        waitFor(() -> names(pa).size() == 6);
        pick(pa.expandTabView, 3, "李娜");
        reloaded(pa);
        assertEquals(Arrays.asList("王小明", "郑凯", "吴芳"), names(pa));
        pick(pa.expandTabView, 4, "3天内");
        reloaded(pa);
        assertEquals(Arrays.asList("王小明"), names(pa));
        pick(pa.expandTabView, 4, "重置所有筛选条件");
        reloaded(pa);
        waitFor(() -> names(pa).size() == 6);

        // The custom option opens CalanderPickerActivity. A result with code 310 and startDate and
        // endDate reloads the list for that range and puts the range text at position 4 of the
        // time tab. Tapping that option again reopens the picker with the same dates.
        pick(pa.expandTabView, 4, "自定义");
        Intent picker = waitForStarted(pa);
        assertEquals(CalanderPickerActivity.class.getName(), picker.getComponent().getClassName());
        Intent range = new Intent().putExtra("startDate", day(6)).putExtra("endDate", day(0));
        Shadows.shadowOf(pa).receiveResult(picker, 310, range);
        reloaded(pa);
        assertEquals(Arrays.asList("冯雪", "王小明", "李小红"), names(pa));
        ListView times = pick(pa.expandTabView, 4, day(6) + " — " + day(0));
        assertEquals(day(6) + " — " + day(0), times.getAdapter().getItem(4));
        Intent again = waitForStarted(pa);
        assertEquals(day(6), again.getStringExtra("startDate"));
        assertEquals(day(0), again.getStringExtra("endDate"));
    }

    @Test
    public void afterAnotherAgentLogsInLaterResumesKeepTheChosenFilter() throws Exception {
        storeAgent("13800000004");
        // MainActivity is built while one agent is stored. Another agent is then stored before
        // pause and resume, and tab 1 is opened only after that.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        storeAgent("13800000001");
        main.pause().resume();
        ProjectAgentActivity pa = (ProjectAgentActivity) openTab(main.get(), "tab_1");
        waitFor(() -> pa.switcher.getDisplayedChild() != 0 && pa.expandTabView.getChildCount() > 0);
        ListView levels = pick(pa.expandTabView, 0, "紧急（A）");
        reloaded(pa);
        int urgent = 0;
        while (!"紧急（A）".equals(levels.getAdapter().getItem(urgent))) urgent++;
        // A later pause and resume must keep both the filtered list and the highlighted option.
        main.pause().resume();
        assertEquals(Arrays.asList("王小明"), names(pa));
        assertEquals(0xFFFF6D00, optionColor(levels, urgent));
    }

    @Test
    public void searchResultReloadsAndShowsItsSummary() throws Exception {
        ProjectAgentActivity pa = tab1("13800000004");
        // The search result carries a keyword and a house, which the list shows as a summary with
        // parts separated by two spaces and a total.
        click(pa, R.id.search_imagebutton);
        Intent search = waitForStarted(pa);
        ChooseHouseActivity choose = start(ChooseHouseActivity.class, search);
        ListView houses = choose.findViewById(R.id.search_house_lv);
        waitFor(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 2);
        type(choose, R.id.edit_keyword, "李");
        houses.getAdapter().getView(0, null, houses).findViewById(R.id.search_house_count_tv).performClick();
        Shadows.shadowOf(pa).receiveResult(search, Shadows.shadowOf(choose).getResultCode(), Shadows.shadowOf(choose).getResultIntent());
        reloaded(pa);
        assertEquals(Arrays.asList("李小红"), names(pa));
        assertEquals(View.VISIBLE, pa.findViewById(R.id.search_option).getVisibility());
        assertEquals("李  幸福里花园  未报备", text(pa, R.id.search_keyword));
        assertEquals("共1批", text(pa, R.id.search_total));

        click(pa, R.id.search_imagebutton);
        Intent mine = waitForStarted(pa);
        ChooseHouseActivity choose2 = start(ChooseHouseActivity.class, mine);
        waitFor(() -> ((ListView) choose2.findViewById(R.id.search_house_lv)).getAdapter() != null);
        type(choose2, R.id.edit_keyword, "");
        // With an empty keyword, my_follow_ly is returned with result code 210. The summary then
        // holds only the house name, with a total of three.
        click(choose2, R.id.my_follow_ly);
        Shadows.shadowOf(pa).receiveResult(mine, 210, Shadows.shadowOf(choose2).getResultIntent());
        reloaded(pa);
        assertEquals(Arrays.asList("王小明", "李小红", "郑凯"), names(pa));
        assertEquals("幸福里花园", text(pa, R.id.search_keyword));
        assertEquals("共3批", text(pa, R.id.search_total));
    }

    @Test
    public void rowCallAsksForThePermissionAndDials() throws Exception {
        ProjectAgentActivity pa = tab1("13800000004");
        // Call buttons carry a tag. The one tagged 1 is found through the list, and its parent row
        // is checked for the expected customer.
        View button = pa.getmListView().findViewWithTag("1");
        assertEquals("王小明", ((TextView) ((View) button.getParent()).findViewById(R.id.saler_name_tv)).getText());
        button.performClick();
        View pop = latestPopup().getContentView();
        assertEquals("联系客户：王小明", ((TextView) pop.findViewById(R.id.call_title)).getText());
        assertEquals("13912345678", ((TextView) pop.findViewById(R.id.call_content)).getText());
        pop.findViewById(R.id.call_submit).performClick();
        // Confirming the popup first requests CALL_PHONE. The grant is fed to
        // onRequestPermissionsResult by hand with the recorded request code, after which an
        // ACTION_CALL intent starts.
        assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(pa).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        pa.onRequestPermissionsResult(Shadows.shadowOf(pa).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = waitForStarted(pa);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());
    }

    @Test
    public void startRegistersThePushTokenAndShowsTheUnreadCount() throws Exception {
        // Build.BRAND is set to HUAWEI so that startup registers a token from HmsInstanceId. The
        // finally puts the Robolectric brand back even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HUAWEI");
        try {
            tab1("13800000001");
            // The token is fetched again with the same arguments to compare it with the one sent
            // to pushTokens.
            String token = HmsInstanceId.getInstance(RuntimeEnvironment.getApplication()).getToken("", "HCM");
            waitFor(() -> StandInServer.table("pushTokens").size() == 1);
            assertEquals(token, StandInServer.table("pushTokens").get(0).get("token").getAsString());
            assertEquals("1", StandInServer.table("pushTokens").get(0).get("agentId").getAsString());
            // The unread count of 2 appears on the main screen's message button.
            waitFor(() -> "2".equals(MainActivity.instance.messageBtn.getText().toString()));
            assertEquals(View.VISIBLE, MainActivity.instance.messageBtn.getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "robolectric");
        }
        // Under the default brand the next agent still registers, but with an empty token.
        tab1("13800000005");
        waitFor(() -> StandInServer.table("pushTokens").size() == 2);
        assertEquals("", StandInServer.table("pushTokens").get(1).get("token").getAsString());
    }

    @Test
    public void fourTabModeFiltersAfterLoadMoreAndCancelsTheCustomRange() throws Exception {
        // Twenty-two copies of record 8 are dated 10 to 31 days back, and only the oldest copy,
        // prefix plus 21, is raised to level a. After 20 plus 3 rows have loaded, the level filter
        // reloads to that single customer.
        addCopies(8, 22, "异地", 10).addProperty("level", "a");
        ProjectAgentActivity pa = tab1("13800000006");
        switchRole(pa, "异地专员");
        assertEquals(20, pa.getmAdapter().getCount());
        pa.onLoadMore();
        waitFor(() -> pa.getmAdapter().getCount() == 23);
        pick(pa.expandTabView04, 0, "紧急（A）");
        reloaded(pa);
        assertEquals(Arrays.asList("异地21"), names(pa));

        ListView times = pick(pa.expandTabView04, 3, "自定义");
        Intent picker = waitForStarted(pa);
        // Result code 410 with no data cancels the custom range. Option 0 stays highlighted and
        // option 4 is not.
        Shadows.shadowOf(pa).receiveResult(picker, 410, null);
        assertEquals(0xFFFF6D00, optionColor(times, 0));
        assertTrue(optionColor(times, 4) != 0xFFFF6D00);
    }

    @Test
    public void sellerPickedDuringARoleReloadStaysHighlighted() throws Exception {
        ProjectAgentActivity pa = tab1("13800000001");
        // The test switches to the second role, then starts switching back and picks a seller
        // while that reload runs. Once loadAgain clears, the first role's title shows and the
        // seller at position 2 stays highlighted.
        switchRole(pa, "专员");
        click(pa, R.id.changeRoleLayout);
        ListView roles = pa.findViewById(R.id.roleListview);
        roles.getAdapter().getView(0, null, roles).findViewById(R.id.tv).performClick();
        ListView sellers = pick(pa.expandTabView, 3, "李娜");
        waitFor(() -> pa.switcher.getDisplayedChild() != 0 && !pa.loadAgain);
        assertEquals("队长", text(pa, R.id.title_tv));
        assertEquals("李娜", sellers.getAdapter().getItem(2));
        assertEquals(0xFFFF6D00, optionColor(sellers, 2));
    }
}
