/*
 * Lists follow-up templates so an agent can pick one, or, with roleType 3, edit, reorder and
 * delete their own. Roles 1 and 2 load private and public templates in one request and show the
 * private ones first; a tap returns the chosen entity with result 200. Role 3 loads only private
 * templates and enables drag sorting; a tap opens TemplateAddActivity for editing, and delete mode
 * collects ids for a batch delete. Replies come back through callbackSuccess, dispatched by URL
 * prefix, and follow-up work runs through mHandler's numbered messages, with data and the adapter
 * kept in the same row order.
 */
package com.cyviro.xfk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.entity.TemplateEntity;
import com.cyviro.xfk.util.JSONHelper;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TemplateActivity extends BaseQueryActivity implements AdapterView.OnItemClickListener {

    private DragSortListView tempListView;

    private TempAdapter<String> adapter;

    /**
     * Row entities in the same order as the adapter's strings; onItemClick, getView and the drop
     * listener all index it by the list position.
     */
    private List<TemplateEntity> data = null;

    /**
     * Set only by the combined roles 1/2 response; getView treats the first privateTemp.size()
     * rows as private.
     */
    private List<TemplateEntity> privateTemp = null;

    private List<TemplateEntity> publicTemp = null;

    /**
     * 是否编辑模式
     */
    private boolean isEditMode = false;

    /**
     * 角色类型
     */
    private String roleType;

    /**
     * 删除状态
     */
    private boolean isDeleteMode = false;

    /**
     * 拖动item的flag
     */
    private boolean isDrag = false;

    /**
     * 选择项（模板id）
     */
    private List<String> selectedIds = new ArrayList<String>();

    /**
     * Message code that reloads the private template list.
     */
    private static final int REFRESH_DATA = 1;

    /**
     * Edited entity waiting for getData to apply it; cleared once it has replaced a row.
     */
    private TemplateEntity updateEntity = null;

    private RelativeLayout netFailRl;

    /**
     * Id returned with an edit, written by getData onto the row that matches updateEntity.
     */
    private String newId;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baobei_template);
        // getExtras() is read without a null check, so the caller must always pass roleType.
        roleType = this.getIntent().getExtras().getString("roleType");
        initView();
        checkRoleType();
    }

    @Override
    public void onRestart(){
        // Keeps the soft keyboard hidden when returning from the add/edit screen.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onRestart();
    }

    private void initView(){
        aq.id(R.id.topbar_title).text("跟进模板");
        tempListView = (DragSortListView)aq.id(android.R.id.list).getView();
        netFailRl = (RelativeLayout) findViewById(R.id.net_fail_rl);
    }

    private void checkRoleType() {
        // Roles 1 and 2 get the read-only combined list, and role 3 gets the editable private
        // list; any other roleType loads nothing.
        if("1".equals(roleType) || "2".equals(roleType)){
            loadData();
            // Marks that a later add must reload through checkRoleType rather than the
            // private-only reload.
            fromCustomerWrite = true;
        } else if("3".equals(roleType)){
            isEditMode = true;
            aq.id(R.id.group_ll).visible();
            aq.id(R.id.topbar_tools).visible();
            aq.id(R.id.topbar_tools).image(R.drawable.delete2);
            // The toolbar icon toggles delete mode by calling deleteItem by name.
            aq.id(R.id.topbar_tools).clicked(this, "deleteItem");
            loadPrivateData();
        }
    }

    private void loadData()
    {
        String url = Define.URL_BAOBEI_TEMPLATE
                + "?token=" + GlobalApplication.CURRENT_USER.agentToken
                + "&followTemplateType=" + roleType;
        this.ajax(url, null, true);
    }

    private void loadPrivateData()
    {
        String url = Define.URL_PRIVATE_TEMPLATE
                + "?token=" + GlobalApplication.CURRENT_USER.agentToken;

        this.ajax(url, null, true);
    }

    @Override
    protected void callbackSuccess(String url, String result)
    {
        // Private entries are appended before public ones, which the getView split depends on: 2
        // private plus 3 public gives private rows 0–1 and public rows 2–4.
        if(url.startsWith(Define.URL_BAOBEI_TEMPLATE)){
            // Removing all children of netFailRl drops any failure view added by operateNetFail.
            netFailRl.removeAllViews();
            try {
                JSONObject json = new JSONObject(result);
                privateTemp = (List) JSONHelper.parseCollection(json.getString("mySelfFollowTemplateList"),
                        ArrayList.class, TemplateEntity.class);
                publicTemp = (List) JSONHelper.parseCollection(json.getString("publicFollowTemplateList"),
                        ArrayList.class, TemplateEntity.class);
                data = new ArrayList<TemplateEntity>();
                data.addAll(privateTemp);
                data.addAll(publicTemp);
                initViewText(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(url.startsWith(Define.URL_PRIVATE_TEMPLATE)){
            netFailRl.removeAllViews();
            data = (List) JSONHelper.parseCollection(result, ArrayList.class, TemplateEntity.class);
            initViewText(true);
        } else if(url.startsWith(Define.URL_TEMPLATE_DELETE)){
            GlobalApplication.showToast("删除成功");
            // After a delete, initAll leaves delete mode and reloads the private list.
            initAll();
            isDeleting = false;
        } else if(url.startsWith(Define.URL_TEMPLATE_SORT)){
            // The sort acknowledgement clears the pending order and isDrag, which re-enables the
            // add and delete actions.
            newIdOrder.clear();
            isDrag = false;
        }
    }

    private void operateNetFail() {
        // The failure view is added only when no view with id loadFailRl is found, so repeated
        // errors don't stack copies.
        if (aq.id(R.id.loadFailRl).getView() == null){
            aq.id(R.id.topbar_tools).gone();
            aq.id(R.id.group_ll).gone();
            View loadFailEmptyView = LayoutInflater.from(this)
                    .inflate(R.layout.load_fail_empty, null);
            loadFailEmptyView
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT));
            netFailRl.addView(loadFailEmptyView, 0);
            loadFailEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the failure view retries through message 4, which reruns
                    // checkRoleType.
                    mHandler.sendEmptyMessage(4);
                }
            });
        }
    }

    @Override
    protected void callbackNetworkError(String url){
        operateNetFail();
        super.callbackNetworkError(url);
    }

    private void initViewText(boolean flag) {
        // The adapter is rebuilt from getData on every call; flag enables dragging and is true
        // only for the private list.
        adapter = new TempAdapter<String>(this,
                R.layout.baobei_template_item, R.id.temp_content, getData());
        tempListView.setAdapter(adapter);
        tempListView.setDropListener(onDrop);
        tempListView.setDragScrollProfile(ssProfile);
        MyDSController mc = new MyDSController(tempListView);
        mc.setDragHandleId(R.id.drag_ll);
        // Dragging starts only from a long press on the drag_ll handle.
        mc.setDragInitMode(DragSortController.ON_LONG_PRESS);
        tempListView.setFloatViewManager(mc);
        tempListView.setOnTouchListener(mc);
        tempListView.setDragEnabled(flag);
        tempListView.setOnItemClickListener(this);//选择模板列表点击事件
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        public void drop(int from, int to)
        {
            // isDrag is set even for a drop in place, before the early return.
            isDrag = true;

            if (from == to)
            {
                return;
            }
            // The row text is captured before data is reordered, so the adapter moves the same
            // row.
            String item = adapter.getItem(from);

            // Example: moving from 0 to 2 on rows [A,B,C] gives [B,C,A] in both data and the
            // adapter, keeping positions aligned for onItemClick and getView.
            TemplateEntity tmpEntity = data.get(from);
            data.remove(from);
            data.add(to, tmpEntity);
            adapter.notifyDataSetChanged();
            adapter.remove(item);
            adapter.insert(item, to);
            // sortList sends the ids in data's new order.
            newIdOrder.clear();
            for (TemplateEntity entity : data) {
                newIdOrder.add(entity.followTemplateId);
            }
            // Message 3 sends the new order to the server through sortList.
            mHandler.sendEmptyMessage(3);
        }
    };

    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t)
        {
            // Above w = 0.8 the speed jumps to the row count times 1000 (20 rows gives 20000);
            // below it, the speed is 10 times w (0.5 gives 5).
            if (w > 0.8f)
            {
                return ((float) adapter.getCount()) / 0.001f;
            }
            return 10.0f * w;
        }
    };

    private List<String> getData()
    {
        List<String> tmp = new ArrayList<String>();
        for (TemplateEntity entity : data)
        {
            // Applies a pending edit: the first row whose id matches gets newId and the new text,
            // and updateEntity is cleared so later rows are left alone.
            if (updateEntity != null)
            {
                if (entity.followTemplateId.equals(updateEntity.followTemplateId))
                {
                    entity.followTemplateId = newId;
                    entity.followTemplate = updateEntity.followTemplate;
                    updateEntity = null;
                }
            }
            tmp.add(entity.followTemplate);
        }
        return tmp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In delete mode a tap toggles that template's id, and the submit button looks enabled
        // only while at least one id is selected.
        if(isDeleteMode){
            String followTemplateId = data.get(position).followTemplateId;
            if(this.selectedIds.contains(followTemplateId)){
                this.selectedIds.remove(this.selectedIds.indexOf(followTemplateId));
            } else {
                this.selectedIds.add(followTemplateId);
            }
            if(this.selectedIds.size() > 0){
                aq.id(R.id.btn_submit).background(R.drawable.btn_square_submit);
            } else{
                aq.id(R.id.btn_submit).background(R.drawable.btn_square_disable);
            }
            adapter.notifyDataSetChanged();
        } else{
            TemplateEntity template = data.get(position);
            if(isEditMode) {
                Intent intentAd = new Intent(this, TemplateAddActivity.class);
                intentAd.putExtra("entity", template);
                intentAd.putExtra("isAdd", false);
                // Request 400; onActivityResult acts only on result 400 with data.
                this.startActivityForResult(intentAd, 400);
            } else {
                Intent intent = new Intent();
                intent.putExtra("entity",template);
                // Returns the picked template to the caller with result 200 and closes the list.
                setResult(200, intent);
                finish();
            }
        }
    }

    public void AddTemplate(View v){
        // Ignored while a drag or its sort request is still pending.
        if(isDrag)
            return;
        if(this.isDeleteMode) {
            // With nothing selected nothing happens, which also keeps doDeleteData from cutting
            // the trailing comma off an empty string.
            if(this.selectedIds.size() == 0)
                return;
            this.doDeleteData(this.selectedIds);
        }
        else {
            try{
                Intent intentAd = new Intent(this, TemplateAddActivity.class);
                intentAd.putExtra("isAdd", true);
                this.startActivityForResult(intentAd, 400);
            }catch (Exception ex){}
        }
    }

    boolean fromCustomerWrite = false;
    private void doDeleteData(List<String> ids){
        // Joins ids with commas and drops the last one: ["7","9"] becomes "7,9," and then "7,9".
        StringBuffer sb = new StringBuffer();
        int total = ids.size();
        for(int i=0;i<total;i++){
            sb.append(ids.get(i) + ",");
        }
        String idStr = sb.toString();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", GlobalApplication.CURRENT_USER.agentToken);
        param.put("followTemplateIds", idStr.substring(0, idStr.length() - 1).trim());
        this.ajax(Define.URL_TEMPLATE_DELETE, param, true);
    }

    boolean isDeleting = false;

    private class MyDSController extends DragSortController
    {
        DragSortListView mDslv;

        public MyDSController(DragSortListView dslv)
        {
            super(dslv);
            mDslv = dslv;
        }

        @Override
        public View onCreateFloatView(int position)
        {
            isDrag = true;
            // Builds the floating row from the adapter with no convertView, so it is a new view
            // rather than the visible row.
            View v = adapter.getView(position, null, mDslv);

            v.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.layout_buttom_border_press));
            // 10000 is the top of Drawable's level range.
            v.getBackground().setLevel(10000);

            v.setPadding(14, 15, 14, 15);

            return v;
        }

        @Override
        public void onDestroyFloatView(View floatView)
        {
            // Clears isDrag when the floating row goes away; the sort acknowledgement clears it as
            // well.
            isDrag = false;
        }

        @Override
        public int startDragPosition(MotionEvent ev)
        {
            // A drag starts only when the touch hits the drag handle.
            return super.dragHandleHitPosition(ev);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // isDrag is reset on any return from a child screen.
        isDrag = false;

        if (resultCode == 400 && data != null)
        {
            if (data.getExtras().getBoolean("isAdd"))
            {
                // After an add, roles 1/2 rerun checkRoleType to reload the combined list;
                // otherwise message 1 reloads the private list.
                if(fromCustomerWrite){
                    mHandler.sendEmptyMessage(4);
                }else{
                    mHandler.sendEmptyMessage(REFRESH_DATA);  //刷新私有模板列表
                }
            }
            else
            {
                // After an edit, the entity and newId are kept for getData, and message 5 rebuilds
                // the adapter with dragging enabled, even if no entity came back.
                if (data.hasExtra("entity"))
                {
                    updateEntity = (TemplateEntity) data.getExtras()
                            .getSerializable("entity");
                    newId = data.getExtras().getString("newId");
                }
                // 修改策略模板
                mHandler.sendEmptyMessage(5);
            }
        }
    }

    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            // Codes: 1 reloads private templates, 2 redraws, 3 sends the sort order, 4 reloads by
            // role, 5 rebuilds the adapter.
            switch (msg.what)
            {
                case REFRESH_DATA:
                    // 如果是私有模板应该刷新新的
                    loadPrivateData();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    sortList();    //  排序列表
                    break;
                case 4:
                    checkRoleType();
                    break;
                case 5:
                    initViewText(true);
                    break;
            }
        };
    };

    /**
     * Template ids in their dragged order; filled by the drop listener and cleared when the sort
     * reply arrives.
     */
    private ArrayList<String> newIdOrder = new ArrayList<String>();
    public void sortList(){
        // Uses the same comma joining as doDeleteData, so it needs at least one id; the drop
        // listener fills the list from data before sending message 3.
        StringBuffer sb = new StringBuffer();
        int total = newIdOrder.size();
        for(int i=0;i<total;i++){
            sb.append(newIdOrder.get(i) + ",");
        }
        String idStr = sb.toString();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", GlobalApplication.CURRENT_USER.agentToken);
        param.put("followTemplateIds", idStr.substring(0, idStr.length() - 1).trim());
        this.ajax(Define.URL_TEMPLATE_SORT, param, false);
    }

    public void deleteItem(){
    	// 是不是拖动状态
		if(isDrag){
			// Delete mode can't be toggled while a drag or sort is pending.
			return;
		}
		// The button is drawn disabled first; leaving delete mode redraws it enabled.
		aq.id(R.id.btn_submit).background(R.drawable.btn_square_disable);
        try{
            if(this.isDeleteMode){
                // Leaving delete mode doesn't bring back the toolbar icon; cancel does that before
                // calling here.
                this.isDeleteMode = false;
                this.selectedIds.clear();
                aq.id(R.id.btn_submit).text("添加模板");
                aq.id(R.id.btn_submit).background(R.drawable.btn_square_submit);
            }
            else {
                // Entering delete mode hides the toolbar icon and shows a text button wired to
                // cancel.
                this.isDeleteMode = true;
                aq.id(R.id.btn_submit).text("确认删除");
                aq.id(R.id.btn_submit).background(R.drawable.btn_square_disable);
                aq.id(R.id.topbar_tools).gone();
                aq.id(R.id.topbar_text_btn).visible();
                aq.id(R.id.topbar_text_btn).clicked(TemplateActivity.this,"cancel");
            }
            // Redraws the rows so the selection icons appear or disappear.
            adapter.notifyDataSetChanged();
        }catch (Exception ex){

        }
    }

    public void initAll() {
        this.isDeleteMode = false;
        this.selectedIds.clear();
        // The old rows are cleared before the private list is reloaded.
        this.data.clear();
        aq.id(R.id.btn_submit).text("添加模板");
        aq.id(R.id.btn_submit).background(R.drawable.btn_square_submit);
        aq.id(R.id.topbar_tools).visible();
        aq.id(R.id.topbar_text_btn).gone();
        this.loadPrivateData();
    }

    /**
     * Restores the toolbar, then toggles out of delete mode through deleteItem.
     */
    public void cancel() {
        aq.id(R.id.topbar_tools).visible();
        aq.id(R.id.topbar_text_btn).gone();
        this.deleteItem();
    }

    class TempAdapter<T> extends ArrayAdapter<T>
    {
        public TempAdapter(Context context, int resource, int tempId, List<T> list)
        {
            super(context, resource, tempId, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            AQuery aq = new AQuery(view);

            // In delete mode each row's handle shows whether its trimmed id is selected.
            if(isDeleteMode){
                String followTemplateId = data.get(position).followTemplateId;
                if(selectedIds.contains(followTemplateId.trim())){
                    aq.id(R.id.drag_handle).image(R.drawable.selected);
                } else{
                    aq.id(R.id.drag_handle).image(R.drawable.noselect);
                }
            } else {
                // Role 3 shows only private rows, each with the drag icon.
                if ("3".equals(roleType)) {
                    aq.id(R.id.drag_handle).image(R.drawable.gold_bank_point);
                    aq.id(R.id.public_item).gone();
                    aq.id(R.id.drag_handle).visibility(View.VISIBLE);
                } else{
                    // Positions below privateTemp.size() are private, with the drag icon and 3
                    // lines; the rest are public, with the public label and 5 lines.
                    if (position < privateTemp.size()) {
                        aq.id(R.id.drag_handle).image(R.drawable.gold_bank_point);
                        aq.id(R.id.public_item).gone();
                        aq.id(R.id.drag_handle).visibility(View.VISIBLE);
                        aq.id(R.id.temp_content).getTextView().setMaxLines(3);
                    } else {
                        aq.id(R.id.public_item).visibility(View.VISIBLE);
                        aq.id(R.id.drag_handle).gone();
                        aq.id(R.id.temp_content).getTextView().setMaxLines(5);
                    }
                }
            }

            return view;
        }
    }
}
