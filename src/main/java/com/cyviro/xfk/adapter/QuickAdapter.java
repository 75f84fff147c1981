/*
 * getView asks getAdapterHelper for a helper, either the one tagged on a recycled row or a new
 * one. It passes the helper, the item and the position to convert, and returns the helper's row.
 * Every list-changing method works on the adapter's own list and then calls notifyDataSetChanged
 * so the ListView rebinds its visible rows.
 */
package com.cyviro.xfk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 列表适配器：每行由 layoutResId 生成，子类在 convert 中绑定数据。
 * 数据操作与 BaseRecyclerViewAdapter 同名同义。
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int layoutResId;
    /** 自有的列表：传入的列表被复制，调用方再改它不影响这里 */
    protected final List<T> data;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The helper owns the row view. Returning helper.mConvertView keeps the row and the helper
        // in its tag together.
        BaseAdapterHelper helper = getAdapterHelper(position, convertView, parent);
        convert(helper, getItem(position), position);
        return helper.mConvertView;
    }

    /**
     * 取得该行的 helper：convertView 可复用时取它带的 helper，否则新建一行。
     */
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        // The instanceof check also turns away null tags and rows whose tag holds something else;
        // those cases get a new helper.
        if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
            return (BaseAdapterHelper) convertView.getTag();
        }
        return new BaseAdapterHelper(context, parent, layoutResId);
    }

    /**
     * Implementations should set every field of the row, because a reused row still shows the
     * previous item's values.
     */
    protected abstract void convert(BaseAdapterHelper helper, T item);

    /**
     * 需要行号的子类覆盖此方法；默认交给 convert(helper, item)。
     */
    protected void convert(BaseAdapterHelper helper, T item, int position) {
        convert(helper, item);
    }

    /**
     * 增加集合数据
     */
    public void addAll(List<T> elem) {
        // Appends to the end. A null list makes ArrayList.addAll throw.
        data.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * 清除原数据替换新数据
     */
    public void addAllBeforeClean(List<T> elem) {
        data.clear();
        data.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * 替换一条数据
     */
    public void set(int index, T elem) {
        // index must be in 0..size-1, or ArrayList.set throws.
        data.set(index, elem);
        notifyDataSetChanged();
    }

    /**
     * 清空集合
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
