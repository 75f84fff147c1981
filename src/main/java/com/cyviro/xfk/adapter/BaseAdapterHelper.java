/*
 * Wraps one inflated ListView row so that QuickAdapter can reuse it. The constructor inflates the
 * layout, keeps the row as mConvertView and puts this helper in the row's tag, where
 * QuickAdapter.getAdapterHelper finds it when the list hands the row back. Each setter finds a
 * child by id through the inherited getView, changes that child and returns this, so calls can be
 * chained.
 */
package com.cyviro.xfk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyviro.xfk.adapter.recyclerViewAdapter.holder.BaseRecycleViewHolder;

/**
 * QuickAdapter 的行视图助手：与 RecyclerView 的 BaseRecycleViewHolder 同一套方法（setText、setVisible、
 * setImageUrl、getView…），只加上 ListView 行用到的几个。
 */
public class BaseAdapterHelper extends BaseRecycleViewHolder {

    BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because the ListView adds the row itself. parent is still passed
        // so the layout's root parameters are resolved against it.
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        mContext = context;
        mConvertView = itemView;
        mViews = new SparseArray<View>();
        // 行视图带着自己的 helper，复用时取回
        mConvertView.setTag(this);
    }

    public BaseAdapterHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseAdapterHelper setBackgroundColor(int viewId, int color) {
        setBackgroudColor(viewId, color);
        return this;
    }

    /**
     * This tags the child view, not the row. The row's own tag must keep holding this helper, or
     * the row is no longer reused.
     */
    public BaseAdapterHelper setTag(int viewId, Object tag) {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * true 显示，false 隐藏但保留位置（INVISIBLE）。
     */
    public BaseAdapterHelper setInVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }
}
