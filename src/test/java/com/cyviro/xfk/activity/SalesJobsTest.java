/*
 * Drives the sales tab of MainActivity and the customer screens it opens (detail, follow-up
 * writer, filters, search, calling, labels, fee confirmation) under Robolectric, checking what
 * each screen shows against the rows the StandInServer tables hold and receive. The helpers find
 * views by id, text or type, take the next started activity intent from the shadow application and
 * start that class with it, and pass a finished screen's result back to its caller with
 * returnResult. Each flow has to be stepped in the order the app starts its screens. Tests change
 * the customers table before the tab loads so the list reflects the change, and customer() and
 * follows() read the tables afterwards to confirm what the app sent.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyviro.xfk.entity.HouseSalerEntity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/** The sales tab (MainActivity tab 2) and its customer screens, against the stand-in server. */
public class SalesJobsTest extends AppTestBase {
    /**
     * Phone of the agent whose customers every test here lists; the no-permission test logs in
     * with a different number to lose the sale role.
     */
    private static final String SALE = "13800000002";
    /**
     * One day in milliseconds (86,400,000), used to backdate customer times and to build date
     * ranges.
     */
    private static final long DAY = 24L * 3600 * 1000;

    // ---------------------------------------------------------------- helpers

    private static ProjectSalesActivity salesTab(String phone) throws Exception {
        // The agent is stored before MainActivity starts so the tab loads as that phone's user,
        // and waitLoaded returns only once the first page has been shown.
        storeAgent(phone);
        MainActivity main = start(MainActivity.class, new Intent());
        ProjectSalesActivity tab = (ProjectSalesActivity) openTab(main, "tab_2");
        waitLoaded(tab);
        return tab;
    }

    private static void waitLoaded(ProjectSalesActivity tab) {
        // Counts as loaded once the switcher has left its first child and the filter tabs exist;
        // an empty result (child 5) satisfies this just as a filled list does, so callers must
        // assert which one they got.
        waitFor(() -> tab.switcher.getDisplayedChild() != 0 && tab.expandTabView != null);
    }

