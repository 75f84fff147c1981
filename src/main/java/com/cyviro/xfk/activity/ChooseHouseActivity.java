/*
 * Shows a list of projects loaded from one of several server lists, and returns the user's pick to
 * the caller with result code 210, along with the search keyword and filter flags. onCreate reads
 * the intent's extras to decide which list to request. The answer arrives in callbackSuccess,
 * which fills houseList, turns it into row maps through getData and binds them with
 * SearchHouseAdapter. Row taps, the search button, the "my follow" toggle, doAllot and doNoFiling
 * all end in doSearch. doSearch packs the shared fields selectedId, houseName, keyword and the no*
 * flags into the result and finishes. selectedIdPos holds the highlighted row: 100 means nothing
 * is selected, and 200 means a project was picked from a count view rather than from a row.
 */
package com.cyviro.xfk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.MyBaseAdapter;
import com.cyviro.xfk.entity.HouseEntity;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择楼盘页
 */

public class ChooseHouseActivity extends BaseQueryActivity implements AdapterView.OnItemClickListener{
	private ListView mListView;

	private List<HouseEntity> houseList = null;
	private SearchHouseAdapter mAdapter;

	private String selectedId = "";
	/**
	 * 100 is the "nothing selected" value that doSearch checks before clearing selectedId and
	 * houseName. getData replaces it with a row index when a loaded project's id matches
	 * selectedId.
	 */
	private int selectedIdPos = 100;
	private String houseName = "";

	private String keyword = "";
	private String userType = ""; // 用户类型
	private String noFiling = "";
	private String noAllot = "";
	private String noFollow = "";

