/*
 * Fills in the fields the base holder leaves unset: each constructor stores the context, keeps the
 * item view as mConvertView and starts an empty view cache. The static get and createViewHolder
 * factories either wrap an existing view or inflate layoutId against parent without attaching it.
 */
package com.cyviro.xfk.adapter.recyclerViewAdapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RecycleViewHolder extends BaseRecycleViewHolder {

    /**
     * parent is accepted here but neither stored nor used.
     */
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
        // With attachToRoot false, inflate returns the item view itself with layout params taken
        // from parent and leaves attaching it to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecycleViewHolder(context, itemView, parent);
    }

    public static RecycleViewHolder get(Context context, View convertView) {
        return new RecycleViewHolder(context, convertView);

    }

    public static RecycleViewHolder createViewHolder(Context context, View itemView) {
        return new RecycleViewHolder(context, itemView);
    }

    public static RecycleViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecycleViewHolder(context, itemView);
    }

    public View getConvertView() {
        return mConvertView;
    }

}
