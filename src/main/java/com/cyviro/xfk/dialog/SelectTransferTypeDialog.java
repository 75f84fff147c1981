/*
 * Shows a bottom-anchored sheet of share and transfer choices and reports the tapped choice to a
 * callback as a TransferType. ButterKnife.bind in init() fills the view fields and routes their
 * clicks to onClick, so those fields stay null until the constructor finishes. Each tap maps the
 * view id to a TransferType, calls the callback if one is set, and then dismisses the dialog.
 * Cancel reports none.
 */
package com.cyviro.xfk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.util.CommonUtil;

public class SelectTransferTypeDialog {
    /**
     * These fields are package-private so the binding class in the same package can assign them
     * directly.
     */
    TextView shareWechatFriend;
    TextView shareWechatMoment;
    TextView cancelBtn;
    TextView shareToFriend;
    TextView copyInviteUrl;

    public Dialog dialog;
    public TransferCallback dialogCallback;

    public Context context;

    public enum TransferType {
        wechatFriend,
        wechatMoment,
        friend,
        copyInviteUrl,
        none
    }

    public SelectTransferTypeDialog(Context mContext, TransferCallback transferCallback) {
        this.context = mContext;
        this.dialogCallback = transferCallback;
        init();
    }

    private void init() {
        dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.select_transfer_type_dialog, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Gravity.BOTTOM anchors the dialog window to the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The width is taken from CommonUtil.ScreenHelper.screenWidth(). It takes effect only once
        // it is written back with setAttributes.
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = CommonUtil.ScreenHelper.screenWidth();
        dialogWindow.setAttributes(p);

        // Binding needs setContentView to have run first, because the views are looked up inside
        // the dialog's window.
        ButterKnife.bind(this, dialog);
    }

    public void onClick(View view) {
        // Starting from none means any id outside the switch still reports none.
        TransferType transferType = TransferType.none;
        switch (view.getId()) {
            case R.id.cancel_btn:
                transferType = TransferType.none;
                break;
            case R.id.copy_invite_url:
                transferType = TransferType.copyInviteUrl;
                break;
            case R.id.share_to_friend:
                transferType = TransferType.friend;
                break;
            case R.id.share_wechat_friend:
                transferType = TransferType.wechatFriend;
                break;
            case R.id.share_wechat_moment:
                transferType = TransferType.wechatMoment;
                break;
        }
        // The callback runs before dismiss(), so it is called while the dialog is still showing.
        // Cancel reaches it as well, with none.
        if (dialogCallback != null) dialogCallback.enter(transferType);
        dialog.dismiss();
    }

    public void setShareToFriendEnable(boolean enable) {
        // INVISIBLE keeps the item's space, while setCopyUrlEnable uses GONE. Hiding
        // share-to-friend leaves a gap, but hiding the copy link collapses its space.
        shareToFriend.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCopyUrlEnable(boolean enable) {
        copyInviteUrl.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public interface TransferCallback {
        void enter(TransferType type);
    }

    public void show() {
        dialog.show();
    }
}
