/*
 * Shows a titled list of deal prompts, where each row has text, a text color and an image. It also
 * has an ok button and a close button that both just dismiss it. The constructor builds the dialog
 * and a QuickAdapter attached to the ListView. setListData hands the rows to that adapter, and
 * show() puts the dialog on screen. Nothing is reported back to the caller.
 */
package com.cyviro.xfk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.entity.DealPromptsEntity;

import java.util.List;

public class SignCustomerTipsDialog {
    public Context context;
    public Dialog dialog;
    public Button okButton;
    public TextView titleTV;

    public ImageButton closeButton;

    public ListView listView;

    public QuickAdapter<DealPromptsEntity> quickAdapter;

    public SignCustomerTipsDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);

        View view = LayoutInflater.from(context).inflate(R.layout.sign_customer_tips_dlg, null);
        dialog.setContentView(view);
        titleTV = (TextView) dialog.findViewById(R.id.title);
        okButton = (Button) dialog.findViewById(R.id.ok);
        // The listener field is initialized before this constructor body runs, so it is non-null
        // here.
        okButton.setOnClickListener(onClickListener);

        closeButton = (ImageButton) dialog.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(onClickListener);

        listView = (ListView) dialog.findViewById(R.id.list_view);

        // convert is called for each row to fill one sign_tip_pop_item view from one
        // DealPromptsEntity.
        quickAdapter = new QuickAdapter<DealPromptsEntity>(context, R.layout.sign_tip_pop_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, DealPromptsEntity item) {
                helper.setText(R.id.item_text, item.title);
                // A hash is prefixed to item.color, so a value like ff0000 becomes #ff0000. A
                // value that is not a valid color makes parseColor throw IllegalArgumentException
                // while the row is being filled.
                helper.setTextColor(R.id.item_text, Color.parseColor("#"+item.color));
                helper.setImageUrl(R.id.item_img,item.image);
            }
        };
        listView.setAdapter(quickAdapter);
    }

    public void setListData(List<DealPromptsEntity> listData) {
        // The rows shown come from the list passed here, through the adapter that backs the
        // ListView.
        quickAdapter.addAllBeforeClean(listData);
    }

    public void show() {
        dialog.show();
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    public void setOkButtonText(String buttonText) {
        okButton.setText(buttonText);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:
                    dialog.dismiss();
                    break;

                case R.id.cancel:
                    dialog.dismiss();
                    break;

                case R.id.close_btn:
                    dialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * This is forwarded to the dialog. With false, an outside touch no longer closes it, and the
     * ok or close button has to be used.
     */
    public void setCanceledOnTouchOutside(boolean b) {
        dialog.setCanceledOnTouchOutside(b);
    }
}
