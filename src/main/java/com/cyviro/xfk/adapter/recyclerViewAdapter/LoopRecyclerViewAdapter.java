/*
 * Binds a list of items to one fixed row layout and can repeat that list endlessly when looping is
 * on. With isLoop set and a non-empty list, getItemCount reports Integer.MAX_VALUE and
 * onBindViewHolder maps each adapter position back into the list with a modulo before passing the
 * item, the raw position and the payloads to the subclass's convert. The list helpers match those
 * of BaseRecyclerViewAdapter and call notifyDataSetChanged after most edits, but setLoop itself
 * does not notify.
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

public abstract class LoopRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {
    protected List<T> mDatas;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mLayoutId;//布局对象
    private String TAG = "LoopRecyclerViewAdapter";
    /**
     * Off by default; when true, the row count becomes Integer.MAX_VALUE and positions wrap around
     * the list.
     */
    private boolean isLoop =false;


    public LoopRecyclerViewAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }
    /**
     * Uses the given list object itself, so later edits made by the caller appear here without any
     * notification.
     */
    public LoopRecyclerViewAdapter(Context context, int layoutId, List<T> list) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas = list;
    }

    public void setLoop(boolean loop) {
        this.isLoop = loop;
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
        // Every row inflates mLayoutId; viewType plays no part.
        return RecycleViewHolder.get(mContext, parent, mLayoutId);
    }

    /**
     * 绑定View
     *
     * @param holder
     * @param position
     * @param payloads
     */
    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position, List<Object> payloads) {
        // Stops the modulo below from dividing by zero when there are no items.
        if (mDatas.size()==0){
            return;
        }
        int loopPosition =position;
        if (isLoop){
            // Example: with 3 items, position 7 gives 7 % 3 = 1, so the second item is bound.
            loopPosition = position % mDatas.size();
        }
        // convert receives the raw adapter position, not loopPosition, so a subclass wanting the
        // list index must reduce it by the list size itself.
        convert(holder, mDatas.get(loopPosition), position, payloads);
    }

    /**
     * 绑定View
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {

    }

    /**
     * 设置Item数量
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // An empty list reports 0 even with looping on, which keeps the bind path away from the
        // zero-size modulo.
        if (mDatas.size()==0){
            return 0;
        }else if (isLoop){
            //可以设置为无限轮播
            return Integer.MAX_VALUE;
        }else {
            return mDatas.size();
        }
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
        // Keeps the caller's list reference, so later outside edits to it show up here without a
        // notify.
        mDatas = elem;
        notifyDataSetChanged();
    }

    /**
     * 清除原数据替换新数据
     *
     */
    public void addAllBeforeClean(List<T> elem) {
        // Clears in place, so a list shared through the constructor or updateAll is emptied as
        // well; passing that same list as elem leaves it empty, since it is cleared before addAll
        // reads it.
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
        // An index outside 0 to size - 1 throws IndexOutOfBoundsException from List.set, and the
        // set(oldElem, newElem) form passes -1 when oldElem is not found.
        mDatas.set(index, elem);
        notifyDataSetChanged();
    }

    /**
     * 替换一条数据
     *
     */
    public void setItemWithOutNotify(int index, T elem) {
        mDatas.set(index, elem);
    }

    /**
     * 替换一条数据
     *
     * @param index
     * @param elem
     */
    public void setNoRefresh(int index, T elem) {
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
     * 获取指定item数据
     *
     * @param i
     * @return
     */
    public T getItem(int i) {
        return mDatas.get(i);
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
    protected abstract void convert(RecycleViewHolder holder, T t, int position, List<Object> payloads);
}
