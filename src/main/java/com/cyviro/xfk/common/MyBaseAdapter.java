package com.cyviro.xfk.common;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器的基类：按 from 的键把每条 Map 的值绑定到 to 的视图，子类可覆盖 getView 调整行。
 */
public class MyBaseAdapter extends SimpleAdapter {

	public MyBaseAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
						 String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
