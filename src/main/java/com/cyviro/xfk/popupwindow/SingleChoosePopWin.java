/*
 * Lists the titles of the given entities in a single-choice list, checks the flagged one, and
 * reports a tapped position through SelCallback after closing. The cancel button and an outside
 * touch close it without any callback, so the caller's choice stays as it was.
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
import com.cyviro.xfk.entity.CommonSelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选弹窗：列出各项的 title，勾选 isSelected 的那项；点一项即关闭并回调它的位置。
 */
public class SingleChoosePopWin extends PopupWindow {

    public interface SelCallback {
        void enter(int index);
    }

    public SingleChoosePopWin(Context context, List<CommonSelEntity> data, final SelCallback callback) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_single_choose, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View view = getContentView();
        List<String> titles = new ArrayList<String>();
        for (CommonSelEntity entity : data) {
            titles.add(entity.title);
        }
        ListView listView = (ListView) view.findViewById(R.id.single_choose_list);
        // Single-choice mode is what makes setItemChecked draw a check and clear the previous one.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, titles));
        // Each check clears the one before, so with several flagged items the last one wins; with
        // none flagged nothing is checked.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelected) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                // Titles follow the order of data, so position is an index into data.
                callback.enter(position);
            }
        });
        view.findViewById(R.id.single_choose_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
