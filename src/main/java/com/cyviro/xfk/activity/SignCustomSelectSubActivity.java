/*
 * Fetches the house types of one tuan with their commission types and shows one row per house
 * type. Each type's commissions are split into an X list and an A/B list chosen by the sellerType
 * extra. totalDataList, xDataList and abDataList are parallel lists indexed by row position.
 * callbackSuccess fills all three before handing totalDataList to the adapter. Tapping a row
 * returns that position's house type and both lists to the caller with result code 31 and closes
 * the screen.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyviro.xfk.R;
import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.entity.HouseCommissionEntity;
import com.cyviro.xfk.entity.HouseTypeEntity;
import com.cyviro.xfk.util.JSONHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignCustomSelectSubActivity extends BaseQueryActivity {

    /**
     * Sent as the tuanId query parameter of the single load request.
     */
    public String tuanId;
    /**
     * Compared against lowercase "a", "b" and "c" to choose which non-X commissions a row keeps.
     */
    public String sellerType;

    private ListView dataListView;
    private QuickAdapter<HouseTypeEntity> signSellerSubTypeQuickAdapter;

    /**
     * Same index as xDataList and abDataList; reassigned wholesale by callbackSuccess.
     */
    private List<HouseTypeEntity> totalDataList = new ArrayList<HouseTypeEntity>();

    private List<String> infoDataList = new ArrayList<String>();

    /**
     * Per house type, the commissions whose sellerType is X, with any entry titled 现金奖 moved to
     * the front.
     */
    private List<List<HouseCommissionEntity>> xDataList = new ArrayList<List<HouseCommissionEntity>>();
    /**
     * Per house type, the A or B commissions kept for this sellerType, ordered the same way as the
     * X lists.
     */
    private List<List<HouseCommissionEntity>> abDataList = new ArrayList<List<HouseCommissionEntity>>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_custom_select_sub);
        setTitleAndBackButton(getString(R.string.show_sign_type_title), true);
        tuanId = getIntent().getStringExtra("tuanId");
        sellerType = getIntent().getStringExtra("sellerType");

        Log.d("tuaniD = ", tuanId);

        loadData();

        initListView();

    }

    public void loadData() {
        // Produces ?token=T&tuanId=ID, appended to the fixed search path.
        StringBuilder url = new StringBuilder();
        url.append("?").append("token").append("=")
                .append(GlobalApplication.sharePreferenceUtil.getAgent().agentToken).append("&")
                .append("tuanId").append("=")
                .append(tuanId);
        ajax(Define.URL_XINGFUKE + "/api/mobile/commonBussinuess/searchTuanHouseTypeCommissionTypesByTuanId" + url.toString(), null, true);
    }

    public void initListView() {
        dataListView = (ListView) findViewById(R.id.sign_sub_seller_list);
        signSellerSubTypeQuickAdapter = new QuickAdapter<HouseTypeEntity>(this, R.layout.sign_seller_type_sub_item, totalDataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, HouseTypeEntity item) {
            }

            @Override
            protected void convert(BaseAdapterHelper helper, HouseTypeEntity item, final int position) {
                helper.setText(R.id.seller_type_sub_name, item.houseTypeName);
                helper.setText(R.id.seller_type_sub_remark, item.remark);
                List<HouseCommissionEntity> list = xDataList.get(position);
                // With two or more X entries, the one titled 佣金 fills pay_fee1 and any other fills
                // pay_fee; later entries overwrite earlier ones. A single entry shows centred as
                // title:formula. No entries hide all three fields.
                if (list.size() > 1) {
                    helper.setVisible(R.id.pay_fee, true);
                    helper.setVisible(R.id.pay_fee1, true);
                    helper.setVisible(R.id.pay_fee_center, false);
                    for (int i = 0; i < list.size(); i++) {
                        HouseCommissionEntity entity = list.get(i);
                        if (entity.typeTitle.equals("佣金")) {
                            helper.setText(R.id.pay_fee1, "佣金:" + entity.typeFormula);
                        } else {
                            helper.setText(R.id.pay_fee, "现金奖:" + entity.typeFormula);
                        }
                    }
                } else {
                    if (list.size() > 0) {
                        HouseCommissionEntity entity = list.get(0);
                        helper.setVisible(R.id.pay_fee, false);
                        helper.setVisible(R.id.pay_fee1, false);
                        helper.setVisible(R.id.pay_fee_center, true);
                        helper.setText(R.id.pay_fee_center, entity.typeTitle + ":" + entity.typeFormula);
                    } else {
                        helper.setVisible(R.id.pay_fee, false);
                        helper.setVisible(R.id.pay_fee1, false);
                        helper.setVisible(R.id.pay_fee_center, false);
                    }
                }
                // Returns the row's house type and its two commission lists as Serializable extras
                // under result code 31.
                helper.getView(R.id.sub_parent_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("点击了第", "xxxx");
                        Intent intent = new Intent(SignCustomSelectSubActivity.this, SignCustomerActivity.class);
                        intent.putExtra("totalData", (Serializable) totalDataList.get(position));
                        intent.putExtra("abList", (Serializable) abDataList.get(position));
                        intent.putExtra("xList", (Serializable) xDataList.get(position));
                        setResult(31, intent);
                        finish();
                    }
                });
            }

        };
        dataListView.setAdapter(signSellerSubTypeQuickAdapter);
    }

    @Override
    protected void callbackSuccess(String url, String data) {

        // The url is not checked, since this activity issues only one request.
        totalDataList = JSONHelper.parseCollection(data, ArrayList.class, HouseTypeEntity.class);

        Log.d("totalDataList == ", totalDataList.toString());

        for (int i = 0; i < totalDataList.size(); i++) {
            HouseTypeEntity entity = totalDataList.get(i);
            List<HouseCommissionEntity> list;

            // Each house type's nested commission list is turned back into text and parsed again.
            list = JSONHelper.parseCollection(entity.commissionTypeVOList.toString(), ArrayList.class, HouseCommissionEntity.class);

            List<HouseCommissionEntity> abList = new ArrayList<HouseCommissionEntity>();
            List<HouseCommissionEntity> xList = new ArrayList<HouseCommissionEntity>();

            for (int j = 0; j < list.size(); j++) {
                HouseCommissionEntity houseCommissionEntity = list.get(j);
                // X entries always go to the X list. A 现金奖 entry is inserted at index 0 and others
                // are appended, so [佣金, 现金奖] ends up as [现金奖, 佣金].
                if (houseCommissionEntity.sellerType.equals("X")) {
                    if (houseCommissionEntity.typeTitle.equals("现金奖")) {
                        xList.add(0, houseCommissionEntity);
                    } else {
                        xList.add(houseCommissionEntity);
                    }
                } else {
                    Log.d("sellerType == ", sellerType);
                    // For non-X entries, "c" and "b" keep B commissions and "a" keeps A
                    // commissions. Any other sellerType leaves the A/B list empty.
                    if (sellerType.equals("c")) {
                        if (houseCommissionEntity.sellerType.equals("B")) {
                            if (houseCommissionEntity.typeTitle.equals("现金奖")) {
                                abList.add(0, houseCommissionEntity);
                            } else {
                                abList.add(houseCommissionEntity);
                            }
                        }
                    } else if (sellerType.equals("b")) {
                        if (houseCommissionEntity.sellerType.equals("B")) {
                            if (houseCommissionEntity.typeTitle.equals("现金奖")) {
                                abList.add(0, houseCommissionEntity);
                            } else {
                                abList.add(houseCommissionEntity);
                            }
                        }
                    } else if (sellerType.equals("a")) {
                        if (houseCommissionEntity.sellerType.equals("A")) {
                            if (houseCommissionEntity.typeTitle.equals("现金奖")) {
                                abList.add(0, houseCommissionEntity);
                            } else {
                                abList.add(houseCommissionEntity);
                            }
                        }
                    }
                }
            }

            // Added once per house type so both lists stay aligned with totalDataList by index.
            abDataList.add(abList);
            xDataList.add(xList);
        }

        // Hands the parsed house types to the adapter only after both commission lists are
        // complete, since convert reads xDataList by position.
        signSellerSubTypeQuickAdapter.addAllBeforeClean(totalDataList);
    }

}
