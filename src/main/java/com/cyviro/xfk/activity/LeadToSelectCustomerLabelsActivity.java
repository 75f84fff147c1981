/*
 * Lets the user pick customer or sales tags for an application and submit them. loadData requests
 * the tag groups for applyId; callbackSuccess keeps the already saved tags in selectedData and
 * fills the list adapter with the parsed groups. Each row shows either its full option group or a
 * collapsed one-line summary, and every choice is written into the group entity's selectedTags.
 * saveLabels sends the saved tags plus the current choices as one "@"-joined string with the
 * customer id, and a successful reply finishes the screen with RESULT_OK.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.cyviro.xfk.R;
import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.entity.CustomerLabelEntity;
import com.cyviro.xfk.popupwindow.CascadingPopWin;
import com.cyviro.xfk.popupwindow.CascadingPopWin.CascadingCallback;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xs.view.base.ChooseLabelsGroupView;
import com.cyviro.xs.view.base.LabelSingleLineView;
import com.cyviro.xs.view.base.NoScollList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>标签引导页</p>
 *
 * @ClassName: LeadToSelectCustomerLabelsActivity
 */
public class LeadToSelectCustomerLabelsActivity extends BaseQueryActivity {
    private NoScollList noScollList;
    private QuickAdapter<CustomerLabelEntity> quickAdapter;
    /**
     * Tags already saved for this application, split from the tagsContent string on "@" with empty
     * pieces dropped; saveLabels sends them ahead of the new choices.
     */
    private List<String> selectedData = new ArrayList<>();
    /**
     * Rebuilt from the entities' selectedTags on every save.
     */
    private List<String> newSelData = new ArrayList<>();
    private String applyId = "";
    private String customerId = "";
    private int type = 0;// 0 客户标签 1销售 标签
    private Map<Integer, List<String>> listMap = new HashMap<>();
    /**
     * Tag groups parsed from customerTagsList and handed to the adapter; saveLabels walks this
     * list to collect the choices.
     */
    private List<CustomerLabelEntity> labelEntities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_to_select_customer_labels_activity);
        setTitleAndBackButton(getString(R.string.select_customer_label_title), true);
        applyId = getIntent().getStringExtra("applyId");
        // customerId stays empty and type stays 0 (customer tags) when these extras are absent.
        if (getIntent().hasExtra("customerId"))
            customerId = getIntent().getStringExtra("customerId");
        if (getIntent().hasExtra("type"))
            type = getIntent().getIntExtra("type", 0);
        initView();
        loadData();
    }

    private void loadData() {
        // The type picks the customer or sales tag URL; callbackSuccess later recognises the reply
        // by the same URL prefix.
        if (type == 0)
            ajax(Define.URL_GET_LEAD_CUSTOMER_LABEL + "?token="
                    + GlobalApplication.sharePreferenceUtil.getAgent().agentToken + "&applyId=" + applyId, null, true);
        else
            ajax(Define.URL_GET_LEAD_SALER_LABEL + "?token="
                    + GlobalApplication.sharePreferenceUtil.getAgent().agentToken + "&applyId=" + applyId, null, true);
    }

    private void initView() {
        noScollList = findViewById(R.id.list_view);
        quickAdapter = new QuickAdapter<CustomerLabelEntity>(LeadToSelectCustomerLabelsActivity.this,
                R.layout.select_customer_label_item) {
            // Binds one tag group. Rows are recycled, so every branch resets the views it touches:
            // options and callback, hint, summary and click handler.
            @Override
            protected void convert(BaseAdapterHelper helper, CustomerLabelEntity item) {

                helper.setText(R.id.title_tv, item.tagName);
                ChooseLabelsGroupView multiGroupView = helper.getView(R.id.multi_group_view);
                List<String> haveSel = new ArrayList<>();
                //设置已经选中的标签
                if (StringUtil.notEmpty(item.tagOption) && !"[]".equals(item.tagOption)) {
                    final List<String> labelData = StringUtil.stringToList(item.tagOption);
                    // Choice type 1 allows one option; type 2 allows all of them, e.g. 4 options
                    // give a limit of 4 and show the multi-select hint; other types only hide the
                    // hint and leave the group's limit as it is.
                    switch (item.tagChoicType) {
                        case 1:
                            multiGroupView.setMaxSel(1);
                            helper.setVisible(R.id.multi_select_tv, false);
                            break;
                        case 2:
                            multiGroupView.setMaxSel(labelData.size());
                            helper.setVisible(R.id.multi_select_tv, true);
                            break;

                        default:
                            helper.setVisible(R.id.multi_select_tv, false);
                            break;
                    }
                    multiGroupView.setCheckData(labelData);
                    // Each change replaces the entity's selectedTags with the group's current
                    // choice, so the data outlives the recycled view.
                    multiGroupView.setChooseCallBack(new ChooseLabelsGroupView.ChooseCallBack() {
                        @Override
                        public void choose(List<String> tags) {
                            item.selectedTags.clear();
                            item.selectedTags.addAll(tags);
                        }

                        @Override
                        public void chooseMaxTip(int maxSel) {
                            GlobalApplication.showToast(item.tagName + "最多可以选择" + maxSel + "个");
                        }
                    });
                    //子类有选中的标签，进行选中
                    for (String selectedLabel : item.selectedTags) {
                        // Re-checking the stored choices restores them when the row is rebound
                        // after scrolling or a refresh.
                        multiGroupView.setChecked(selectedLabel);
                    }
                } else {
                    // A recycled row drops the options and callback of the item it showed before.
                    multiGroupView.setCheckData(haveSel);
                    multiGroupView.setChooseCallBack(null);
                }
                final LabelSingleLineView labelSingleLineView =
                        helper.getView(R.id.label_linearlayout);
                // Expanded rows (isOpenAllShow 1) show the full option group and take no row
                // click; collapsed rows show a one-line summary, and a click either opens the
                // region picker for type 3 or expands the row.
                if (item.isOpenAllShow == 1) {
                    helper.setVisible(R.id.more_img, false);
                    helper.setVisible(R.id.line_view, false);
                    helper.setVisible(R.id.label_linearlayout, false);
                    multiGroupView.setVisibility(View.VISIBLE);
                    labelSingleLineView.setVisibility(View.GONE);
                    helper.getView(R.id.item_ly).setOnClickListener(null);
                } else {
                    helper.setVisible(R.id.more_img, true);
                    helper.setVisible(R.id.line_view, true);
                    helper.setVisible(R.id.label_linearlayout, true);
                    /*不展示就获取以选中的标签显示出来*/
                    labelSingleLineView.addLabelView(LeadToSelectCustomerLabelsActivity.this,multiGroupView.getSelectedData());

                    labelSingleLineView.setVisibility(View.VISIBLE);
                    multiGroupView.setVisibility(View.GONE);
                    helper.getView(R.id.item_ly).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 3 is a province, city and area picker that starts from the
                            // levels in selectedTags, e.g. [P, C] gives province P, city C and an
                            // empty area. When selectedTags has 0 or more than 3 entries it falls
                            // back to defaultSelectTags, and if that too has 0 or more than 3, all
                            // three names stay empty.
                            if (item.tagChoicType == 3) {
                                String provinceName = "", cityName = "", areaName = "";
                                switch (item.selectedTags.size()) {
                                    case 1:
                                        provinceName = item.selectedTags.get(0);
                                        break;
                                    case 2:
                                        provinceName = item.selectedTags.get(0);
                                        cityName = item.selectedTags.get(1);
                                        break;
                                    case 3:
                                        provinceName = item.selectedTags.get(0);
                                        cityName = item.selectedTags.get(1);
                                        areaName = item.selectedTags.get(2);
                                        break;
                                    default:
                                        switch (item.defaultSelectTags.size()) {
                                            case 1:
                                                provinceName = item.defaultSelectTags.get(0);
                                                break;
                                            case 2:
                                                provinceName = item.defaultSelectTags.get(0);
                                                cityName = item.defaultSelectTags.get(1);
                                                break;
                                            case 3:
                                                provinceName = item.defaultSelectTags.get(0);
                                                cityName = item.defaultSelectTags.get(1);
                                                areaName = item.defaultSelectTags.get(2);
                                                break;

                                            default:
                                                break;
                                        }

                                }
                                CascadingPopWin cascadingPopWin = new CascadingPopWin(LeadToSelectCustomerLabelsActivity.this,
                                        item.cascadeNum, provinceName, cityName, areaName, new CascadingCallback() {
                                    @Override
                                    public void enter(String tag1, String tag2, String tag3) {
                                        // The picked levels always replace selectedTags as three
                                        // entries, while the summary shows them joined into one
                                        // label, e.g. P, C, A shows PCA.
                                        item.selectedTags.clear();
                                        item.selectedTags.add(tag1);
                                        item.selectedTags.add(tag2);
                                        item.selectedTags.add(tag3);
                                        List<String> selectTags = new ArrayList<>();
                                        selectTags.add(tag1 + tag2 + tag3);
                                        labelSingleLineView.addLabelView(LeadToSelectCustomerLabelsActivity.this, selectTags);
                                    }
                                });
                                cascadingPopWin.setTitleTv(item.tagName);
                                // The window dims to 0.7 while the picker is open and returns to
                                // full opacity on dismiss.
                                cascadingPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setBackgroundAlpha(1.0f);                                                        }
                                });
                                // The picker's options come from the group's tagOption string.
                                cascadingPopWin.setCityData(item.tagOption);

                                setBackgroundAlpha(0.7f);
                                cascadingPopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                            } else {
                                // The refresh rebinds this row in its expanded form.
                                item.isOpenAllShow = 1;
                                quickAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        };
        noScollList.setAdapter(quickAdapter);
    }

    /**
     * Collects every group's choices into newSelData. A type 3 region becomes one entry
     * "tagName:level#level#level", e.g. tagName Region with [P, C, A] gives Region:P#C#A, and is
     * skipped when it joins to empty; other types add each non-empty tag on its own. Spaces are
     * stripped from region text, including spaces inside a name.
     */
    public void saveLabels(View mView) {

        Map<String, Object> map = new HashMap<>();
        map.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
        //list 转string
        newSelData.clear();
        for (CustomerLabelEntity labelEntity : labelEntities) {
            if (labelEntity.tagChoicType == 3) {
                String customAddText = (labelEntity.selectedTags.toString().replace("[", "")
                        .replace("]", "").replaceAll(" ", ""));
                if (StringUtil.notEmpty(customAddText)) {
                    customAddText = customAddText.replaceAll(",", "#");
                    customAddText = labelEntity.tagName + ":" + customAddText;
                    newSelData.add(customAddText);
                }
            } else {
                for (String s : labelEntity.selectedTags) {
                    if (StringUtil.notEmpty(s)) {
                        newSelData.add(s);
                    }
                }
            }
        }
        // selectedData holds the tags loaded from tagsContent, so the submission carries those
        // plus the current choices; it is copied so that a second save does not repeat them.
        List<String> sendData = new ArrayList<>(selectedData);
        sendData.addAll(newSelData);
        String tempStr = sendData.toString();
        // The list's text form becomes an "@"-joined string: [a, b, c] becomes a@b@c and an empty
        // list gives an empty string, while a comma inside a tag also turns into "@" and its
        // spaces vanish.
        map.put("customerTags", tempStr.substring(1, tempStr.length() - 1).replaceAll(" ", "")
                .replaceAll(",", "@"));
        map.put("customerId", customerId);
        // Submission goes to the customer or sales URL that matches type, and the reply reaches
        // callbackSuccess.
        if (type == 0)
            ajax(Define.URL_SUBMIT_CUSTOMER_LABEL, map, true);
        else
            ajax(Define.URL_SUBMIT_SALER_LABEL, map, true);
    }

    @Override
    protected void callbackSuccess(String url, String body) {
        // A JSON error ends the handling where it occurred, and whatever was already stored stays.
        try {
            if (url.startsWith(Define.URL_GET_LEAD_CUSTOMER_LABEL)
                    || url.startsWith(Define.URL_GET_LEAD_SALER_LABEL)) {
                JSONObject jsonData = new JSONObject(body);
                if (jsonData.has("tagsContent")) {
                    String tagContent = jsonData.getString("tagsContent");
                    String[] alreadySel = tagContent.split("@");
                    selectedData.clear();
                    for (String one : alreadySel) {
                        if (StringUtil.notEmpty(one)) {
                            selectedData.add(one);
                        }
                    }
                }
                if (jsonData.has("customerTagsList")) {
                    String customerTagsContent = jsonData.getString("customerTagsList");
                    labelEntities = (List<CustomerLabelEntity>) JSONHelper.parseCollection(customerTagsContent,
                            ArrayList.class, CustomerLabelEntity.class);
                    quickAdapter.addAllBeforeClean(labelEntities);
                }
            } else if (url.startsWith(Define.URL_SUBMIT_CUSTOMER_LABEL)
                    || url.startsWith(Define.URL_SUBMIT_SALER_LABEL)) {
                GlobalApplication.showToast(getString(R.string.save_success));
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception ex) {

        }

    }
}
