/*
 * Keeps the list of items behind a RecyclerView adapter and offers add, replace, remove and query
 * helpers that edit mDatas, with most edits followed by notifyDataSetChanged so every row rebinds.
 * The create, bind and count callbacks here return null, do nothing and return 0, so a subclass
 * such as RecyclerViewAdapter must override them before any row appears. isCanShowEmptyView is
 * raised by addAllBeforeClean and lowered by clear, and a subclass reads it when deciding whether
 * to count an empty-state row.
 */
package com.cyviro.xfk.adapter.recyclerViewAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyviro.xfk.adapter.recyclerViewAdapter.holder.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: RecyclerView 基本呀Adapter
 */
public class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {
    /**
     * Shared by every helper; subclass constructors and updateAll may put a caller's list object
     * here, so edits through either reference reach the same list.
     */
    protected List<T> mDatas = new ArrayList<T>();

    /**
     * 是否可显示空布局 true 数据一直为 0 时显示空布局  false 数据一直为 0 时不显示空布局
     *
     */
    public boolean isCanShowEmptyView = false;

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * 增加一条数据
     *
     */
    public void add(T elem) {
        mDatas.add(elem);
        notifyDataSetChanged();
    }

    /**
     * 增加集合数据
     *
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
        // Keeps the caller's list reference rather than a copy, and unlike addAllBeforeClean
        // leaves isCanShowEmptyView as it was.
        mDatas = elem;
        notifyDataSetChanged();
    }

    /**
     * 清除原数据替换新数据
     *
     */
    public void addAllBeforeClean(List<T> elem) {
        // Raised before filling, so that an empty elem still lets a subclass count its empty-state
        // row; clear() lowers it again.
        isCanShowEmptyView =true;
        mDatas.clear();
        mDatas.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * 替换一条数据
     *
     */
    public void set(T oldElem, T newElem) {
        set(mDatas.indexOf(oldElem), newElem);
    }

    /**
     * 替换一条数据
     *
     */
    public void set(int index, T elem) {
        mDatas.set(index, elem);
        notifyDataSetChanged();
    }

    /**
     * 替换一条数据
     */
    public void setItemWithOutNotify(int index, T elem) {
        // No notify here, the same as setNoRefresh, so the row keeps its old content until the
        // caller triggers a refresh.
        mDatas.set(index, elem);
    }

    /**
     * 替换一条数据
     *
     */
    public void setNoRefresh(int index, T elem) {
        mDatas.set(index, elem);
    }

    /**
     * 删除一条数据
     *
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
     */
    public int getDataCount() {
        return mDatas.size();
    }

    /**
     * 获取集合数据
     *
     */
    public List<T> getData() {
        // Returns the live list, so callers editing it directly bypass notifyDataSetChanged.
        return mDatas;
    }

    /**
     * 获取指定item数据
     *
     * @param i 数组的指标
     *
     */
    public T getItem(int i) {
        return mDatas.get(i);
    }

    /**
     * 获取指定item数据是否包含
     *
     */
    public boolean contains(T elem) {
        return mDatas.contains(elem);
    }

    /**
     * 清空集合
     *
     */
    public void clear() {
        mDatas.clear();
        isCanShowEmptyView=false;
        notifyDataSetChanged();
    }
}
