/*
 * Wraps one item layout with an optional header view, footer view and empty-state layout, on top
 * of the list kept by BaseRecyclerViewAdapter. getItemCount sizes the rows, getItemViewType
 * classifies each position, onCreateViewHolder builds a holder for that type, and onBindViewHolder
 * sends items to convert and footer or empty rows to their hooks. Header and footer are single
 * View instances supplied through setters, while the empty row is inflated from mEmptyLayoutId.
 * Looping over a non-empty list reports Integer.MAX_VALUE rows.
 */
package com.cyviro.xfk.adapter.recyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyviro.xfk.adapter.recyclerViewAdapter.holder.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: 基本列表适配器
 */

public abstract class RecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mLayoutId;//布局对象
    protected int mEmptyLayoutId = -1;//空数据布局ID
    private View mFootView;
    private View mHeadView;
    /**
     * Type codes returned by getItemViewType; NORMAL_VIEW marks a data item.
     */
    private final int EMPTY_VIEW = 0, NORMAL_VIEW = 1, FOOT_VIEW = 2, HEAD_VIEW = 3;
    private boolean isLoop =false;

    public RecyclerViewAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    public RecyclerViewAdapter(Context context, int layoutId, List<T> list) {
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
        if (viewType == EMPTY_VIEW) {
            // The empty layout is inflated afresh for each holder, while header and footer reuse
            // their single stored View.
            return RecycleViewHolder.get(mContext, LayoutInflater.from(mContext).inflate(mEmptyLayoutId, parent, false));
        } else if (viewType == FOOT_VIEW) {
            return RecycleViewHolder.get(mContext, mFootView);
        } else if (viewType == HEAD_VIEW) {
            return RecycleViewHolder.get(mContext, mHeadView);
        }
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
        if (isLoop){
            // Example: with 4 items, position 9 becomes 9 % 4 = 1 before it is classified.
            position = position % mDatas.size();
        }
        // HEAD_VIEW has no case, so header rows receive no binding here.
        switch (getItemViewType(position)) {
            case NORMAL_VIEW: {
                int dataPosition = position;
                if (mHeadView != null) {
                    // A header at position 0 shifts every item down by one. Example: header plus 3
                    // items, position 2 binds item 1.
                    dataPosition = position - 1;
                }
                // position still counts the header row, unlike dataPosition.
                convert(holder, mDatas.get(dataPosition), position, payloads);
                break;
            }
            case FOOT_VIEW: {
                convertFootView(holder);
                break;
            }
            case EMPTY_VIEW: {
                convertEmptyView(holder);
                break;
            }
        }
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
        // Loop mode ignores the header, footer and empty row.
        if (isLoop && mDatas.size() != 0) return Integer.MAX_VALUE;
        int itemCount = mDatas.size();
        if (mHeadView != null) {
            itemCount += 1;
        }
        // The footer needs items and the empty row needs none, so at most one of them is counted.
        if (mFootView != null && mDatas.size() != 0) {
            itemCount += 1;
        }
        if (mEmptyLayoutId != -1 && mDatas.size() == 0 && isCanShowEmptyView) {
            itemCount += 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items, every position except a header at 0 is treated as the empty row.
        if (mDatas.size() == 0) {
            if (mHeadView != null && position == 0) {
                return HEAD_VIEW;
            }
            return EMPTY_VIEW;
        } else {
            if (position == 0 && mHeadView != null) {
                return HEAD_VIEW;
            }
            // Example: header, 3 items and footer give a count of 5, so position 4 is FOOT_VIEW.
            if (position == getItemCount() - 1 && mFootView != null) {
                return FOOT_VIEW;
            }
            return NORMAL_VIEW;
        }
    }

    /**
     * -1 switches the empty row off; any other id is inflated in onCreateViewHolder.
     */
    public void setEmptyLayoutId(int id) {
        mEmptyLayoutId = id;
    }

    public void setmFootView(View mFootView) {
        this.mFootView = mFootView;
    }

    public void setHeadView(View mHeadView) {
        this.mHeadView = mHeadView;
    }

    /**
     * 待被调用的回调函数
     *
     * @param holder
     * @param t
     */
    protected abstract void convert(RecycleViewHolder holder, T t, int position, List<Object> payloads);

    /**
     * Empty by default; a subclass overrides it to fill the footer when it binds.
     */
    protected void convertFootView(RecycleViewHolder holder) {

    }

    protected void convertEmptyView(RecycleViewHolder holder) {

    }
}
