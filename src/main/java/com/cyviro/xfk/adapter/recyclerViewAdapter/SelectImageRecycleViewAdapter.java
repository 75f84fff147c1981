/*
 * Shows the held items in one row layout, plus one trailing slot with no item while fewer than
 * maxSelCount are held. getItemCount returns the item count plus one, or exactly maxSelCount when
 * the list is that size. onBindViewHolder passes null for the trailing slot along with the list
 * size, position and limit, so convert can tell the slot from a real item. The list helpers edit
 * mDatas and call notifyDataSetChanged after most edits, which also recomputes whether the slot
 * appears.
 */
package com.cyviro.xfk.adapter.recyclerViewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyviro.xfk.adapter.recyclerViewAdapter.holder.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: 基本列表适配器
 */

public abstract class SelectImageRecycleViewAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {
    /**
     * Item limit; the constructor that takes a list leaves it at the default of 4.
     */
    protected int maxSelCount=4;
    /**
     * Public, so code outside can edit it without any notification.
     */
    public List<T> mDatas;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mLayoutId;//布局对象

    public SelectImageRecycleViewAdapter(Context context, int layoutId,int maxSelCount) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        this.maxSelCount = maxSelCount;
    }

    public SelectImageRecycleViewAdapter(Context context, int layoutId, List<T> list) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas = list;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecycleViewHolder.get(mContext, parent, mLayoutId);
    }

    /**
     * 绑定View
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        // Example: limit 4 with 2 items gives 3 rows; positions 0 and 1 get items, and position 2
        // gets null with arraySize 2.
        convert(holder, position<mDatas.size()?mDatas.get(position):null, mDatas.size(),position, maxSelCount);
    }

    /**
     * 设置Item数量
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // Compares with ==, so only exactly maxSelCount items hide the slot: with limit 4, 3 items
        // give 3 + 1 = 4 rows, 4 items give 4, and 5 items give 6.
        return maxSelCount == mDatas.size() ? maxSelCount : mDatas.size() + 1;
    }

    /**
     * 增加一条数据
     *
     * @param elem
     */
    public void add(T elem) {
        mDatas.add(elem);
        notifyDataSetChanged();
    }

    /**
     * 增加集合数据
     *
     * @param elem
     */
    public void addAll(List<T> elem) {
        mDatas.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * 替换集合数据
     *
     */
    public void updateAll(List<T> elem) {
        // Keeps the caller's list reference, so outside edits reach this adapter without a notify.
        mDatas = elem;
        notifyDataSetChanged();
    }

    /**
     * 清除原数据替换新数据
     *
     */
    public void addAllBeforeClean(List<T> elem) {
        // Clears in place, so passing the list already held here leaves it empty.
        mDatas.clear();
        mDatas.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * 替换一条数据
     *
     * @param oldElem
     * @param newElem
     */
    public void set(T oldElem, T newElem) {
        set(mDatas.indexOf(oldElem), newElem);
    }

    /**
     * 替换一条数据
     *
     * @param index
     * @param elem
     */
    public void set(int index, T elem) {
        mDatas.set(index, elem);
        notifyDataSetChanged();
    }

    /**
     * 替换一条数据
     *
     */
    public void setNoRefresh(int index, T elem) {
        // Without a notify, neither the row nor the trailing slot is redrawn until the next
        // refresh.
        mDatas.set(index, elem);
    }

    /**
     * 删除一条数据
     *
     * @param elem
     */
    public void remove(T elem) {
        mDatas.remove(elem);
        notifyDataSetChanged();
    }

    /**
     * 删除一条数据
     *
     */
    public void remove(int index) {
        mDatas.remove(index);
        notifyDataSetChanged();
    }

    /**
     * 获取数据条数
     *
     * @return
     */
    public int getDataCount() {
        return mDatas.size();
    }


    /**
     * 获取指定item数据是否包含
     *
     * @param elem
     * @return
     */
    public boolean contains(T elem) {
        return mDatas.contains(elem);
    }

    /**
     * 清空集合
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 待被调用的回调函数
     *
     * @param holder
     * @param t
     */
    protected abstract void convert(RecycleViewHolder holder, T t,int arraySize, int position,int maxSelCount);
}