	private boolean isLeader = false;
	private int isSelMyFollow = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_house);

		// These reads need the launching intent to carry extras. userType must be non-null,
		// because it is compared with equals here and again in getData and getView.
		selectedId = getIntent().getExtras().getString("selectedId");
		keyword = getIntent().getExtras().getString("keyword");
		userType = getIntent().getExtras().getString("userType");	
		
		// On this path, values 2, 3 and 4 load the living, overseas and other-place lists. Any
		// other value loads nothing, and isLeader and the follow filter keep their defaults.
		if (getIntent().hasExtra("listPosition")) {
			final int listPosition = getIntent().getExtras().getInt("listPosition");

			if (listPosition == 2){
				loadLivingData();
			}

			if (listPosition == 3){
				loadOverseaData();
			}

			if (listPosition == 4){
				loadOtherPlaceData();
			}
		} else {
			// Only the presence of the isLeader extra counts; its value is never read.
			if (getIntent().hasExtra("isLeader")) {
				isLeader = true;
			}

			if(userType.equals("projectSaleser")) {
				//只有团队长或xmzy角色才显示"我的跟进"筛选
				boolean isTeamLeader = GlobalApplication.sharePreferenceUtil.hasAgentRole("teamLeader"); //判断用户权限是否有团队长
				boolean isProjectZhuli = GlobalApplication.sharePreferenceUtil.hasAgentRole("xmzy"); //判断用户是否有xmzy角色

				// The "my follow" section appears only for these two roles. The caller's
				// isMyfollow value, 1 or otherwise, decides whether the check image starts shown.
				if(isTeamLeader == true || isProjectZhuli == true) {
					aq.id(R.id.my_follow_ly).visible();

					if(getIntent().hasExtra("isMyfollow")) {
						isSelMyFollow = getIntent().getIntExtra("isMyfollow", 0);
					}

					if(isSelMyFollow == 1) {
						aq.id(R.id.my_follow_cus_img).visible();
					} else {
						aq.id(R.id.my_follow_cus_img).gone();
					}

				} else {
					aq.id(R.id.my_follow_ly).gone();
				}

				loadData();
			} else {
				loadTypeData();
			}
		}

		// mListView is assigned only here, and callbackSuccess dereferences it. The list answer
		// must therefore be handled after onCreate has run this line.
		initView();		
		
		// AQuery wires the search button to doSearch(View) by method name, so renaming that method
		// breaks the button.
		aq.id(R.id.btn_search).clicked(this, "doSearch");
	}

	public void initView() {
		aq.id(R.id.topbar_title).text("项目楼盘");
		aq.id(R.id.topbar_tools).gone();
		mListView = aq.id(R.id.search_house_lv).getListView();

		// Prefills the box with the caller's keyword and puts the cursor at its end. For "abc",
		// the selection goes to index 3.
		if (!StringUtil.empty(keyword)) {
			EditText editTxt = aq.id(R.id.edit_keyword).getEditText();
			editTxt.setText(keyword);
			editTxt.setSelection(keyword.length());
		}
		
	}

	/**
	 * Turning the filter on applies it at once and closes the screen. Turning it off only hides
	 * the check image; the new value is returned by the next doSearch.
	 */
	public void SelMyFollowCustomer(View v) {
		if(isSelMyFollow == 0) {
			isSelMyFollow = 1;
			aq.id(R.id.my_follow_cus_img).visible();
			doSearch(v);
		} else {
			isSelMyFollow = 0;
			aq.id(R.id.my_follow_cus_img).gone();
		}
	}


	/**
	 * The keyword is read again from the edit box on every call, so typed text is returned even
	 * when a row tap triggered the search.
	 */
	public void doSearch(View v) {
		keyword = aq.id(R.id.edit_keyword).getText().toString();

		// Only the 100 value clears the project. A row index or 200 keeps selectedId and houseName
		// in the result.
		if (selectedIdPos == 100){
			selectedId = "";
			houseName = "";
		}

		Intent intent = new Intent();
		intent.putExtra("selectedId", selectedId);
		intent.putExtra("houseName", houseName);
		intent.putExtra("keyword", keyword);		
		intent.putExtra("noFiling", noFiling);
		intent.putExtra("noAllot", noAllot);
		intent.putExtra("noFllow", noFollow);
		intent.putExtra("isMyfollow", isSelMyFollow);

		// 210 is the result code the caller receives with these extras.
		setResult(210, intent);
        finish();        		
	}
	
	
	
	private void loadData() {

		if (isLeader){
			ajax(Define.URL_LEADER_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);
		}else{
			ajax(Define.URL_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, true);
		}

	}

	private void loadTypeData() {
		ajax(Define.URL_SALES_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, true);
	}

	private void loadLivingData() {
		ajax(Define.URL_LEADER_LIVING_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, true);
	}

	private void loadOverseaData() {
		ajax(Define.URL_LEADER_OVERSEA_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, true);
	}

	private void loadOtherPlaceData() {
		ajax(Define.URL_LEADER_OTHER_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, true);
	}


	@Override
	protected void callbackSuccess(String url, String jsonStr) {
		// All three branches do the same work. houseList must be assigned before getData runs and
		// before any getView call, since both index into it by position.
		if (url.startsWith(Define.URL_HOUSE_LIST)) {
			houseList = (List<HouseEntity>) JSONHelper.parseCollection(jsonStr, ArrayList.class,
					HouseEntity.class);
			mAdapter = new SearchHouseAdapter(ChooseHouseActivity.this, getData(), R.layout.choose_house_item,
					new String[] { "name", "detail", "count", "noAllot"},
					new int[] { R.id.search_house_name_tv, R.id.search_house_details_tv, R.id.search_house_count_tv, R.id.noAllotCount_tv});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}else if (url.startsWith(Define.URL_LEADER_HOUSE_LIST)){
			houseList = (List<HouseEntity>) JSONHelper.parseCollection(jsonStr, ArrayList.class,
					HouseEntity.class);
			mAdapter = new SearchHouseAdapter(ChooseHouseActivity.this, getData(), R.layout.choose_house_item,
					new String[] { "name", "detail", "count", "noAllot"},
					new int[] { R.id.search_house_name_tv, R.id.search_house_details_tv, R.id.search_house_count_tv, R.id.noAllotCount_tv});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}else if (url.startsWith(Define.URL_SALES_HOUSE_LIST)||
				url.startsWith(Define.URL_LEADER_OVERSEA_HOUSE_LIST)||
				url.startsWith(Define.URL_LEADER_LIVING_HOUSE_LIST)||
				url.startsWith(Define.URL_LEADER_OTHER_HOUSE_LIST)) {
			houseList = (List<HouseEntity>) JSONHelper.parseCollection(jsonStr, ArrayList.class,
					HouseEntity.class);
			mAdapter = new SearchHouseAdapter(ChooseHouseActivity.this, getData(), R.layout.choose_house_item,
					new String[] { "name", "detail", "count", "noAllot"},
					new int[] { R.id.search_house_name_tv, R.id.search_house_details_tv, R.id.search_house_count_tv, R.id.noAllotCount_tv});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}	

	
	
	/**
	 * Builds one map per project, keyed by the names the adapter's from-array expects. Example:
	 * noFilingCount 3 and noAllotCount 5 give "未报备3批" and "未分配5批" for projectSaleser, or "未报备3批"
	 * and "未跟进3批" for other users. It also sets selectedIdPos and houseName when a projectId
	 * equals selectedId, so projectId must be non-null.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int size = houseList.size();
		for (int i = 0; i < size; i++) {
			HouseEntity dataObj = houseList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", dataObj.projectName);
			map.put("detail", "累计"+dataObj.allCount+"批用户");
			map.put("count", "未报备"+dataObj.noFilingCount+"批");

			//业务员角色
			if(userType.equals("projectSaleser")) {
				map.put("noAllot", "未分配"+dataObj.noAllotCount+"批");
			}

			//案场置业顾问角色
			else {
				map.put("noAllot", "未跟进"+dataObj.noFilingCount+"批");
			}


			list.add(map);

			if (dataObj.projectId.equals(selectedId)){
				selectedIdPos = i;
				houseName = dataObj.projectName;
			}
		}

		return list;
	}


	class SearchHouseAdapter extends MyBaseAdapter {

		public SearchHouseAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Rebinds the check image, the count view's visibility and both tags on every call,
		 * because convertView may be a reused row from another position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			if (position == selectedIdPos){
				view.findViewById(R.id.item_img).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.item_img).setVisibility(View.INVISIBLE);
			}

			if(userType.equals("projectSaleser")) {
				view.findViewById(R.id.search_house_count_tv).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.search_house_count_tv).setVisibility(View.GONE);
			}

			// The tag format "projectId:projectName" is what doAllot and doNoFiling split to learn
			// which project was tapped.
			view.findViewById(R.id.search_house_count_tv).setTag(houseList.get(position).projectId+":"+houseList.get(position).projectName);
			view.findViewById(R.id.noAllotCount_tv).setTag(houseList.get(position).projectId+":"+houseList.get(position).projectName);

			return view;
		}
	}


	/**
	 * Sets noAllot for projectSaleser or noFollow otherwise, clears noFiling, and takes the
	 * project from the tapped view's tag. selectedIdPos 200 stops doSearch from clearing it.
	 * split(":") keeps only the first two parts, so the tag "12:A:B" gives id 12 and name A.
	 */
	public void doAllot(View v) {

		if(userType.equals("projectSaleser")) {
			noAllot = "1";
			noFollow = "";
		} else {
			noFollow = "1";
			noAllot = "";
		}

		String tagStr = v.getTag().toString();
		String[] tagArg = tagStr.split(":");
		noFiling = "";
		selectedId = tagArg[0];
		houseName = tagArg[1];

		selectedIdPos = 200;
		doSearch(null);
	}

	/**
	 * Same as doAllot, but asks only for unfiled records: noFiling is "1", and noAllot and
	 * noFollow are cleared.
	 */
	public void doNoFiling(View v) {
		String tagStr = v.getTag().toString();
		String[] tagArg = tagStr.split(":");
		noFiling = "1";
		selectedId = tagArg[0];
		houseName = tagArg[1];
		selectedIdPos = 200;
		noFollow = "";
		noAllot = "";
		doSearch(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the highlighted row deselects it and leaves the screen open. Tapping any other
		// row selects it and returns at once.
		if (selectedIdPos == position){
			selectedIdPos = 100;
			selectedId = "";
			houseName = "";
			mAdapter.notifyDataSetChanged();
		} else {
			selectedIdPos = position;
			selectedId = houseList.get(position).projectId;
			houseName = houseList.get(position).projectName;
			mAdapter.notifyDataSetChanged();
			doSearch(null);
		}

	}
}