    private static List<String> names(ProjectSalesActivity tab) {
        // Reads the data adapter rather than the ListView's wrapping adapter, so the refresh
        // header, title header and footer are not counted.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tab.getmAdapter().getCount(); i++) {
            out.add(((HouseSalerEntity) tab.getmAdapter().getItem(i)).customerName);
        }
        return out;
    }

    /** The row as the list shows it. */
    private static View row(ProjectSalesActivity tab, int position) {
        // A null convertView makes the adapter inflate a fresh row on each call, so callers fetch
        // the row again after the data changes instead of keeping an older view.
        return tab.getmAdapter().getView(position, null, tab.getmListView());
    }

    private static View footer(ProjectSalesActivity tab) {
        // The ListView's own adapter wraps the data with headers and a footer, and its last
        // position is the footer.
        ListAdapter adapter = tab.getmListView().getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, tab.getmListView());
    }

    private static String footerText(ProjectSalesActivity tab) {
        return ((TextView) footer(tab).findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    private static View byText(View root, String text) {
        // Depth-first and pre-order: the first TextView whose whole text equals the argument wins,
        // and null comes back when none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View byText(Activity a, String text) {
        return byText(a.getWindow().getDecorView(), text);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Same pre-order walk as byText, returning the first view of the requested type, or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static PopupWindow popup() {
        // The latest popup the application has shown, or null before any has appeared, which is
        // what the early-tap test relies on.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens a filter tab and taps one of its options. */
    private static void pick(ProjectSalesActivity tab, int index, String option) {
        // Tapping a filter tab shows a popup whose content holds a ListView of option strings; the
        // option is matched by equals against the adapter items.
        tab.expandTabView.getChildAt(index).performClick();
        ListView options = find(popup().getContentView(), ListView.class);
        for (int i = 0; i < options.getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i))) {
                // Choosing an option reloads page one, so the helper waits for the load before
                // returning.
                options.performItemClick(null, i, i);
                waitLoaded(tab);
                return;
            }
        }
        // Reached only when no option text matches, and names the missing option.
        throw new AssertionError("no option " + option);
    }

    private static JsonObject customer(String applyId) {
        // Linear scan of the customers table by applyId; returns null when no row has that id.
        for (JsonObject c : StandInServer.table("customers")) {
            if (applyId.equals(c.get("applyId").getAsString())) return c;
        }
        return null;
    }

    private static int rowOf(ProjectSalesActivity tab, String name) {
        // Position in the data adapter, or -1 when the name is not listed.
        return names(tab).indexOf(name);
    }

    /** Taps the customer's row and opens the detail screen it starts. */
    private static HouseSalersFollowActivity openDetail(ProjectSalesActivity tab, String name) {
        // The tap goes to item_ly inside the row, which is the view that starts the detail screen.
        row(tab, rowOf(tab, name)).findViewById(R.id.item_ly).performClick();
        HouseSalersFollowActivity detail = open(HouseSalersFollowActivity.class);
        // The detail starts empty and fills in after its request returns, so the name field
        // matching shows the data has arrived.
        waitFor(() -> text(detail, R.id.cus_name_tv).equals(name));
        return detail;
    }

    /** The follow-up screen the detail opens through its bottom button. */
    private static HouseSalerResultActivity openFollowUp(HouseSalersFollowActivity detail, int button) {
        click(detail, button);
        HouseSalerResultActivity write = open(HouseSalerResultActivity.class);
        // A non-empty name field shows the follow-up screen has received its customer.
        waitFor(() -> text(write, R.id.cus_name_tv).length() > 0);
        return write;
    }

    /** The next screen of that class started, past others the app opened meanwhile (permission prompts). */
    private static Intent started(Class<? extends Activity> type) {
        // A one-element array lets the lambda hand the found intent back out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains started intents until one targets the class; intents that do not match, such
            // as permission prompts, are consumed and lost to later getNextStartedActivity calls.
            for (Intent i; found[0] == null && (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Starts the matching class with the very intent the app used, so its extras reach the new
        // screen.
        return start(type, started(type));
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        ShadowActivity done = Shadows.shadowOf(from);
        // The result is only set once the screen has finished, so the assertion guards against
        // passing a result that is still pending.
        assertTrue(from.isFinishing());
        // from's own intent serves as the request so the shadow can match it to the caller's
        // startActivityForResult.
        Shadows.shadowOf(to).receiveResult(from.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    /** The call the screen started since last asked, past the permission prompts. */
    private static Intent dialled(Activity a) {
        Intent call = null;
        // Consumes every pending started intent and keeps the last ACTION_CALL among them; returns
        // null when none was started.
        for (Intent i = Shadows.shadowOf(a).getNextStartedActivity(); i != null; i = Shadows.shadowOf(a).getNextStartedActivity()) {
            if (Intent.ACTION_CALL.equals(i.getAction())) call = i;
        }
        return call;
    }

    /** Answers the CALL_PHONE prompt the screen has open, as the system's dialog does. */
    private static void answerCallPermission(Activity a, int result) {
        Intent prompt = Shadows.shadowOf(a).getNextStartedActivity();
        // The next started intent has to be the system permission request; anything else fails
        // here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Replies with RESULT_OK and a CALL_PHONE grant result, in the shape the system's
        // permission dialog returns.
        Shadows.shadowOf(a).receiveResult(prompt, Activity.RESULT_OK, answer);
    }

    private static void set(DatePicker picker, long millis) {
        // Calendar.MONTH is zero-based, and DatePicker.updateDate expects the same, so the month
        // is passed through unchanged.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static int follows(String applyId) {
        int n = 0;
        // Counts the follow-up rows stored for that applyId.
        for (JsonObject f : StandInServer.table("follows")) if (applyId.equals(f.get("applyId").getAsString())) n++;
        return n;
    }

    // ---------------------------------------------------------------- 1. customer list

    @Test
    public void customerListPagesTwentyWithHeaderFooterBadgesAndPullToRefresh() throws Exception {
        // Copies of this seeded customer share all its other fields, including its seller.
        JsonObject seed = customer("A1001");
        // 22 copies plus the 4 seeded customers of this agent give the 26 counted below.
        for (int i = 0; i < 22; i++) {
            JsonObject c = seed.deepCopy();
            c.addProperty("applyId", "X" + i);
            c.addProperty("customerName", "客户" + i);
            c.addProperty("level", "c");
            // Each copy is backdated between 30 and 51 days.
            c.addProperty("time", System.currentTimeMillis() - (30 + i) * DAY);
            StandInServer.table("customers").add(c);
        }
        ProjectSalesActivity tab = salesTab(SALE);
        // Page size is 20, so the first load shows 20 of the 26.
        assertEquals(20, tab.getmAdapter().getCount());
        // under the list's own refresh header comes the title header
        View head = tab.getmListView().getAdapter().getView(1, null, tab.getmListView());
        // Position 0 of the wrapped adapter is the pull-to-refresh header, and the title header
        // comes at position 1.
        assertEquals("共26批客户", ((TextView) head.findViewById(R.id.head_view_tv)).getText().toString());
        // 26 customers minus the 20 shown leaves 6 in the footer hint.
        assertEquals("还有6条数据", footerText(tab));
        View first = row(tab, rowOf(tab, "王小明"));
        assertEquals("A", ((TextView) first.findViewById(R.id.level_tv)).getText().toString());
        // Level A is drawn on a red background.
        assertEquals(tab.getResources().getColor(R.color.red), ((ColorDrawable) first.findViewById(R.id.level_tv).getBackground()).getColor());
        assertEquals("已上门", ((TextView) first.findViewById(R.id.cus_status)).getText().toString());
        assertEquals("幸福里花园", ((TextView) first.findViewById(R.id.cus_area_tv)).getText().toString());

        // Tapping the footer loads page two: 20 + 6 = 26 rows, after which the footer reports no
        // more data.
        footer(tab).performClick();
        waitFor(() -> tab.getmAdapter().getCount() == 26);
        assertEquals("没有数据了", footerText(tab));

        // A 27th customer, timed now, that only a refresh can bring in.
        JsonObject fresh = seed.deepCopy();
        fresh.addProperty("applyId", "X99");
        fresh.addProperty("customerName", "新客户");
        fresh.addProperty("time", System.currentTimeMillis());
        StandInServer.table("customers").add(fresh);
        // Simulated drag: the press at y=10 and moves to y=100, 200, 300 and 400 pull the header
        // far enough that its hint switches to the release text.
        long t = SystemClock.uptimeMillis();
        tab.getmListView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 100; y <= 400; y += 100) {
            tab.getmListView().dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        assertEquals("松开刷新数据", ((TextView) tab.getmListView().getAdapter().getView(0, null, tab.getmListView())
                .findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
        // Releasing reloads page one: the new customer comes first, 20 rows show, and the footer
        // reads 27 − 20 = 7.
        tab.getmListView().dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
        waitFor(() -> names(tab).get(0).equals("新客户"));
        assertEquals(20, tab.getmAdapter().getCount());
        assertEquals("还有7条数据", footerText(tab));
    }

    @Test
    public void emptyAndFilterEmptyViewsReplaceEachOther() throws Exception {
        ProjectSalesActivity tab = salesTab(SALE);
        // No customer of this agent has this status, so the tab switches to its error container.
        pick(tab, 1, "已结佣");
        ViewGroup errors = tab.findViewById(R.id.error_view);
        assertEquals(5, tab.switcher.getDisplayedChild());
        assertEquals("没有符合筛选条件的数据", ((TextView) errors.getChildAt(0).findViewById(R.id.empty_tv)).getText().toString());
        // Removes every customer of salesId "2", so clearing the filters returns an empty list
        // rather than data.
        StandInServer.table("customers").removeIf(c -> "2".equals(c.get("salesId").getAsString()));
        pick(tab, 3, "重置所有筛选条件");
        // A single child shows the plain empty view replaced the filter-empty view instead of
        // being added next to it.
        assertEquals(1, errors.getChildCount());
        assertEquals("暂无数据", ((TextView) errors.getChildAt(0).findViewById(R.id.empty_tv)).getText().toString());
    }

    @Test
    public void withoutTheSaleRoleTheTabShowsNoPermissionOnce() throws Exception {
        // This phone lacks the sale role.
        storeAgent("13800000003");
        ProjectSalesActivity tab = (ProjectSalesActivity) openTab(start(MainActivity.class, new Intent()), "tab_2");
        ViewGroup errors = tab.findViewById(R.id.error_view);
        assertEquals(5, tab.switcher.getDisplayedChild());
        // Running the role check a second time leaves one child, so the message is not stacked.
        tab.checkRoleType();
        assertEquals(1, errors.getChildCount());
        assertEquals("很抱歉，您无售楼员权限", ((TextView) errors.getChildAt(0).findViewById(R.id.loadFailInfo_title)).getText().toString());
    }

    // ---------------------------------------------------------------- 2. filters

    @Test
    public void filtersReloadPageOneWithTheServersParameters() throws Exception {
        ProjectSalesActivity tab = salesTab(SALE);
        // Default order of the agent's four customers.
        assertEquals(List.of("何佳", "王小明", "郑凯", "吴芳"), names(tab));
        // Tab 0 filters by level, tab 1 by status, tab 2 by project and tab 3 by time; filters
        // combine until each is set back to 全部.
        pick(tab, 0, "紧急（A）");
        assertEquals(List.of("王小明"), names(tab));
        pick(tab, 1, "终止");
        assertEquals(5, tab.switcher.getDisplayedChild());
        // With the status filter still in force, clearing the level leaves a single customer.
        pick(tab, 0, "全部");
        assertEquals(List.of("吴芳"), names(tab));
        pick(tab, 1, "全部");
        pick(tab, 2, "云溪台");
        assertEquals(List.of("何佳"), names(tab));
        pick(tab, 2, "全部");
        pick(tab, 3, "3天内");
        assertEquals(List.of("何佳", "王小明"), names(tab));

        pick(tab, 3, "自定义");
        // The first custom pick opens the date picker with no startDate extra, since no range is
        // in force yet.
        CalanderPickerActivity picker = open(CalanderPickerActivity.class);
        assertFalse(picker.getIntent().hasExtra("startDate"));
        // A range 15 to 10 days back, which only one customer's time falls into.
        Date from = new Date(System.currentTimeMillis() - 15 * DAY);
        Date to = new Date(System.currentTimeMillis() - 10 * DAY);
        set(picker.findViewById(R.id.start_date_picker), from.getTime());
        set(picker.findViewById(R.id.end_date_picker), to.getTime());
        click(picker, R.id.date_confirm_btn);
        // The picker finishes with the chosen dates and the tab reloads with them.
        returnResult(picker, tab);
        waitLoaded(tab);
        assertEquals(List.of("郑凯"), names(tab));
        // a range in force is handed to the picker again
        pick(tab, 3, ProjectSalesActivity.dateToString(from) + " — " + ProjectSalesActivity.dateToString(to));
        // started() consumes the intent without starting the picker, leaving only the extra to
        // check.
        assertNotNull(started(CalanderPickerActivity.class).getStringExtra("endDate"));

        pick(tab, 3, "重置所有筛选条件");
        // Resetting every filter brings back all four customers.
        assertEquals(4, names(tab).size());
    }

    // ---------------------------------------------------------------- 3. search

    private static ChooseHouseActivity openSearch(ProjectSalesActivity tab) {
        // The top bar tool button opens the project search, whose list arrives asynchronously.
        click(tab, R.id.topbar_tools);
        ChooseHouseActivity search = open(ChooseHouseActivity.class);
        ListView houses = search.findViewById(R.id.search_house_lv);
        // The adapter is set only once the project list has loaded.
        waitFor(() -> houses.getAdapter() != null);
        return search;
    }

    @Test
    public void searchByKeywordOrUnfollowedShortcutReloadsWithASummary() throws Exception {
        ProjectSalesActivity tab = salesTab(SALE);
        ChooseHouseActivity search = openSearch(tab);
        ListView houses = search.findViewById(R.id.search_house_lv);
        View p1 = houses.getAdapter().getView(0, null, houses);
        assertEquals("幸福里花园", ((TextView) p1.findViewById(R.id.search_house_name_tv)).getText().toString());
        assertEquals("累计3批用户", ((TextView) p1.findViewById(R.id.search_house_details_tv)).getText().toString());
        assertEquals("未跟进1批", ((TextView) p1.findViewById(R.id.noAllotCount_tv)).getText().toString());
        // Searching by keyword finishes the search screen with a result that the tab reloads from.
        type(search, R.id.edit_keyword, "王小明");
        click(search, R.id.btn_search);
        returnResult(search, tab);
        waitLoaded(tab);
        assertEquals(List.of("王小明"), names(tab));
        // A keyword search shows the summary bar with the total and the keyword.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.search_option).getVisibility());
        assertEquals("共1批", text(tab, R.id.search_total));
        assertEquals("王小明", text(tab, R.id.search_keyword));

        search = openSearch(tab);
        houses = search.findViewById(R.id.search_house_lv);
        // The keyword field is cleared before the project's unfollowed count is tapped.
        type(search, R.id.edit_keyword, "");
        houses.getAdapter().getView(0, null, houses).findViewById(R.id.noAllotCount_tv).performClick();
        returnResult(search, tab);
        waitLoaded(tab);
        assertEquals(List.of("吴芳"), names(tab));
        // For the shortcut, the summary shows the project name and the unfollowed marker instead
        // of a keyword.
        assertEquals("幸福里花园  未跟进", text(tab, R.id.search_keyword));
    }

    // ---------------------------------------------------------------- 4. call

    @Test
    public void callingACustomerDialsItsNumberAndAsksForThePermissionUntilGranted() throws Exception {
        ProjectSalesActivity tab = salesTab(SALE);
        View phone = row(tab, rowOf(tab, "王小明")).findViewById(R.id.cus_phone_btn);
        // The phone button opens a popup titled with the customer's name and showing the number.
        phone.performClick();
        View pop = popup().getContentView();
        assertEquals("联系客户：王小明", ((TextView) pop.findViewById(R.id.call_title)).getText().toString());
        assertEquals("13912345678", ((TextView) pop.findViewById(R.id.call_content)).getText().toString());
        pop.findViewById(R.id.call_submit).performClick();
        // Denying the prompt leaves no ACTION_CALL among the started intents.
        answerCallPermission(tab, PackageManager.PERMISSION_DENIED);
        assertNull(dialled(tab));
        // While the permission is still missing, the next tap asks again.
        phone.performClick();
        popup().getContentView().findViewById(R.id.call_submit).performClick();
        answerCallPermission(tab, PackageManager.PERMISSION_GRANTED);
        assertEquals("tel:13912345678", dialled(tab).getDataString());

        // Once the permission is granted, the call starts with no prompt in between.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(tab, rowOf(tab, "郑凯")).findViewById(R.id.cus_phone_btn).performClick();
        popup().getContentView().findViewById(R.id.call_submit).performClick();
        assertEquals("tel:13500003333", dialled(tab).getDataString());
    }

    // ---------------------------------------------------------------- 5. customer detail

    @Test
    public void customerDetailShowsFollowsContactsReminderAndLabelsAndReportsBack() throws Exception {
        ProjectSalesActivity tab = salesTab(SALE);
        HouseSalersFollowActivity detail = openDetail(tab, "王小明");
        assertEquals("13912345678", text(detail, R.id.cus_phone_tv));
        assertEquals("已上门", text(detail, R.id.status_tv));
        assertEquals("A", text(detail, R.id.level_tv));
        assertEquals("李娜", text(detail, R.id.saler_man_tv));
        assertEquals("黄经纪 13811112222", text(detail, R.id.cus_from_name_tv));
        // Labels are shown joined by the 、 separator.
        assertEquals("自住、学区、广东广州天河", text(detail, R.id.labels_tv));

        ListView follows = detail.findViewById(R.id.customer_follow_list);
        View newest = follows.getAdapter().getView(0, null, follows);
        assertEquals("李娜:客户已到访，对三房感兴趣", ((TextView) newest.findViewById(R.id.follow_man_tv)).getText().toString());
        // The follow row is tapped twice, and the latest dialog then holds the full follow text.
        follows.performItemClick(newest, 0, 0);
        follows.performItemClick(newest, 0, 0);
        assertEquals("李娜:客户已到访，对三房感兴趣",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString());
        // A follow photo opens the preview with that follow's image paths and the delete button
        // hidden.
        newest.findViewById(R.id.photo_img1).performClick();
        PicturePreviewActivity preview = open(PicturePreviewActivity.class);
        assertEquals(List.of("/upload/follow/F2_1.png"), preview.getIntent().getStringArrayListExtra("List"));
        assertEquals(View.GONE, preview.findViewById(R.id.picture_delete_btn).getVisibility());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.phone_imgbtn);
        popup().getContentView().findViewById(R.id.call_submit).performClick();
        assertEquals("tel:13912345678", dialled(detail).getDataString());
        // The SMS button has no id in reach, so it is found by its text.
        byText(detail, "短信").performClick();
        Intent sms = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());

        // The toggle writes the reminder flag to the customer's server row before the toast
        // appears.
        click(detail, R.id.remind_toggle_btn);
        waitForToast("提醒设置成功");
        assertTrue(customer("A1001").get("isRemindTime").getAsBoolean());
        click(detail, R.id.remind_time_ly);
        View remind = popup().getContentView();
        ((DatePicker) remind.findViewById(R.id.remind_date_picker)).updateDate(2030, 4, 6);
        ((TimePicker) remind.findViewById(R.id.remind_time_picker)).setCurrentHour(15);
        ((TimePicker) remind.findViewById(R.id.remind_time_picker)).setCurrentMinute(30);
        // DatePicker months are zero-based, so month 4 with day 6 becomes "2030-05-06", and the
        // hour and minute give "15:30".
        remind.findViewById(R.id.remind_ok_btn).performClick();
        // The reminder reaches the server asynchronously, so the test waits for the stored value.
        waitFor(() -> "2030-05-06 15:30".equals(customer("A1001").get("remindTime").getAsString()));

        // a customer whose only record is the seller's assignment
        HouseSalersFollowActivity assigned = openDetail(tab, "何佳");
        ((View) assigned.findViewById(R.id.labels_tv).getParent().getParent()).performClick();
        // The labels row (the grandparent of labels_tv) opens the label picker with type 1.
        SelectCustomerLabelsActivity labels = open(SelectCustomerLabelsActivity.class);
        assertEquals(1, labels.getIntent().getIntExtra("type", 0));
        ViewGroup rows = labels.findViewById(R.id.linearLayout);
        // Label rows arrive asynchronously, and three are expected before tapping.
        waitFor(() -> rows.getChildCount() == 3);
        // The second row is tapped first so its options are shown, then one option is chosen and
        // saved.
        rows.getChildAt(1).performClick();
        byText(rows.getChildAt(1), "交通").performClick();
        byText(labels, "保存").performClick();
        waitForToast("保存成功");
        returnResult(labels, assigned);
        // After the result returns, the detail reloads its labels and the new one appears.
        waitFor(() -> text(assigned, R.id.labels_tv).contains("交通"));

        click(assigned, R.id.topbar_goback_btn);
        // Going back sets result code 102 with the customer's houseId, which the tab uses to
        // update that row.
        assertEquals(102, Shadows.shadowOf(assigned).getResultCode());
        assertEquals("A1007", Shadows.shadowOf(assigned).getResultIntent().getStringExtra("houseId"));
        returnResult(assigned, tab);
        // The row is fetched again, and its remark now carries the seller assignment text.
        assertEquals("分配售楼员李娜", ((TextView) row(tab, rowOf(tab, "何佳")).findViewById(R.id.cus_remark)).getText().toString());
    }

    @Test
    public void contactButtonsTappedBeforeTheDetailArrivesOpenNothing() throws Exception {
        ProjectSalesActivity tab = salesTab(SALE);
        row(tab, rowOf(tab, "王小明")).findViewById(R.id.item_ly).performClick();
        final HouseSalersFollowActivity detail;
        // While this block holds the StandInServer class lock, the phone tap lands on a detail
        // that has no data yet.
        synchronized (StandInServer.class) { // the stand-in answers the detail only after the tap
            detail = open(HouseSalersFollowActivity.class);
            click(detail, R.id.phone_imgbtn);
        }
        // No popup shows, so a tap made before the data arrives does nothing, while the same tap
        // once the name has loaded opens the call popup.
        assertNull(popup());
        waitFor(() -> text(detail, R.id.cus_name_tv).equals("王小明"));
        click(detail, R.id.phone_imgbtn);
        assertEquals("联系客户：王小明", ((TextView) popup().getContentView().findViewById(R.id.call_title)).getText().toString());
    }

    @Test
    public void theFollowDetailShowsASalesCustomerFromTheSalesDetail() throws Exception {
        storeAgent(SALE);
        // With roletype HouseSale, this follow detail loads the sales customer named by houseId.
        HouseCustomerFollowActivity detail = start(HouseCustomerFollowActivity.class, new Intent()
                .putExtra("houseId", "A1005").putExtra("roletype", "HouseSale"));
        waitFor(() -> "郑凯".equals(text(detail, R.id.cus_name_tv)));
        assertEquals("13500003333", text(detail, R.id.cus_phone_tv));
    }

    // ---------------------------------------------------------------- 6. follow-up

    @Test
    public void followUpWithATemplateIsStoredShownInTheDetailAndUpdatesTheRow() throws Exception {
        ProjectSalesActivity tab = salesTab(SALE);
        HouseSalersFollowActivity detail = openDetail(tab, "王小明");
        HouseSalerResultActivity write = openFollowUp(detail, R.id.house_tv);
        // Opening through house_tv preselects the home-visit follow type.
        assertTrue(((RadioButton) write.findViewById(R.id.follow_type_home)).isChecked());
        click(write, R.id.submit_btn);
        // An empty note only raises the toast and submits nothing.
        waitForToast("跟进备注不能为空");
        type(write, R.id.customerFollow_tv, "带客户看了样板间");
        // The counter shows the note's length against a 200 limit: eight characters give 8/200.
        assertEquals("8/200", text(write, R.id.count_tv));

        byText(write, "选择模板").performClick();
        TemplateActivity templates = open(TemplateActivity.class);
        ListView list = templates.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Choosing the first template appends its text after a newline to what was typed, giving
        // the note below.
        list.performItemClick(null, 0, 0);
        returnResult(templates, write);
        String note = "带客户看了样板间\n客户已到访，意向较强，约定再次看房";
        assertEquals(note, text(write, R.id.customerFollow_tv));
        click(write, R.id.level_normal);
        click(write, R.id.submit_btn);
        waitForToast("操作成功");
        // Submitting with level_normal stores level "c" on the customer.
        assertEquals("c", customer("A1001").get("level").getAsString());

        returnResult(write, detail);
        ListView follows = detail.findViewById(R.id.customer_follow_list);
        // The two existing follows plus the new one make three, with the new one first.
        waitFor(() -> follows.getAdapter().getCount() == 3);
        assertEquals("李娜:" + note, ((TextView) follows.getAdapter().getView(0, null, follows)
                .findViewById(R.id.follow_man_tv)).getText().toString());
        click(detail, R.id.topbar_goback_btn);
        returnResult(detail, tab);
        // Back on the tab, the fresh row carries the new note as its remark, and the item has its
        // seller name filled.
        assertEquals(note, ((TextView) row(tab, rowOf(tab, "王小明")).findViewById(R.id.cus_remark)).getText().toString());
        assertEquals("安家地产", ((HouseSalerEntity) tab.getmAdapter().getItem(rowOf(tab, "王小明"))).sellerName);
    }

    @Test
    public void followUpLeadsToMissingGuideLabelsAndAsksToConfirmAFee() throws Exception {
        ProjectSalesActivity tab = salesTab(SALE);
        HouseSalersFollowActivity detail = openDetail(tab, "郑凯");
        HouseSalerResultActivity write = openFollowUp(detail, R.id.phone_tv);
        type(write, R.id.customerFollow_tv, "客户想了解学区");
        click(write, R.id.submit_btn);
        // For this customer, submitting starts the guide-label screen with type 1, and the follow
        // is stored anyway, giving A1005 two follows.
        Intent lead = started(LeadToSelectCustomerLabelsActivity.class);
        assertEquals(1, lead.getIntExtra("type", 0));
        assertEquals(2, follows("A1005"));

        detail = openDetail(tab, "何佳");
        write = openFollowUp(detail, R.id.phone_tv);
        type(write, R.id.customerFollow_tv, "电话确认到访时间");
        click(write, R.id.submit_btn);
        // For this customer a fee confirmation comes before the follow is stored.
        SalerFeebbackComfirmActivity fee = open(SalerFeebbackComfirmActivity.class);
        assertEquals("本次跟进需支付信息费200元，确认后提交", text(fee, R.id.fee_content_tv));
        click(fee, R.id.fee_cancel_btn);
        returnResult(fee, write);
        // Cancelling the fee leaves the follow count unchanged at one.
        assertEquals(1, follows("A1007"));

        click(write, R.id.submit_btn);
        fee = open(SalerFeebbackComfirmActivity.class);
        // Confirming the fee lets the same submit go through, taking A1007 to two follows.
        click(fee, R.id.fee_confirm_btn);
        returnResult(fee, write);
        waitForToast("操作成功");
        assertEquals(2, follows("A1007"));
    }
}
