/*
 * Caches the child views of a list item by id and offers chainable setters that put text, checked
 * state, visibility, colors, backgrounds, images and tags onto them. Each setter finds its view
 * through getView, which calls findViewById on mConvertView the first time and stores the result
 * in mViews, so later binds of the same id skip the search. The constructor here sets none of
 * mViews, mConvertView or mContext, so a subclass must assign them before any setter runs. Setters
 * return this, so several binds can chain in one expression.
 */
package com.cyviro.xfk.adapter.recyclerViewAdapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyviro.xfk.util.GlideUtil;

public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Per-holder cache from view id to view. A null lookup result is stored too, but get returns
     * null for it, so that id is searched again on the next call.
     */
    public SparseArray<View> mViews;
    public View mConvertView;
    public Context mContext;

    public BaseRecycleViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked and T is inferred from the caller's target type. Asking for a TextView
     * at an id that holds an ImageView therefore throws ClassCastException at the call site, not
     * here.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;

    }

    public BaseRecycleViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseRecycleViewHolder appendText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.append(text);
        return this;
    }

    public BaseRecycleViewHolder setRadioCheck(int viewid) {
        RadioButton v = getView(viewid);
        v.setChecked(true);
        return this;
    }

    public BaseRecycleViewHolder setRadioGroupCheck(int viewid, int checkId) {
        RadioGroup group = getView(viewid);
        group.check(checkId);
        return this;
    }

    public BaseRecycleViewHolder setToggleCheck(int viewid, boolean ischeck) {
        ToggleButton button = getView(viewid);
        button.setChecked(ischeck);
        return this;
    }

    public BaseRecycleViewHolder setVisible(int viewid, boolean visible) {
        View v = getView(viewid);
        // Hidden views use GONE rather than INVISIBLE, so they give up their layout space.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseRecycleViewHolder setImageResource(int viewid, int id) {
        ImageView v = getView(viewid);
        v.setImageResource(id);
        return this;
    }

    public BaseRecycleViewHolder setSpanString(int viewid, SpannableString content) {
        TextView tv = getView(viewid);
        tv.setText(content);
        return this;
    }

    /**
     * A String argument resolves to the String overload above; both end in TextView.setText.
     */
    public BaseRecycleViewHolder setText(int viewid, CharSequence content) {
        TextView v = getView(viewid);
        v.setText(content);
        return this;
    }

    public BaseRecycleViewHolder setTextColor(int viewid, int colorId) {
        TextView v = getView(viewid);
        // setTextColor takes a resolved ARGB color value, not a color resource id, so resolve
        // resource ids before calling.
        v.setTextColor(colorId);
        return this;
    }

    public BaseRecycleViewHolder setButtonColor(int viewid, int colorId) {
        Button btn = getView(viewid);
        btn.setTextColor(colorId);
        return this;
    }

    public BaseRecycleViewHolder setBackgroundRes(int viewid, int colorId) {
        View v = getView(viewid);
        // Unlike the two color setters below, this one takes a drawable or color resource id.
        v.setBackgroundResource(colorId);
        return this;
    }

    public BaseRecycleViewHolder setLinearLayoutBackgroudColor(int viewid, int colorId) {
        LinearLayout v = getView(viewid);
        v.setBackgroundColor(colorId);
        return this;
    }

    public BaseRecycleViewHolder setBackgroudColor(int viewid, int colorId) {
        View v = getView(viewid);
        v.setBackgroundColor(colorId);
        return this;
    }

    public BaseRecycleViewHolder setImage(int viewid, int drawableId) {
        ImageView iv = getView(viewid);
        // Sets the drawable as the view background, not as the image content the way
        // setImageResource does, so it is drawn behind any source image.
        iv.setBackgroundResource(drawableId);
        return this;
    }

    public BaseRecycleViewHolder setImageUrl(int viewid, String url) {
        ImageView iv = getView(viewid);
        GlideUtil.getInstance().loadImage(url, iv);
        return this;
    }

    /**
     * Overload for an ImageView the caller already holds; it does not touch the mViews cache.
     */
    public BaseRecycleViewHolder setImageUrl(ImageView iv, String url) {
        GlideUtil.getInstance().loadImage(url, iv);
        return this;
    }

    public BaseRecycleViewHolder setImageFile(int viewid, String filePath) {
        ImageView iv = getView(viewid);
        GlideUtil.getInstance().loadLocalFile(filePath, iv);
        return this;
    }

    public BaseRecycleViewHolder setImageUri(int viewid, Uri uri) {
        ImageView iv = getView(viewid);
        GlideUtil.getInstance().loadUri(uri, iv);
        return this;
    }

    public BaseRecycleViewHolder setBitmap(int viewid, Bitmap bitmap) {
        ImageView iv = getView(viewid);
        GlideUtil.getInstance().loadBitmap(bitmap, iv);
        return this;
    }

    public BaseRecycleViewHolder setImageCircleUrl(int viewid, String url) {
        ImageView iv = getView(viewid);
        GlideUtil.getInstance().loadCircleImage(url, iv);
        return this;
    }

    public void setTag(int viewid, int tag) {
        View v = getView(viewid);
        // The int is stored as its decimal String, for example 7 becomes "7", so getTag returns
        // that text and the caller must parse it to get the number back.
        v.setTag(tag + "");
    }

    public String getTag(int viewid) {
        View v = getView(viewid);
        // A view whose tag was never set has a null tag, so toString throws NullPointerException.
        return v.getTag().toString();
    }
}
