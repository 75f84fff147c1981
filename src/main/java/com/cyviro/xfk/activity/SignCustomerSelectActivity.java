/*
 * Shows the teams tied to an application and lets the user drill into one of them. onCreate reads
 * the applyId and sellerType extras, requests the team list for applyId, then builds the list
 * adapter, and the response replaces the adapter's contents. Tapping a row opens
 * SignCustomSelectSubActivity with that team's id, and a result of 31 from it is passed straight
 * back to this screen's caller.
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
import com.cyviro.xfk.entity.SellerTypeEntity;
import com.cyviro.xfk.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

public class SignCustomerSelectActivity extends BaseQueryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_customer_select);
        setTitleAndBackButton(getString(R.string.show_sign_sellter_title), true);
        // applyId only feeds the query in loadData; sellerType is not used here except to be
        // forwarded unchanged to the sub screen.
        applyId = getIntent().getStringExtra("applyId");
        sellerType = getIntent().getStringExtra("sellerType");
        loadData();
        initListView();
    }

    private List<SellerTypeEntity> dataList = new ArrayList<SellerTypeEntity>();
    /// 团队类型
    private ListView dataListView;
    private QuickAdapter<SellerTypeEntity> signSellerTypeQuickAdapter;
    private String applyId;
    private String sellerType;

    public void loadData()
    {
        // With string concatenation, a missing applyId extra is sent as the literal text null.
        String url = Define.URL_XINGFUKE
                + "/api/mobile/commonBussinuess/searchTuansByApplyId"
                + "?token=" + GlobalApplication.sharePreferenceUtil.getAgent().agentToken
                + "&applyId=" + applyId;
        this.ajax(url, null, true);
    }

    public void initListView(){
        dataListView = (ListView)this.findViewById(R.id.sign_seller_list);
        // The adapter is created after loadData has sent its request, so callbackSuccess depends
        // on this field being set before the response is handled.
        signSellerTypeQuickAdapter = new QuickAdapter<SellerTypeEntity>(SignCustomerSelectActivity.this,
                R.layout.sign_sellter_type_item, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, SellerTypeEntity item) {
                // Fills the row's name and remark text from the parsed entity.
                helper.setText(R.id.seller_type_name, item.tuanName);
                helper.setText(R.id.seller_type_remark, item.remark);
            }

            @Override
            protected void convert(BaseAdapterHelper helper, final SellerTypeEntity item, int position) {
                // The listener goes on the row's parent view, and item is final, so each row's
                // listener keeps its own team's tuanId.
                helper.getView(R.id.parent_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignCustomerSelectActivity.this, SignCustomSelectSubActivity.class);
                        intent.putExtra("tuanId", item.tuanId);
                        intent.putExtra("sellerType", sellerType);
                        startActivityForResult(intent, 31);
                    }
                });
            }
        };

        dataListView.setAdapter(signSellerTypeQuickAdapter);
    }

    @Override
    protected void callbackSuccess(String url, String result)
    {
        // Replaces dataList with the parsed response and hands the new list to the adapter's
        // addAllBeforeClean.
        dataList = (List) JSONHelper.parseCollection(result,ArrayList.class,SellerTypeEntity.class);
        signSellerTypeQuickAdapter.addAllBeforeClean(dataList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result 31 for request 31 closes the chain: the same Intent goes back to the caller
        // with 31, so the pick travels up through both screens; any other result leaves this list
        // open.
        if(requestCode == 31 && resultCode == 31){
            setResult(31, data);
            finish();
        }
    }

}
