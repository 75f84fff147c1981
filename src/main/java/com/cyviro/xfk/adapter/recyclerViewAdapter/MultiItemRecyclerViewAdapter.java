/*
 * Lets each item choose its own row layout through a MultiItemViewDelegate. getItemViewType asks
 * the delegate for a type from the position and item, onCreateViewHolder asks it for that type's
 * layout, and binding passes mDatas.get(position) straight to convert. Because the count is the
 * plain list size, the parent's loop mode is bypassed as well.
 */
package com.cyviro.xfk.adapter.recyclerViewAdapter;

import android.content.Context;
import android.view.ViewGroup;

import com.cyviro.xfk.adapter.recyclerViewAdapter.holder.RecycleViewHolder;

import java.util.List;

/**
 * Layouts come from the delegate per view type, and getItemViewType is replaced, so the parent's
 * header, footer and empty types are not produced here: every row is an item.
 */
public abstract class MultiItemRecyclerViewAdapter<T> extends RecyclerViewAdapter<T> {
    protected MultiItemViewDelegate<T> mMultiItemTypeSupport;

    public MultiItemRecyclerViewAdapter(Context context, List<T> datas,
                                        MultiItemViewDelegate<T> multiItemTypeSupport) {
        // The parent's single layout id is never read here, since onCreateViewHolder is
        // overridden, so -1 fills the slot.
        super(context, -1, datas);
        mMultiItemTypeSupport = multiItemTypeSupport;
    }

    public MultiItemRecyclerViewAdapter(Context mContext, MultiItemViewDelegate<T> multiItemTypeSupport) {
        super(mContext, -1);
        mMultiItemTypeSupport = multiItemTypeSupport;
    }


    @Override
    public int getItemViewType(int position) {
        return mMultiItemTypeSupport.getItemViewType(position, mDatas.get(position));
    }


    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mMultiItemTypeSupport.getLayoutId(viewType);
        return RecycleViewHolder.get(mContext, parent,layoutId);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position, List<Object> payloads) {
        // Positions map one-to-one onto mDatas, and convert gets that same index.
        convert(holder, mDatas.get(position), position, payloads);
    }

}
