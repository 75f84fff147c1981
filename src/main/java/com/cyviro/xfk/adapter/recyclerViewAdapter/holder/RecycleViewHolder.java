package com.cyviro.xfk.adapter.recyclerViewAdapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RecycleViewHolder extends BaseRecycleViewHolder {

    public RecycleViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
        mViews = new SparseArray<View>();

    }

    public RecycleViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
        mViews = new SparseArray<View>();

    }

    public static RecycleViewHolder get(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        RecycleViewHolder holder = new RecycleViewHolder(context, itemView, parent);
        return holder;
    }

    public static RecycleViewHolder get(Context context, View convertView) {
        RecycleViewHolder holder = new RecycleViewHolder(context, convertView);
        return holder;

    }

    public static RecycleViewHolder createViewHolder(Context context, View itemView) {
        RecycleViewHolder holder = new RecycleViewHolder(context, itemView);
        return holder;
    }

    public static RecycleViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        RecycleViewHolder holder = new RecycleViewHolder(context, itemView);
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

}
