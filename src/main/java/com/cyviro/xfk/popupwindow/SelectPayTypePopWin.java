/*
 * Shows the given strings as a plain full-width list; a tap closes the popup and hands the tapped
 * text and its index to the caller's SelCallBack, while an outside touch closes it with no
 * callback.
 */
package com.cyviro.xfk.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyviro.xfk.activity.R;

import java.util.List;

/**
 * 单选列表弹窗（付款方式、搜索到的经纪人）：点一项即关闭并回调该项的文字和位置。
 */
public class SelectPayTypePopWin extends PopupWindow {

    public interface SelCallBack {
        void enter(String content, int index);
    }

    public SelectPayTypePopWin(Context context, final List<String> data, final SelCallBack callBack) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_select_pay_type, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Older Android versions close a PopupWindow on an outside touch only when it has a
        // background, hence this transparent one.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        ListView listView = (ListView) getContentView().findViewById(R.id.pay_type_list);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the callback runs, so the caller reacts with it
                // already gone.
                dismiss();
                callBack.enter(data.get(position), position);
            }
        });
    }
}
