/*
 * Shows a caller-owned list of strings as a vertical ListView with one highlighted row, and
 * reports taps to an optional listener. ViewLeft builds the ListView and sends each item click
 * first to ItemAdapter.setSelectedPosition and then to the OnSelectListener. ItemAdapter holds the
 * list reference and the selected index, and getView reads both for each row. Every change to
 * either goes through notifyDataSetChanged, so the rows are redrawn.
 */
package com.cyviro.xs.view.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Option list panel of a filter tab. It shows the caller's list itself, so changes the caller
 * makes to that list show after notify, and setDataChanged writes through to it. A tap selects the
 * option and hands its position and text to the OnSelectListener.
 */
public class ViewLeft extends LinearLayout {

    public interface OnSelectListener {
        void getValue(int position, String showText);
    }

    /**
     * Row colors: the plain text color, then the text color and fill of the selected row.
     */
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFFFF6D00;
    private static final int COLOR_SELECTED_FILL = 0xFFFFF3E0;

    public final ItemAdapter adapter;
    private OnSelectListener onSelectListener;

    public ViewLeft(Context context, List<String> items) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        adapter = new ItemAdapter(items);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves before the listener runs, so the listener already sees the
                // new selection. No header rows are added to this ListView, so position is the
                // adapter index.
                adapter.setSelectedPosition(position);
                if (onSelectListener != null) {
                    onSelectListener.getValue(position, adapter.getItem(position));
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * The options of a ViewLeft; the selected one is highlighted.
     */
    public static class ItemAdapter extends BaseAdapter {
        private List<String> items;
        /**
         * -1 matches no row, so nothing is highlighted until a tap or a call to
         * setSelectedPosition.
         */
        private int selectedPosition = -1;

        ItemAdapter(List<String> items) {
            this.items = items;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Replaces the text of one option.
         */
        public void setDataChanged(int position, String text) {
            // Positions outside 0..size-1 are ignored without error; with 3 options, position 3
            // changes nothing.
            if (position >= 0 && position < items.size()) {
                items.set(position, text);
                notifyDataSetChanged();
            }
        }

        /**
         * Shows this list from now on.
         */
        public void setAllDataChanged(List<String> items) {
            // selectedPosition is kept, so the row at the same index in the new list stays
            // highlighted.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            // Text size and padding are set only on newly made rows; a recycled row keeps them.
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int h = ChooseLabelsGroupView.dp(parent.getContext(), 16);
                int v = ChooseLabelsGroupView.dp(parent.getContext(), 12);
                textView.setPadding(h, v, h, v);
            }
            // Text, color and fill are set on every call because a recycled row may have been
            // drawn as the selected one.
            boolean selected = position == selectedPosition;
            textView.setText(items.get(position));
            textView.setTextColor(selected ? COLOR_SELECTED : COLOR_TEXT);
            textView.setBackgroundColor(selected ? COLOR_SELECTED_FILL : Color.WHITE);
            return textView;
        }
    }
}
