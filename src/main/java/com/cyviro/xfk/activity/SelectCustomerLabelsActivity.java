/*
 * Loads a set of label groups for one application, lets the user pick options in each group, and
 * posts the picks back. The intent's type extra (0 when absent) picks both the load and the submit
 * endpoint. callbackSuccess parses the load response into labelEntities and seeds each group's
 * selectedTags. It then redraws the summary strip with showSelectedLabels and rebuilds one row per
 * group with addAllLabelViews. Chip choices, summary deletions and the cascading popup all write
 * into the same selectedTags lists. saveLabels flattens those lists into one customerTags string,
 * and a successful submit closes the activity with RESULT_OK.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyviro.xfk.R;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.entity.CustomerLabelEntity;
import com.cyviro.xfk.entity.CustomerTagEntity;
import com.cyviro.xfk.entity.ProvinceEntity;
import com.cyviro.xfk.popupwindow.CascadingPopWin;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xs.view.base.ChooseLabelsGroupView;
import com.cyviro.xs.view.base.LabelSingleLineView;
import com.cyviro.xs.view.base.SelectedLabelGroupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectCustomerLabelsActivity extends BaseQueryActivity {
    /**
     * Used as the log tag when printing each group's options.
     */
    public static String tag = "SelectCustomerLabelsActivity";
    /**
     * Sent as the applyId query parameter of the load request; read from the intent without a
     * hasExtra check.
     */
    private String applyId = "";
    /**
     * Only used on submit; stays an empty string when the intent has no customerId extra.
     */
    private String customerId = "";
    /**
     * Any value other than 0 selects the saler-label load and submit URLs.
     */
    private int type = 0;//0 客户标签  1 销售评分
    /**
     * Container for the per-group rows; addAllLabelViews empties it and refills it on every call.
     */
    private LinearLayout linearLayout;

    /**
     * The shared state of the screen: each entity's selectedTags is what the summary, the rows and
     * the upload are all built from. The load response replaces the whole list.
     */
    List<CustomerLabelEntity> labelEntities = new ArrayList<>();
    private QuickAdapter<CustomerLabelEntity> quickAdapter;
    /**
     * Summary strip of every current selection; its delete callback edits labelEntities.
     */
    private SelectedLabelGroupView selectedLabelGroupView;

    private Map<Integer, List<String>> listMap = new HashMap<>();
    private List<ProvinceEntity> provinceEntities = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_customer_labels_activity);
        setTitleAndBackButton(getString(R.string.select_customer_label_title), true);
        // Read unconditionally, unlike customerId and type.
        applyId = getIntent().getStringExtra("applyId");
        if (getIntent().hasExtra("customerId")) {
            customerId = getIntent().getStringExtra("customerId");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        // Looks up the two views that callbackSuccess later draws into, before the load request is
        // sent.
        initView();
        loadData();
    }

    /**
     * Both branches build the same query, base?token=T&applyId=A, and differ only in the base URL.
     * callbackSuccess recognises the response by that base URL prefix.
     */
    private void loadData() {
        if (type == 0) {
            StringBuilder url = new StringBuilder(Define.URL_GET_CUSTOMER_LABEL);
            url.append("?").append("token")
                    .append("=")
                    .append(GlobalApplication.sharePreferenceUtil.getAgent().agentToken)
                    .append("&")
                    .append("applyId")
                    .append("=")
                    .append(applyId);
            ajax(url.toString(), null, true);
        } else {
            StringBuilder url = new StringBuilder(Define.URL_GET_SALER_LABEL);
            url.append("?").append("token")
                    .append("=")
                    .append(GlobalApplication.sharePreferenceUtil.getAgent().agentToken)
                    .append("&")
                    .append("applyId")
                    .append("=")
                    .append(applyId);
            ajax(url.toString(), null, true);
        }
    }


    //展示全部选择的标签
    private void showSelectedLabels() {
        // Each entry becomes one chip in the summary strip.
        List<String> selectedStrings = new ArrayList<>();//用于展示的数组
        for (CustomerLabelEntity entity : labelEntities) {
            // A type-3 group shows as one chip of the form tagName:parts, with the parts joined
            // without a separator. For example, tagName "Area" with selections ["P","C","D"] gives
            // "Area:PCD".
            if (entity.tagChoicType == 3) {
                String selectedString = "";
                for (String s : entity.selectedTags) {
                    selectedString += s;
                }
                // A type-3 group with no parts, or only empty parts, adds no chip.
                if (StringUtil.notEmpty(selectedString)) {
                    selectedStrings.add(entity.tagName + ":" + selectedString);
                }
            } else {
                // Other groups add each selected option once. The contains check also merges
                // identical option text coming from different groups into a single chip.
                for (String s : entity.selectedTags) {
                    if (!selectedStrings.contains(s)) {
                        selectedStrings.add(s);
                    }
                }
            }
        }
        //展示选择的
        selectedLabelGroupView.setCheckData(selectedStrings);
    }

    private void initView() {
        selectedLabelGroupView = (SelectedLabelGroupView) findViewById(R.id.selected_label_view);
        // Maps a deleted chip back to the groups. A type-3 group rebuilds its tagName:parts string
        // and clears all its parts on a match. Every other group removes the chip's text if
        // present, so an option shared by two groups is removed from both. The rows are then
        // rebuilt from the edited lists.
        selectedLabelGroupView.setCallBack(new SelectedLabelGroupView.DelCallBack() {
            @Override
            public void delString(String string) {
                for (CustomerLabelEntity entity : labelEntities) {
                    if (entity.tagChoicType == 3) {
                        String selectedString = "";
                        for (String s : entity.selectedTags) {
                            selectedString += s;
                        }
                        if (string.equals(entity.tagName + ":" + selectedString)) {
                            entity.selectedTags.clear();
                        }
                    } else {
                        if (entity.selectedTags.contains(string)) {
                            entity.selectedTags.remove(string);
                        }
                    }
                }
                addAllLabelViews();
            }
        });
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
    }

    /**
     * Rebuilds every row from labelEntities, so all views and listeners are recreated on each
     * call. Only isOpenAllShow carries a row's expanded state across rebuilds.
     */
    private void addAllLabelViews() {
        //将所有数据展示出来，根据选中的数据添加展示
        linearLayout.removeAllViews();
        for (int i = 0; i < labelEntities.size(); i++) {//添加标签布局 并且根据type决定要不要展开还是折叠
            View itemView = LayoutInflater.from(this).inflate(R.layout.select_customer_label_item, null);
            ((TextView) itemView.findViewById(R.id.title_tv)).setText(labelEntities.get(i).tagName);
            TextView multiSelectTextView = (TextView) itemView.findViewById(R.id.multi_select_tv);
            ChooseLabelsGroupView multiLineGroupView = (ChooseLabelsGroupView) itemView.findViewById(R.id.multi_group_view);
            //单选  多选  单选多级
            switch (labelEntities.get(i).tagChoicType) {
                case 1:
                    multiLineGroupView.setMaxSel(1);
                    multiSelectTextView.setVisibility(View.GONE);
                    break;
                case 2:
                    multiLineGroupView.setMaxSel(labelEntities.get(i).tagOptionList.size());
                    multiSelectTextView.setVisibility(View.VISIBLE);
                    break;
                default:
                    multiSelectTextView.setVisibility(View.GONE);
                    break;
            }
            // Options are set before the saved selections are checked, so setChecked finds
            // matching chips.
            multiLineGroupView.setCheckData(labelEntities.get(i).tagOptionList);
            multiLineGroupView.setVisibility(View.VISIBLE);
            Log.d(tag, "label:" + labelEntities.get(i).tagOptionList.toString());
            // Restores the group's current selections in the freshly built chip grid.
            for (String s : labelEntities.get(i).selectedTags) {//设置默认选中
                multiLineGroupView.setChecked(s);
            }
            // Captured so the callback writes to the group this row was built for.
            final int position = i;
            multiLineGroupView.setChooseCallBack(new ChooseLabelsGroupView.ChooseCallBack() {
                @Override
                public void choose(List<String> selectedTypes) {
                    // Stores the list object handed over by the group view in place of the old
                    // one, so later clears and removals act on that list.
                    labelEntities.get(position).selectedTags = selectedTypes;
                    showSelectedLabels();//展示全部选择的标签
                }

                @Override
                public void chooseMaxTip(int max) {
                    // Shown when the user tries to pick more than the group's limit.
                    GlobalApplication.showToast(labelEntities.get(position).tagName + "最多可以选择" + max + "个");
                }
            });
            final LabelSingleLineView labelSingleLineView = (LabelSingleLineView) itemView.findViewById(R.id.label_linearlayout);
            final ImageView moreImg = (ImageView) itemView.findViewById(R.id.more_img);
            final View lineView = itemView.findViewById(R.id.line_view);
            LinearLayout parentLayout = (LinearLayout) itemView.findViewById(R.id.item_ly);

            // An expanded row shows only the full chip grid and has no row click handler.
            if (labelEntities.get(i).isOpenAllShow == 1) {//已经展开了
                moreImg.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                labelSingleLineView.setVisibility(View.GONE);
                multiLineGroupView.setVisibility(View.VISIBLE);
                parentLayout.setOnClickListener(null);
            } else {
                moreImg.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                labelSingleLineView.setVisibility(View.VISIBLE);

                // A collapsed type-3 row previews its parts as one concatenated chip, and nothing
                // when that text is empty. Other types preview each selected option.
                if (labelEntities.get(i).tagChoicType == 3) {//添加这个标签
                    String selectedString = "";
                    for (String s : labelEntities.get(i).selectedTags) {
                        selectedString += s;
                    }
                    if (StringUtil.notEmpty(selectedString)) {
                        List<String> selectedLabels = new ArrayList<>();
                        selectedLabels.add(selectedString);
                        labelSingleLineView.addLabelView(this, selectedLabels);
                    }
                } else {
                    labelSingleLineView.addLabelView(this, labelEntities.get(i).selectedTags);
                }
                multiLineGroupView.setVisibility(View.GONE);
                //点击后展开
                final int index = i;
                parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (labelEntities.get(index).tagChoicType == 3) {//显示选择单选多级的pop
                            String provinceName = "";
                            String cityName = "";
                            String areaName = "";
                            // Picks the popup's starting names. One to three current selections
                            // are used in order as province, city and area. Any other count,
                            // including zero, falls back to defaultSelectTags of size one to
                            // three; otherwise all three stay empty. Example: no selections and
                            // defaults ["P","C"] give province P, city C, area "".
                            switch (labelEntities.get(index).selectedTags.size()) {
                                default:
                                    int size = labelEntities.get(index).defaultSelectTags.size();
                                    if (size == 1) {
                                        provinceName = labelEntities.get(index).defaultSelectTags.get(0);
                                    } else if (size == 2) {
                                        provinceName = labelEntities.get(index).defaultSelectTags.get(0);
                                        cityName = labelEntities.get(index).defaultSelectTags.get(1);
                                    } else if (size == 3) {
                                        provinceName = labelEntities.get(index).defaultSelectTags.get(0);
                                        cityName = labelEntities.get(index).defaultSelectTags.get(1);
                                        areaName = labelEntities.get(index).defaultSelectTags.get(2);
                                    }
                                    break;
                                case 1:
                                    provinceName = labelEntities.get(index).selectedTags.get(0);
                                    break;
                                case 2:
                                    provinceName = labelEntities.get(index).selectedTags.get(0);
                                    cityName = labelEntities.get(index).selectedTags.get(1);
                                    break;
                                case 3:
                                    provinceName = labelEntities.get(index).selectedTags.get(0);
                                    cityName = labelEntities.get(index).selectedTags.get(1);
                                    areaName = labelEntities.get(index).selectedTags.get(2);
                                    break;
                            }
                            // Opens the cascading picker with the group's cascadeNum and the
                            // starting names chosen above.
                            CascadingPopWin cascadingPopWin = new CascadingPopWin(SelectCustomerLabelsActivity.this, labelEntities.get(index).cascadeNum, provinceName, cityName, areaName, new CascadingPopWin.CascadingCallback() {
                                @Override
                                public void enter(String firstName, String secondName, String thirdName) {
                                    labelEntities.get(index).selectedTags.clear();
                                    labelEntities.get(index).selectedTags.add(firstName);
                                    labelEntities.get(index).selectedTags.add(secondName);
                                    labelEntities.get(index).selectedTags.add(thirdName);

                                    List<String> addStrings = new ArrayList<>();
                                    addStrings.add(firstName + secondName + thirdName);
                                    labelSingleLineView.addLabelView(SelectCustomerLabelsActivity.this, addStrings);//向第一个添加选择的title

                                    showSelectedLabels();//展示全部选择的标签
                                }
                            });
                            cascadingPopWin.setTitleTv(labelEntities.get(index).tagName);
                            // The listener is set before showing the popup, so dismissing it
                            // always undoes the 0.7 dimming applied below.
                            cascadingPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    setBackgroundAlpha(1f);
                                }
                            });
                            // Passes the group's raw tagOption string, not the parsed
                            // tagOptionList.
                            cascadingPopWin.setCityData(labelEntities.get(index).tagOption);
                            setBackgroundAlpha(0.7f);
                            cascadingPopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        } else {//单选 多选 显示all布局
                            // Recording isOpenAllShow keeps the row expanded after the next
                            // rebuild; the views are switched in place here without a rebuild.
                            labelEntities.get(index).isOpenAllShow = 1;
                            moreImg.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                            labelSingleLineView.setVisibility(View.GONE);
                            multiLineGroupView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            linearLayout.addView(itemView);
        }
    }

    /**
     * Flattens the selections into the customerTags parameter and posts it to the endpoint chosen
     * by type.
     */
    public void saveLabels(View view) {//整理数据  上传选中的
        List<String> uploadStrings = new ArrayList<>();
        for (CustomerLabelEntity entity : labelEntities) {
            if (entity.tagChoicType == 3) {//单选多级
                String selectedString = "";
                // Converts the list's toString form into parts joined by #. For example,
                // ["P","C","D"] becomes "[P, C, D]", then "P,C,D", then "P#C#D", uploaded as
                // tagName:P#C#D. Spaces inside part names are dropped as well.
                selectedString = entity.selectedTags.toString().replace("[", "").replace("]", "").replaceAll(" ", "");
                if (StringUtil.notEmpty(selectedString)) {
                    selectedString = selectedString.replaceAll(",", "#");
                    uploadStrings.add(entity.tagName + ":" + selectedString);
                }
            } else {
                // Every non-empty selected option of other group types is uploaded as a separate
                // entry.
                for (String s : entity.selectedTags) {
                    if (StringUtil.notEmpty(s)) {
                        uploadStrings.add(s);
                    }
                }
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
        // Joins the entries with @: ["Area:P#C#D","VIP"] becomes "[Area:P#C#D, VIP]" and then
        // "Area:P#C#D@VIP". An empty list gives "". Spaces are removed and any comma inside an
        // entry also becomes @.
        String str = uploadStrings.toString().trim();
        params.put("customerTags", str.substring(1, str.length() - 1).replaceAll(" ", "").replaceAll(",", "@"));
        params.put("customerId", customerId);
        if (type == 0) {
            ajax(Define.URL_SUBMIT_CUSTOMER_LABEL, params, true);
        } else {
            ajax(Define.URL_SUBMIT_SALER_LABEL, params, true);
        }
    }

    @Override
    protected void callbackSuccess(String url, String data) {
        try {
            // Dispatches by URL prefix, because the load and submit requests share this callback.
            if (url.startsWith(Define.URL_GET_CUSTOMER_LABEL) || url.startsWith(Define.URL_GET_SALER_LABEL)) {
                JSONObject jsonObject = new JSONObject(data);
                CustomerTagEntity entity = JSONHelper.parseObject(data, CustomerTagEntity.class);
                // Groups come from the customerTagsList field of the response and replace the
                // previous list entirely.
                labelEntities = JSONHelper.parseCollection(entity.customerTagsList, ArrayList.class, CustomerLabelEntity.class);
                for (int i = 0; i < labelEntities.size(); i++) {
                    // Starts each group with no selections, so only selectedTagOption from the
                    // server seeds them.
                    labelEntities.get(i).selectedTags.clear();
                    // Options, selections and defaults are only parsed when tagOption is non-empty
                    // and not "[]". A group without options keeps empty lists.
                    if (StringUtil.notEmpty(labelEntities.get(i).tagOption) && !"[]".equals(labelEntities.get(i).tagOption)) {
                        labelEntities.get(i).tagOptionList = StringUtil.stringToList(labelEntities.get(i).tagOption);
                        if (StringUtil.notEmpty(labelEntities.get(i).selectedTagOption) && !"[]".equals(labelEntities.get(i).selectedTagOption)) {
                            labelEntities.get(i).selectedTags.addAll(StringUtil.stringToList(labelEntities.get(i).selectedTagOption));
                        }
                        if (StringUtil.notEmpty(labelEntities.get(i).defaultSelectedTagOption) && !"[]".equals(labelEntities.get(i).defaultSelectedTagOption)) {
                            labelEntities.get(i).defaultSelectTags.addAll(StringUtil.stringToList(labelEntities.get(i).defaultSelectedTagOption));
                        }
                    }
                }
                // The summary is drawn first, then the rows are rebuilt from the same freshly
                // parsed lists.
                showSelectedLabels();//展示全部选择的标签
                addAllLabelViews();//添加标签到linearlayout
            } else if (url.startsWith(Define.URL_SUBMIT_CUSTOMER_LABEL) || url.startsWith(Define.URL_SUBMIT_SALER_LABEL)) {
                // A successful save reports RESULT_OK to the caller and closes the screen.
                GlobalApplication.showToast(getString(R.string.save_success));
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            // Any parse or rendering error is printed and ignored, leaving the screen as it was.
            e.printStackTrace();
        }
    }
}
