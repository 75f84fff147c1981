/*
 * Connects the five option views of SelectTransferTypeDialog to its fields and to its onClick, for
 * ButterKnife.bind. The constructor finds each view by id in the source and casts it to TextView
 * into the matching target field. It also keeps the view in a private field and sets a debouncing
 * listener that forwards clicks to target.onClick. unbind() reverses all of this once: it clears
 * the target's fields, removes each listener and drops its own references. A second call throws.
 */
package com.cyviro.xfk.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyviro.xfk.activity.R;

public class SelectTransferTypeDialog_ViewBinding implements Unbinder {
    /**
     * target is held only until unbind() and is null afterwards, which is how a repeated unbind is
     * detected.
     */
    private SelectTransferTypeDialog target;

    /**
     * Each view is kept here so unbind() can remove the listener the constructor set on it.
     */
    private View view2131296849;
    private View view2131296850;
    private View view2131296338;
    private View view2131296848;
    private View view2131296402;

    @UiThread
    public SelectTransferTypeDialog_ViewBinding(final SelectTransferTypeDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not in source. The quoted text names the field and
        // method for that error message.
        view = Utils.findRequiredView(source, R.id.share_wechat_friend, "field 'shareWechatFriend' and method 'onClick'");
        // castView throws if the found view is not a TextView, using the quoted field name in the
        // message.
        target.shareWechatFriend = Utils.castView(view, R.id.share_wechat_friend, "field 'shareWechatFriend'", TextView.class);
        view2131296849 = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still
        // pending, so a fast double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All five listeners forward to the same target.onClick, which tells the options
                // apart by view id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_wechat_moment, "field 'shareWechatMoment' and method 'onClick'");
        target.shareWechatMoment = Utils.castView(view, R.id.share_wechat_moment, "field 'shareWechatMoment'", TextView.class);
        view2131296850 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
        view2131296338 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_to_friend, "field 'shareToFriend' and method 'onClick'");
        target.shareToFriend = Utils.castView(view, R.id.share_to_friend, "field 'shareToFriend'", TextView.class);
        view2131296848 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.copy_invite_url, "field 'copyInviteUrl' and method 'onClick'");
        target.copyInviteUrl = Utils.castView(view, R.id.copy_invite_url, "field 'copyInviteUrl'", TextView.class);
        view2131296402 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectTransferTypeDialog target = this.target;
        // Throwing here stops a second unbind from working on references that were already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        // The dialog's view fields are nulled so they no longer hold the views after unbinding.
        target.shareWechatFriend = null;
        target.shareWechatMoment = null;
        target.cancelBtn = null;
        target.shareToFriend = null;
        target.copyInviteUrl = null;

        // Removing each listener drops the view's reference to the listener, which in turn
        // captured the target.
        view2131296849.setOnClickListener(null);
        view2131296849 = null;
        view2131296850.setOnClickListener(null);
        view2131296850 = null;
        view2131296338.setOnClickListener(null);
        view2131296338 = null;
        view2131296848.setOnClickListener(null);
        view2131296848 = null;
        view2131296402.setOnClickListener(null);
        view2131296402 = null;
    }
}
