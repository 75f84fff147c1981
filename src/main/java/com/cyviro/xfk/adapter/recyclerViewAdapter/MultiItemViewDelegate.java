package com.cyviro.xfk.adapter.recyclerViewAdapter;

/**
 * Chooses a view type for each item, and a layout for each type.
 */
public interface MultiItemViewDelegate<T> {

    int getItemViewType(int position, T t);

    int getLayoutId(int viewType);

}
