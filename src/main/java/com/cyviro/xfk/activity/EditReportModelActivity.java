/*
 * Edits a report text template for one project and shares it. onCreate reads the default template
 * and the follow entity from the intent. init then fills the editor from that project's saved
 * template, falling back to the default, and shows nine label chips that insert "{label}" at the
 * cursor. Reset restores the default, save stores the text under the project's id, and the top-bar
 * button opens a transfer dialog whose WeChat friend choice copies the text and shares it.
 */
package com.cyviro.xfk.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.wechat.friends.Wechat;

import com.cyviro.xfk.adapter.recyclerViewAdapter.RecyclerViewAdapter;
import com.cyviro.xfk.adapter.recyclerViewAdapter.holder.RecycleViewHolder;
import com.cyviro.xfk.adapter.recyclerViewAdapter.itemDecoration.GridSpacingItemDecoration;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.dialog.SelectTransferTypeDialog;
import com.cyviro.xfk.entity.HouseSaleserFollowEntity;
import com.cyviro.xfk.entity.ShareInfoEntity;
import com.cyviro.xfk.util.DensityUtil;
import com.cyviro.xfk.util.DoShareUtil;
import com.cyviro.xfk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改报备文案模版
 */

public class EditReportModelActivity extends BaseQueryActivity {

    @BindView(R.id.tobar)
    RelativeLayout tobar;
    @BindView(R.id.topbar_goback_btn)
    ImageButton topbarGobackBtn;
    @BindView(R.id.topbar_title)
    TextView topbarTitle;
    @BindView(R.id.topbar_tools)
    ImageButton topbarTools;
    @BindView(R.id.topbar_text_btn)
    Button topbarTextBtn;


    private HouseSaleserFollowEntity cus;
    private String defaultModelText = "";
    private RecyclerViewAdapter<String> recyclerViewAdapter;
    @BindView(R.id.project_name_tv)
    TextView projectNameTv;
    @BindView(R.id.change)
    TextView change;
    @BindView(R.id.count_tv)
    TextView countTv;
    @BindView(R.id.edit_text_view)
    EditText editTextView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.reset_btn)
    TextView resetBtn;
    @BindView(R.id.sign_btn)
    Button signBtn;
    @BindView(R.id.save_btn)
    TextView saveBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_report_model);
        // Binding must happen before setTitleAndBackButton or init touch any of the annotated
        // views.
        ButterKnife.bind(this);

        setTitleAndBackButton(getString(R.string.report_model_title), true);
        topbarTextBtn.setVisibility(View.VISIBLE);
        topbarTextBtn.setText(getString(R.string.share_report_model));
        topbarTextBtn.setTextColor(getResources().getColor(R.color.blue));
        if (getIntent().hasExtra("modelText")) {
            defaultModelText = getIntent().getStringExtra("modelText");
        }
        // salersEntity must be present, because init reads its projectName and projectId.
        cus = (HouseSaleserFollowEntity) getIntent().getSerializableExtra("salersEntity");

        init();
    }

    private void init() {
        projectNameTv.setText(cus.projectName);

        // The editor accepts at most 500 characters, which matches the "/500" counter below.
        editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

        // The watcher is added before setText, so the initial fill already updates the counter.
        // Example: a 42-character template shows "(42/500)".
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countTv.setText("(" + s.length() + "/500)");
            }
        });

        // A non-empty saved template for this projectId takes precedence over the modelText passed
        // in.
        String model = GlobalApplication.sharePreferenceUtil.getReportModel(cus.projectId);

        editTextView.setText(StringUtil.notEmpty(model) ? model : defaultModelText);
        editTextView.setSelection(editTextView.getText().toString().length());

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerViewAdapter = new RecyclerViewAdapter<String>(this, R.layout.report_model_item) {
            @Override
            protected void convert(RecycleViewHolder holder, final String item, int position, List<Object> payloads) {
                holder.setText(R.id.item_tv, item);
                holder.getView(R.id.item_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inserts at the selection start without replacing a selected range.
                        // Tapping a chip labelled X adds "{X}" before the cursor or the selection.
                        int pos = editTextView.getSelectionStart();
                        editTextView.getEditableText().insert(pos, "{" + item + "}");

                    }
                });
            }
        };

        // Four columns with 10dp spacing; false means no spacing is added on the outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dip2px(this, 10), false));

        recyclerView.setAdapter(recyclerViewAdapter);

        // The nine string resources become the chips in this order.
        List<String> strings = new ArrayList<>();
        strings.add(getString(R.string.report_text1));
        strings.add(getString(R.string.report_text2));
        strings.add(getString(R.string.report_text3));
        strings.add(getString(R.string.report_text4));
        strings.add(getString(R.string.report_text5));
        strings.add(getString(R.string.report_text6));
        strings.add(getString(R.string.report_text7));
        strings.add(getString(R.string.report_text8));
        strings.add(getString(R.string.report_text9));

        recyclerViewAdapter.addAllBeforeClean(strings);

    }


    @OnClick({R.id.reset_btn, R.id.save_btn, R.id.topbar_text_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_btn:
                // Reset changes only the editor. The stored template stays as it is until save is
                // pressed.
                editTextView.setText(defaultModelText);
                break;
            case R.id.save_btn:
                // Saves under projectId, which is the key init reads on the next visit.
                GlobalApplication.sharePreferenceUtil.setReportModel(cus.projectId, editTextView.getText().toString());
                Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                break;
            case R.id.topbar_text_btn:
                new SelectTransferTypeDialog(this, new SelectTransferTypeDialog.TransferCallback() {
                    @Override
                    public void enter(SelectTransferTypeDialog.TransferType type) {
                        // Only the WeChat friend choice does anything; any other transfer type
                        // closes the dialog with no effect.
                        switch (type) {
                            case wechatFriend:
                                String text = editTextView.getText().toString();


                                // The full text goes to the clipboard and is also passed as the
                                // share content and subtitle, with empty url and image.
                                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData cd = ClipData.newPlainText("Label", text);
                                cmb.setPrimaryClip(cd);

                                ShareInfoEntity info = new ShareInfoEntity();
                                info.content = text;
                                info.subTitle = text;
                                info.url = "";
                                info.image = "";

                                DoShareUtil.doShare(EditReportModelActivity.this, info, Wechat.NAME);

                                break;
                        }
                    }
                }).show();
                break;
        }
    }
}
