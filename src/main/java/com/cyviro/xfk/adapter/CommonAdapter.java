/*
 * Adds nothing to QuickAdapter. Subclasses still implement convert and start with an empty list.
 */
package com.cyviro.xfk.adapter;

import android.content.Context;

/**
 * 通用列表适配器，即 QuickAdapter。
 */
public abstract class CommonAdapter<T> extends QuickAdapter<T> {

    public CommonAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }
}
