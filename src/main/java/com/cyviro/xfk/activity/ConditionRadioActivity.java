/*
 * Shows a single-choice list built from a named config map and returns the tapped row's text and
 * position with result code 2. The rows come from getData in the map's key iteration order. The
 * first check mark comes from the current user's agentSex, and the title is "修改性别" whatever
 * dataType is.
 */
package com.cyviro.xfk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.MyBaseAdapter;
import com.cyviro.xfk.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 条件项选择
 */

public class ConditionRadioActivity extends BaseQueryActivity {
	private static final String TAG = "ConditionRadioActivity";

	private String checkedValue = "";
	private String dataType = "";
	ConditionRadioListAdapter listItemAdapter;
	private int checkPos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition_radio);
		ListView listItemView = findViewById(R.id.condition_radio_list);
		dataType = getIntent().getStringExtra("dataType");
		// agentSex "1" checks row 1, and any other value checks row 0. agentSex must be non-null.
		checkPos = (GlobalApplication.CURRENT_USER.agentSex).equals("1") ? 1 : 0;
		setTitleAndBackButton("修改性别", true);
		listItemAdapter = new ConditionRadioListAdapter(
				ConditionRadioActivity.this,
				getData(dataType),
				R.layout.condition_radio_item,
				new String[] { "ItemText", "ItemValue" },
				new int[] { R.id.conditionRadionItemText, R.id.conditionRadionItemValue });
		listItemView.setAdapter(listItemAdapter);
		// The check mark is moved and refreshed before the result is set and the screen finishes.
		listItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				checkPos = position;
				listItemAdapter.notifyDataSetChanged();

				Intent intent = new Intent();
				intent.putExtra("text", new AQuery(view).id(R.id.conditionRadionItemText).getText().toString());
				// The returned value is the row position as a string, not the row's ItemValue key.
				intent.putExtra("value", ""+position);

				setResult(2, intent);
                finish();
			}
		});

	}

	/**
	 * dataType must name a config map. Each entry becomes a row whose ItemValue is the key and
	 * whose ItemText is the mapped text.
	 */
	private List<HashMap<String, String>> getData(String dataType) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		Map<String, String> oriData = PropertyUtil.getConfigParamMap(dataType);

		Set<String> keys = oriData.keySet();
		for (String key : keys) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("ItemValue", key);
			item.put("ItemText", oriData.get(key));

			list.add(item);
		}

		return list;
	}

	private class ConditionRadioListAdapter extends MyBaseAdapter {
		public ConditionRadioListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
										 String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		/**
		 * Only the checkPos row shows the check image. Because this runs on every bind,
		 * notifyDataSetChanged moves the mark.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			AQuery view_aq = new AQuery(view);
			if (checkPos == position) {
				view_aq.id(R.id.conditionRadionCheckedImg).visible();
			} else {
				view_aq.id(R.id.conditionRadionCheckedImg).gone();
			}
			
			return view;
		}

	}
}
