/*
 * Loads one application's signing record from the server and shows it either as a read-only
 * summary, when the deal is frozen, or as an editable form that can be submitted back.
 * callbackSuccess parses the load response into signDetailEntity, dealEntity and houseTypeEntity,
 * splits the commission entries into xArr (seller type "X") and abArr, collects the payment
 * methods, and then calls initData, which picks the layout. In the editable layout, setVisiView
 * and signTextWatcher fill four commission slots from the sign price. The photo grid combines
 * server picture names in picList with local picks held in the static Bimp lists, which a
 * background thread decodes. Sign gathers the fields, files and chosen agents into one request,
 * and results from the picker screens arrive through onActivityResult.
 */
package com.cyviro.xfk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.CommonAdapter;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.dialog.SignSuccessTipsDialog;
import com.cyviro.xfk.entity.CommisionEntity;
import com.cyviro.xfk.entity.CommissionEntity;
import com.cyviro.xfk.entity.DealEntity;
import com.cyviro.xfk.entity.HouseCommissionEntity;
import com.cyviro.xfk.entity.HouseTypeEntity;
import com.cyviro.xfk.entity.SignDetailEntity;
import com.cyviro.xfk.popupwindow.NodataListWin;
import com.cyviro.xfk.popupwindow.SelectPayTypePopWin;
import com.cyviro.xfk.util.Bimp;
import com.cyviro.xfk.util.CommonUtil;
import com.cyviro.xfk.util.DensityUtil;
import com.cyviro.xfk.util.FormatFloatUtil;
import com.cyviro.xfk.util.ImageFileUtils;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xs.view.base.InputPriceEditText;
import com.cyviro.xs.view.base.NoScollList;
import com.cyviro.xs.view.base.NoScrollGridView;
import com.google.gson.JsonIOException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**客户点击签约页面
 */
public class SignCustomerActivity extends BaseQueryActivity {

    /**
     * Read from the launching Intent in onCreate; applyId keys both the load and the submit
     * request and is forwarded to the type and employee pickers.
     */
    private String applyId, projectId, sellerType;
    private float signPrice;
    /**
     * commissionPrice holds the platform total as text; Sign parses it with Double.parseDouble, so
     * it must be numeric by then. houseTypeId comes from the deal and is replaced by the type
     * picker's result.
     */
    private String commissionPrice, houseTypeId;
    private InputPriceEditText signPriceEditText;
    private EditText areaEditText, ownerNameEditText, phoneEditText, remarkEditText;
    private TextView houseNameTextView, totalXPrice, totalABPrice, signDateTextView, oddNumEdTextView, payTypeTV, signType, signTypeRemark, companyName;
    private EditText roomNumEditText;
    /**
     * Built only on the editable path by initGridAdapter, which is why onRestart checks canEdit
     * before touching it.
     */
    private GridAdapter photoAdapter;
    private ScrollView scrollView;
    /**
     * Slots 1 and 2 show the first two entries of xArr, slots 3 and 4 the first two of abArr;
     * setVisiView writes them and the totals are re-read from their text.
     */
    private TextView commission_title1, commission_title2, commission_title3, commission_title4;
    private TextView commission_total1, commission_total2, commission_total3, commission_total4;
    private TextView typeFormula1, typeFormula2, typeFormula3, typeFormula4;

    /**
     * Both adapters belong to the read-only layout and are created by initAdapter.
     */
    private QuickAdapter<CommissionEntity> feeQuickAdapter;
    private QuickAdapter<CommissionEntity> commissionQuickAdapter;
    private QuickAdapter<String> cannotEditAdapter;
    private NoScollList feeNoScollList, commissionNoScollList;
    private CommonAdapter<String> adapter;

    /**
     * Request code for the camera; photo() stores the target file in path before starting it, and
     * onActivityResult adds that path when the result comes back.
     */
    private static final int TAKE_PICTURE = 0;
    public ArrayList<String> list = new ArrayList<>();
    private String path = "";
    /**
     * Replaced by parsed objects when the load response arrives; the initial empty instances only
     * stand in until then.
     */
    private SignDetailEntity signDetailEntity = new SignDetailEntity();
    private DealEntity dealEntity = new DealEntity();
    private HouseTypeEntity houseTypeEntity = new HouseTypeEntity();
    /**
     * Parsed from houseTypeInfo.commissionTypeVOList in the load response, then split into xArr
     * and abArr.
     */
    private List<HouseCommissionEntity> houseCommissionEntities = new ArrayList<>();
    /**
     * searchResult shows searchAgentNames in a popup and maps the chosen index back into
     * agentEntities, so the two lists must stay in the same order.
     */
    private List<CommisionEntity> agentEntities = new ArrayList<>();
    private List<String> searchAgentNames = new ArrayList<>();   //用于填充搜索数据
    private List<HouseTypeEntity> areaEntities = new ArrayList<>();
    private TextView projectSearchAName, projectSearchBName;    //搜索框
    /**
     * Set to "A" or "B" to say which commissioner slot the search popup fills.
     */
    private String markSearchClick = "";                       //搜索框标记
    /**
     * agentAId starts as the current user's agent id (set in onCreate) and is replaced by the
     * deal's or a picked commissioner; Sign refuses to submit when the A and B ids are equal.
     */
    private String agentAId = "", agentBId = "";
    private String agentAName = "", agentBName = "";
    private String agentATel = "", agentBTel = "";

    /**
     * After loading, any entry titled 现金奖 is put at the front, so slot 1 or 3 shows it when
     * present; the type picker replaces both lists wholesale.
     */
    public List<HouseCommissionEntity> xArr = new ArrayList<>();
    public List<HouseCommissionEntity> abArr = new ArrayList<>();

    private List<String> payTypeData = new ArrayList<>();

    /**
     * Server picture names; initData splits dealPic on "#" into this list and Sign joins it back
     * with "#".
     */
    public ArrayList<String> picList = new ArrayList<>();
    /**
     * Names the preview screen reports as deleted (request 510, result 510); each is removed from
     * picList.
     */
    public ArrayList<String> delList = new ArrayList<>();
    /**
     * Last bitmap decoded by the loader thread in loading().
     */
    private Bitmap bm;
    /**
     * Chooses channelType in Sign: true sends "0", false sends "1".
     */
    private boolean isLocal = true;

    private int houseTypePosition = 0;
    /**
     * Upper bound on server plus local pictures before GridAdapter stops drawing the add tile.
     */
    public int maxSel = 5;
    /**
     * Set by initData from the deal's freezing flag; true means the editable layout and photo grid
     * exist.
     */
    private boolean canEdit = false;
    /**
     * On gaining focus, moves the cursor to the end of the text; it casts the view to EditText, so
     * it is only meant for views of that type.
     */
    public View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                EditText editText = (EditText) v;
                editText.setSelection(editText.getText().toString().length());
            }
        }
    };

    /**
     * Only records the length before each change; the other two callbacks do nothing.
     */
    TextWatcher phoneNumberTextWatcher = new TextWatcher() {
        private int lastLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Recomputes the four commission slots and both labels whenever the sign price changes.
     * initData attaches it only after filling the form, so the initial setText does not run it.
     */
    TextWatcher signTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //房屋签约价格
            double houseTotalPrice = 0.00;

            //协佣互联X数据
            if (signPriceEditText.getText().length() > 0) {
                // Only a non-empty field updates roomPriceTotal, which Sign submits in place of
                // the field's text; clearing the field keeps the last value there.
                dealEntity.roomPriceTotal = Double.parseDouble(signPriceEditText.getText().toString());

                houseTotalPrice = Double.parseDouble(signPriceEditText.getText().toString());
            }

            for (int i = 0; i < xArr.size(); i++) {

                HouseCommissionEntity houseCommissionEntity = xArr.get(i);

                // Entries are matched by title rather than by position. Example: rate "0.01",
                // amount "500", price 1000000 gives 0.01 × 1000000 + 500 = 10500, shown as
                // "10500.00".
                if (houseCommissionEntity.typeTitle.equals("现金奖")) {

                    double total = Double.parseDouble(houseCommissionEntity.rate) * houseTotalPrice + Double.parseDouble(houseCommissionEntity.amount);

                    // A slot is only rewritten when it already holds text; an empty slot becomes
                    // "0" so that the parseDouble calls below never see "".
                    if (commission_total1.getText().toString().isEmpty()) {
                        commission_total1.setText("0");
                    } else {
                        commission_total1.setText(String.valueOf(String.format("%.2f", total)));
                    }

                    // Keeps slot 2 parseable when the X list holds only a cash entry.
                    if (commission_total2.getText().toString().isEmpty()) {
                        commission_total2.setText("0");
                    }

                } else if (houseCommissionEntity.typeTitle.equals("佣金")) {

                    double total = Double.parseDouble(houseCommissionEntity.rate) * houseTotalPrice + Double.parseDouble(houseCommissionEntity.amount);

                    if (commission_total2.getText().toString().isEmpty()) {
                        commission_total2.setText("0");
                    } else {
                        commission_total2.setText(String.valueOf(String.format("%.2f", total)));
                    }

                }

            }

            // Sums the text of slots 1 and 2. Example: "10500.00" + "2000.00" gives the label
            // "平台佣金 (12500.00元)" and commissionPrice "12500.0", which Sign later reformats to two
            // decimals.
            Double xNum1 = Double.parseDouble(commission_total1.getText().toString()) + Double.parseDouble(commission_total2.getText().toString());
            totalXPrice.setText(String.valueOf("平台佣金 (" + String.format("%.2f", xNum1) + "元)"));
            commissionPrice = xNum1.toString();

            //电商AB数据
            for (int i = 0; i < abArr.size(); i++) {

                HouseCommissionEntity houseCommissionEntity = abArr.get(i);

                if (houseCommissionEntity.typeTitle.equals("现金奖")) {

                    double total = Double.parseDouble(houseCommissionEntity.rate) * houseTotalPrice + Double.parseDouble(houseCommissionEntity.amount);

                    if (commission_total3.getText().toString().isEmpty()) {
                        commission_total3.setText("0");
                    } else {
                        commission_total3.setText(String.valueOf(String.format("%.2f", total)));
                    }

                    if (commission_total4.getText().toString().isEmpty()) {
                        commission_total4.setText("0");
                    }

                } else if (houseCommissionEntity.typeTitle.equals("佣金")) {

                    double total = Double.parseDouble(houseCommissionEntity.rate) * houseTotalPrice + Double.parseDouble(houseCommissionEntity.amount);

                    if (commission_total4.getText().toString().isEmpty()) {
                        commission_total4.setText("0");
                    } else {
                        commission_total4.setText(String.valueOf(String.format("%.2f", total)));
                    }

                }

            }
            // The same sum for the AB slots 3 and 4.
            Double abNum1 = Double.parseDouble(commission_total3.getText().toString()) + Double.parseDouble(commission_total4.getText().toString());

            // sellerType "a" gives the A类 label, while "b" and "c" give B类; any other value leaves
            // the label unchanged.
            if (getIntent().getStringExtra("sellerType").equals("c")) {
                totalABPrice.setText("B类佣金(" + String.format("%.2f", abNum1) + "元)");
            } else if (getIntent().getStringExtra("sellerType").equals("a")) {
                totalABPrice.setText("A类佣金(" + String.format("%.2f", abNum1) + "元)");
            } else if (getIntent().getStringExtra("sellerType").equals("b")) {
                totalABPrice.setText("B类佣金(" + String.format("%.2f", abNum1) + "元)");
            }

        }
    };
    /**
     * Limits the area to one decimal point and at most two decimal places by trimming text as it
     * is typed.
     */
    TextWatcher areaTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Examples: "." becomes "0."; "12.345" has 3 digits after the point and loses its last
            // character to give "12.34"; "1.2." has two points and becomes "1.2". Each setText
            // calls this watcher again, and that pass finds nothing more to trim.
            int first = areaEditText.getText().toString().indexOf(".");
            int length = areaEditText.getText().toString().length();
            int num = countStr(areaEditText.getText().toString(), '.');

            if (first >= 0) {
                if (first == 0) {
                    String areaText = areaEditText.getText().toString();
                    areaEditText.setText("0" + areaText);
                    areaEditText.setSelection(areaEditText.getText().toString().length());
                } else if (length - first - 1 > 2 || num >= 2) {
                    // Removes the last character, wherever the cursor was, then puts the cursor at
                    // the end.
                    areaEditText.setText(areaEditText.getText().toString().substring(0, areaEditText.getText().toString().length() - 1));
                    areaEditText.setSelection(areaEditText.getText().toString().length());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_customer);
        setTitleAndBackButton(getString(R.string.show_sign_detail_title), true);
        // Extras are read before loading because loadData and the pickers use applyId.
        applyId = getIntent().getStringExtra("applyId");
        projectId = getIntent().getStringExtra("projectId");
        sellerType = getIntent().getStringExtra("sellerType");
        agentAId = GlobalApplication.CURRENT_USER.agentId;
        // Clears the shared picture state left by any earlier screen, so the grid starts empty.
        Bimp.removeAllData();
        loadData();
    }

    /**
     * 加载页面数据
     */
    public void loadData() {
        // The token is taken from the stored agent in shared preferences, while Sign sends the one
        // on CURRENT_USER.
        String para = "?token=" + GlobalApplication.sharePreferenceUtil.getAgent().agentToken
                + "&applyId=" + applyId;
        // The response comes back through callbackSuccess, which matches it by the
        // URL_GET_SIGN_DATA prefix.
        ajax(Define.URL_GET_SIGN_DATA + para, null, true);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Both adapters show rows as "name:" and value; feeNoScollList and commissionNoScollList
        // must already be found, as initCanNotEditData does first.
        feeQuickAdapter = new QuickAdapter<CommissionEntity>(this, R.layout.all_fee_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, CommissionEntity item) {
                helper.setText(R.id.title_tv, item.name + ":");
                helper.setText(R.id.fee_tv, item.value);
            }
        };
        feeNoScollList.setAdapter(feeQuickAdapter);

        commissionQuickAdapter = new QuickAdapter<CommissionEntity>(this, R.layout.all_fee_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, CommissionEntity item) {
                helper.setText(R.id.title_tv, item.name + ":");
                helper.setText(R.id.fee_tv, item.value);
            }
        };
        commissionNoScollList.setAdapter(commissionQuickAdapter);
    }

    /**
     * Binds the editable form's views and attaches their listeners. It is called only from
     * initData's editable branch, after xArr and abArr are filled, and it ends by drawing the
     * commission slots.
     */
    private void initView() {


        aq.id(R.id.sign_btn).gone();
        commission_title1 = (TextView) findViewById(R.id.commission_title1);
        commission_title2 = (TextView) findViewById(R.id.commission_title2);
        commission_title3 = (TextView) findViewById(R.id.commission_title3);
        commission_title4 = (TextView) findViewById(R.id.commission_title4);
        commission_total1 = (TextView) findViewById(R.id.commission_total1);
        commission_total2 = (TextView) findViewById(R.id.commission_total2);
        commission_total3 = (TextView) findViewById(R.id.commission_total3);
        commission_total4 = (TextView) findViewById(R.id.commission_total4);

        typeFormula1 = (TextView) findViewById(R.id.typeFormula1);
        typeFormula2 = (TextView) findViewById(R.id.typeFormula2);
        typeFormula3 = (TextView) findViewById(R.id.typeFormula3);
        typeFormula4 = (TextView) findViewById(R.id.typeFormula4);

        totalXPrice = (TextView) findViewById(R.id.total_price_text);
        totalABPrice = (TextView) findViewById(R.id.ab_total_price);
        signType = (TextView) findViewById(R.id.sign_type);
        signTypeRemark = (TextView) findViewById(R.id.sign_type_remark);
        companyName = (TextView) findViewById(R.id.conpony_name);
        payTypeTV = (TextView) findViewById(R.id.select_pay_type_tv);

        signPriceEditText = (InputPriceEditText) findViewById(R.id.sign_price);
        signPriceEditText.setOnFocusChangeListener(onFocusChangeListener);

        areaEditText = (EditText) findViewById(R.id.area);
        areaEditText.addTextChangedListener(areaTextWatcher);
        areaEditText.setOnFocusChangeListener(onFocusChangeListener);

        projectSearchAName = (TextView) findViewById(R.id.project_search_a_name);
        projectSearchAName.setOnFocusChangeListener(onFocusChangeListener);
        projectSearchBName = (TextView) findViewById(R.id.project_search_b_name);
        projectSearchBName.setOnFocusChangeListener(onFocusChangeListener);

        phoneEditText = (EditText) findViewById(R.id.phone_number);
        phoneEditText.addTextChangedListener(phoneNumberTextWatcher);
        phoneEditText.setOnFocusChangeListener(onFocusChangeListener);

        oddNumEdTextView = (TextView) findViewById(R.id.odd_number);
        roomNumEditText = (EditText) findViewById(R.id.room_number);
        signDateTextView = (TextView) findViewById(R.id.sign_date);
        houseNameTextView = (TextView) findViewById(R.id.house_name);
        ownerNameEditText = (EditText) findViewById(R.id.owner_name);
        ownerNameEditText.setOnFocusChangeListener(onFocusChangeListener);

        remarkEditText = (EditText) findViewById(R.id.remark);
        remarkEditText.setOnFocusChangeListener(onFocusChangeListener);
        // Adds the two fixed choices 本地 and 全国 each time the view is set up.
        HouseTypeEntity housetype1 = new HouseTypeEntity();
        housetype1.houseTypeName = "本地";
        areaEntities.add(housetype1);
        HouseTypeEntity housetype2 = new HouseTypeEntity();
        housetype2.houseTypeName = "全国";
        areaEntities.add(housetype2);

        Log.d("111进入初始化界面", "123");
        setVisiView(xArr, abArr);

    }

    /**
     * Picks which commission slots and no-data placeholders to show from the two list sizes, then
     * writes each slot's title, formula and total as roomPriceTotal × rate + amount. Only the
     * first two entries of each list are used. Size pairs that no branch names, such as an empty X
     * list with a one-entry AB list, change no visibility and fill no slot; the totals at the end
     * are still summed from the slots' current text.
     */
    public void setVisiView(List xArr, List abArr) {

        // Branches: both lists have 2 or more entries; X has fewer than 2 (including 0) while AB
        // has 2 or more; X has 2 or more while AB has fewer than 2; both have exactly 1; both are
        // empty.
        if (xArr.size() >= 2 && abArr.size() >= 2) {

            Log.d("两个都有佣金和电商费,显示佣金1,2,3,4.无数据隐藏", "111");

            aq.id(R.id.commission_view1).visible();
            aq.id(R.id.commission_view2).visible();

            aq.id(R.id.commission_view3).visible();
            aq.id(R.id.commission_view4).visible();
            aq.id(R.id.nodata1).gone();
            aq.id(R.id.nodata2).gone();

            for (int i = 0; i < xArr.size(); i++) {
                HouseCommissionEntity houseCommissionEntity = (HouseCommissionEntity) xArr.get(i);

                if (i == 0) {
                    commission_title1.setText(houseCommissionEntity.typeTitle);
                    typeFormula1.setText(houseCommissionEntity.typeFormula);

                    Log.d("String.valueOf(dealEntity.roomPriceTotal) == ", String.valueOf(dealEntity.roomPriceTotal) + "");
                    // Converting to a String and back leaves the double unchanged. Example: price
                    // 1000000.0, rate "0.02", amount "0" gives "20000.00".
                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total1.setText(String.valueOf(String.format("%.2f", total)));

                } else if (i == 1) {
                    commission_title2.setText(houseCommissionEntity.typeTitle);
                    typeFormula2.setText(houseCommissionEntity.typeFormula);


                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total2.setText(String.valueOf(String.format("%.2f", total)));

                }

            }

            for (int i = 0; i < abArr.size(); i++) {
                HouseCommissionEntity houseCommissionEntity = (HouseCommissionEntity) abArr.get(i);
                if (i == 0) {
                    commission_title3.setText(houseCommissionEntity.typeTitle);
                    typeFormula3.setText(houseCommissionEntity.typeFormula);

                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total3.setText(String.valueOf(String.format("%.2f", total)));

                } else if (i == 1) {
                    commission_title4.setText(houseCommissionEntity.typeTitle);
                    typeFormula4.setText(houseCommissionEntity.typeFormula);

                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total4.setText(String.valueOf(String.format("%.2f", total)));
                }

            }

        } else if (xArr.size() < 2 && abArr.size() >= 2) {

            aq.id(R.id.commission_view1).visible();
            aq.id(R.id.commission_view2).gone();

            aq.id(R.id.commission_view3).visible();
            aq.id(R.id.commission_view4).visible();
            aq.id(R.id.nodata1).gone();
            aq.id(R.id.nodata2).gone();

            for (int i = 0; i < xArr.size(); i++) {
                HouseCommissionEntity houseCommissionEntity = (HouseCommissionEntity) xArr.get(i);

                if (i == 0) {
                    commission_title1.setText(houseCommissionEntity.typeTitle);
                    typeFormula1.setText(houseCommissionEntity.typeFormula);

                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total1.setText(String.valueOf(String.format("%.2f", total)));

                }

            }

            for (int i = 0; i < abArr.size(); i++) {
                HouseCommissionEntity houseCommissionEntity = (HouseCommissionEntity) abArr.get(i);
                if (i == 0) {

                    commission_title3.setText(houseCommissionEntity.typeTitle);
                    typeFormula3.setText(houseCommissionEntity.typeFormula);

                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total3.setText(String.valueOf(String.format("%.2f", total)));

                } else if (i == 1) {
                    commission_title4.setText(houseCommissionEntity.typeTitle);
                    typeFormula4.setText(houseCommissionEntity.typeFormula);

                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total4.setText(String.valueOf(String.format("%.2f", total)));
                }

            }

        } else if (xArr.size() >= 2 && abArr.size() < 2) {

            aq.id(R.id.commission_view1).visible();
            aq.id(R.id.commission_view2).visible();

            aq.id(R.id.commission_view3).visible();
            aq.id(R.id.commission_view4).gone();
            aq.id(R.id.nodata1).gone();
            aq.id(R.id.nodata2).gone();



            for (int i = 0; i < xArr.size(); i++) {
                HouseCommissionEntity houseCommissionEntity = (HouseCommissionEntity) xArr.get(i);

                if (i == 0) {
                    commission_title1.setText(houseCommissionEntity.typeTitle);
                    typeFormula1.setText(houseCommissionEntity.typeFormula);

                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total1.setText(String.valueOf(String.format("%.2f", total)));

                } else if (i == 1) {
                    commission_title2.setText(houseCommissionEntity.typeTitle);
                    typeFormula2.setText(houseCommissionEntity.typeFormula);

                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total2.setText(String.valueOf(String.format("%.2f", total)));

                }

            }

            for (int i = 0; i < abArr.size(); i++) {
                HouseCommissionEntity houseCommissionEntity = (HouseCommissionEntity) abArr.get(i);
                if (i == 0) {
                    commission_title3.setText(houseCommissionEntity.typeTitle);
                    typeFormula3.setText(houseCommissionEntity.typeFormula);

                    double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                    commission_total3.setText(String.valueOf(String.format("%.2f", total)));
                }
            }
        } else if (xArr.size() == 1 && abArr.size() == 1) {

            aq.id(R.id.commission_view1).visible();
            aq.id(R.id.commission_view2).gone();

            aq.id(R.id.commission_view3).visible();
            aq.id(R.id.commission_view4).gone();
            aq.id(R.id.nodata1).gone();
            aq.id(R.id.nodata2).gone();

            for (int i = 0; i < xArr.size(); i++) {


                HouseCommissionEntity houseCommissionEntity = (HouseCommissionEntity) xArr.get(i);

                if (i == 0) {
                    try {
                        commission_title1.setText(houseCommissionEntity.typeTitle);
                        // An empty formula is shown as "0".
                        if (!houseCommissionEntity.typeFormula.isEmpty()) {
                            typeFormula1.setText(houseCommissionEntity.typeFormula);
                        } else {
                            typeFormula1.setText("0");
                        }

                        double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                        commission_total1.setText(String.valueOf(String.format("%.2f", total)));


                    } catch (JsonIOException p) {
                    }

                }

            }

            for (int i = 0; i < abArr.size(); i++) {

                HouseCommissionEntity houseCommissionEntity = (HouseCommissionEntity) abArr.get(i);
                if (i == 0) {
                    try {
                        commission_title3.setText(houseCommissionEntity.typeTitle);
                        typeFormula3.setText(houseCommissionEntity.typeFormula);

                        if (!houseCommissionEntity.typeFormula.isEmpty()) {
                            typeFormula3.setText(houseCommissionEntity.typeFormula);
                        } else {
                            typeFormula3.setText("0");
                        }

                        double total = Double.parseDouble(String.valueOf(dealEntity.roomPriceTotal)) * Double.parseDouble(houseCommissionEntity.rate) + Double.parseDouble(houseCommissionEntity.amount);

                        commission_total3.setText(String.valueOf(String.format("%.2f", total)));

                    } catch (JsonIOException p) {
                    }
                }
            }

        } else if(this.xArr.size() == 0 && this.abArr.size() == 0){      //无数据数组长度为0
            // With no entries at all, every slot is hidden and both placeholders are shown.
            aq.id(R.id.commission_view1).gone();
            aq.id(R.id.commission_view2).gone();
            aq.id(R.id.commission_view3).gone();
            aq.id(R.id.commission_view4).gone();

            aq.id(R.id.nodata1).visible();
            aq.id(R.id.nodata2).visible();

        }

        // Reads each slot's text, hidden slots included, so a hidden slot's earlier value still
        // counts toward the sum.
        Double xNum1 = Double.parseDouble(commission_total1.getText().toString()) + Double.parseDouble(commission_total2.getText().toString());
        totalXPrice.setText(String.valueOf("平台佣金 (" + String.format("%.2f", xNum1) + "元)"));

        Double abNum1 = Double.parseDouble(commission_total3.getText().toString()) + Double.parseDouble(commission_total4.getText().toString());

        if (getIntent().getStringExtra("sellerType").equals("c")) {
            totalABPrice.setText("B类佣金(" + String.format("%.2f", abNum1) + "元)");
        } else if (getIntent().getStringExtra("sellerType").equals("a")) {
            totalABPrice.setText("A类佣金(" + String.format("%.2f", abNum1) + "元)");
        } else if (getIntent().getStringExtra("sellerType").equals("b")) {
            totalABPrice.setText("B类佣金(" + String.format("%.2f", abNum1) + "元)");
        }

        // Stored with Double.toString, for example "12500.0"; Sign formats it to two decimals
        // before sending.
        commissionPrice = xNum1.toString();

    }


    /**
     * Returns rate × amount + addend as a Double string. For example, "0.1", "1000" and "50"
     * give "150.0". A non-numeric argument throws NumberFormatException.
     */
    public String commissionCount(String rate, String amount, String addend) {
        Double total = Double.parseDouble(rate) * Double.parseDouble(amount) + Double.parseDouble(addend);
        return String.valueOf(total);
    }


    //Grid_image widget
    public void initGridAdapter() {
        // update() starts the decoder thread for any pending local picks before the grid is bound.
        photoAdapter = new GridAdapter(SignCustomerActivity.this);
        photoAdapter.update();

        NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.photo_grid_view);
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The add tile sits right after all server and local pictures. Opening the picker
                // caps new picks at 5 minus the server count; for example, 2 server pictures allow
                // 3 more, and the picks return with request 550.
                if (position == Bimp.bitmaps.size() + picList.size()) {
                    Bimp.setMaxSel(5 - picList.size());
                    try {
                        Intent intent = new Intent(SignCustomerActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 550);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (position < picList.size()) {
                    // Server pictures open the preview; request 510 handles its clear and delete
                    // results. Local pictures are removed with their delete button.
                    Intent intent = new Intent(SignCustomerActivity.this, PicturePreviewActivity.class);
                    intent.putStringArrayListExtra("List", picList);
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, 510);
                }

            }
        });
    }


    /***
     * 初始化图片附件(不能修改状态下)
     *
     */
    public void initCanNotEditGridAdapter() {
        // Grid for the read-only layout; each name is loaded from URL_NEW_HOUSE_IMG, and each cell
        // is made square at a third of the screen width minus DensityUtil.dip2px of 10.
        GridView gridView = (GridView) findViewById(R.id.accessory_grid_view);
        cannotEditAdapter = new QuickAdapter<String>(this, R.layout.item_published_grida) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setImageUrl(R.id.item_grida_image, Define.URL_NEW_HOUSE_IMG + item);
                ImageView imageView = (ImageView) helper.getView(R.id.item_grida_image);
                int width = CommonUtil.ScreenHelper.screenWidth() / 3 - DensityUtil.dip2px(SignCustomerActivity.this, 10);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, width);
                imageView.setLayoutParams(layoutParams);
            }
        };
        gridView.setAdapter(cannotEditAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDealPic(position);
            }
        });

        // picList is already filled by initData before this runs.
        cannotEditAdapter.addAllBeforeClean(picList);
    }


    /**
     * Opens the preview with no_del set, using startActivity, so no result comes back here.
     */
    private void showDealPic(int position) {
        Intent intent = new Intent(SignCustomerActivity.this, PicturePreviewActivity.class);
        intent.putStringArrayListExtra("List", picList);
        intent.putExtra("ID", position);
        intent.putExtra("no_del", true);
        startActivity(intent);
    }

    /**
     * 初始化房源交易基本信息无法修改时的初始数据操作
     */
    private void initCanNotEditData() {
        // The lists must be found before initAdapter, which sets adapters on them.
        feeNoScollList = (NoScollList) findViewById(R.id.all_fee_list_view);
        commissionNoScollList = (NoScollList) findViewById(R.id.commission_list_view);

        initAdapter();
        aq.id(R.id.house_name_tv).text(dealEntity.estateName);
        aq.id(R.id.odd_number_tv).text(dealEntity.dealNo);
        aq.id(R.id.room_number_tv).text(dealEntity.roomNoStr);
        aq.id(R.id.house_type_tv).text(dealEntity.houseTypeName);
        aq.id(R.id.acreage_num_tv).text(dealEntity.squareBuilding + getString(R.string.square_metre));
        aq.id(R.id.sign_price_tv).text(FormatFloatUtil.formatFloatNumber(dealEntity.roomPriceTotal) + getString(R.string.yuan));
        aq.id(R.id.sign_date_tv).text(dealEntity.signTimeStr);
        aq.id(R.id.owner_name_tv).text(dealEntity.customerName);
        aq.id(R.id.phone_number_tv).text(dealEntity.customerMobile);

        aq.id(R.id.pay_type_tv).text(dealEntity.paymentMethod);
        aq.id(R.id.back_up_tv).text(StringUtil.notEmpty(dealEntity.remark) ? dealEntity.remark : getString(R.string.show_sign_detail_text24));

        Log.d("dealEntity.projectCommissionerAName == ", dealEntity.projectCommissionerAName);
        // The commissioner ids are copied as well, so agentAId and agentBId match the deal shown.
        if (!dealEntity.projectCommissionerAName.isEmpty()) {
            agentAId = dealEntity.projectCommissionerAId;
            aq.id(R.id.project_commmision_a).text(dealEntity.projectCommissionerAName + "  " + dealEntity.projectCommissionerATel);
        }
        if (!dealEntity.projectCommissionerBName.isEmpty()) {
            agentBId = dealEntity.projectCommissionerBId;
            aq.id(R.id.project_commmision_b).text(dealEntity.projectCommissionerBName + "  " + dealEntity.projectCommissionerBTel);
        }

        // commissionUnion goes to commissionQuickAdapter (commission_list_view) and
        // commissionSeller to feeQuickAdapter (all_fee_list_view); a parse failure prints the
        // stack trace and leaves that list empty.
        if (signDetailEntity.commissionUnion != null && StringUtil.notEmpty(signDetailEntity.commissionUnion)) {
            List<CommissionEntity> feeList = null;
            try {
                feeList = (List<CommissionEntity>) JSONHelper.parseCollection(signDetailEntity.commissionUnion, ArrayList.class, CommissionEntity.class);
                commissionQuickAdapter.addAllBeforeClean(feeList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (signDetailEntity.commissionSeller != null && StringUtil.notEmpty(signDetailEntity.commissionSeller)) {
            List<CommissionEntity> commissionList = null;
            try {
                commissionList = (List<CommissionEntity>) JSONHelper.parseCollection(signDetailEntity.commissionSeller, ArrayList.class, CommissionEntity.class);
                feeQuickAdapter.addAllBeforeClean(commissionList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initCanNotEditGridAdapter();
    }


    /**
     * Fills picList from dealPic and then builds either the read-only or the editable layout.
     * Example: "a.jpg#b.jpg" gives two names, and "a.jpg#" gives one, since String.split drops
     * trailing empty parts.
     */
    private void initData() {
        if (dealEntity.dealPic != null && !"".equals(dealEntity.dealPic)) {
            String[] picListArr = dealEntity.dealPic.split("#");
            for (String elem : picListArr) {
                picList.add(elem);
            }
        }

        Log.d("dealEntity.isFreezing == ", dealEntity.isFreezing+"");

        // The freezing flag decides the layout, and canEdit records which one was built for
        // onRestart.
        if (dealEntity.isFreezing) {       //不可修改
            canEdit = false;
            aq.id(R.id.can_not_edit_ly).visible();
            aq.id(R.id.can_edit_ly).gone();
            initCanNotEditData();
        } else {
            canEdit = true;
            aq.id(R.id.can_not_edit_ly).gone();
            aq.id(R.id.can_edit_ly).visible();
            //项目专员选择项

            if(!dealEntity.projectCommissionerAId.isEmpty())
            {
                agentAId = dealEntity.projectCommissionerAId;
                aq.id(R.id.project_search_a_name).text(dealEntity.projectCommissionerAName + "  " + dealEntity.projectCommissionerATel);

            }else{

                aq.id(R.id.project_search_a_name).text(GlobalApplication.CURRENT_USER.agentRealName + "  " + GlobalApplication.CURRENT_USER.agentTel);
            }


            if(!dealEntity.projectCommissionerBId.isEmpty())
            {
                agentBId = dealEntity.projectCommissionerBId;
                aq.id(R.id.project_search_b_name).text(dealEntity.projectCommissionerBName + "  " + dealEntity.projectCommissionerBTel);

            }

            // initView must run before the field assignments below because it binds those fields;
            // initGridAdapter runs after picList is filled so the grid counts server pictures.
            initView();
            initGridAdapter();
            photoAdapter.notifyDataSetChanged();
            if (dealEntity.dealId != null && !"".equals(dealEntity.dealId)) {
                // Without a stored payment method the first server entry is shown, or nothing when
                // the server sent none.
                payTypeTV.setText(StringUtil.notEmpty(dealEntity.paymentMethod) ? dealEntity.paymentMethod : payTypeData.isEmpty() ? "" : payTypeData.get(0));
            } else {
                payTypeTV.setText(payTypeData.isEmpty() ? "" : payTypeData.get(0));
            }
            oddNumEdTextView.setText(dealEntity.dealNo);     //交易编号
            companyName.setText(dealEntity.sellerName);
            roomNumEditText.setText(dealEntity.roomNoStr);
            signDateTextView.setText(dealEntity.signTimeStr);

            // A price of zero or below leaves the field empty.
            if(dealEntity.roomPriceTotal <= 0.00){
                signPriceEditText.setText("");    // 金额
            }else{
                signPriceEditText.setText(""+FormatFloatUtil.formatFloatNumber(dealEntity.roomPriceTotal));    // 金额
            }

            houseNameTextView.setText(dealEntity.estateName);
            areaEditText.setText(dealEntity.squareBuilding);
            ownerNameEditText.setText(dealEntity.customerName);
            phoneEditText.setText(dealEntity.customerMobile);
            remarkEditText.setText(dealEntity.remark);

            // Attached last so that filling the form does not recompute the slots that initView
            // already drew.
            signPriceEditText.addTextChangedListener(signTextWatcher);
            // An empty houseTypeId from the deal stays empty until the type picker returns one.
            houseTypeId = !dealEntity.houseTypeId.isEmpty() ? dealEntity.houseTypeId : "";
            // houseTypeEntity is still the default empty instance when the response had no
            // houseTypeInfo, so the placeholder labels show.
            signTypeRemark.setText(StringUtil.notEmpty(houseTypeEntity.remark) ? houseTypeEntity.remark : "分销政策备注");
            signType.setText(StringUtil.notEmpty(houseTypeEntity.houseTypeName) ? houseTypeEntity.houseTypeName : "类型");
        }
    }


    /**
     * Shows the agent names in a popup when there are any, or a no-data popup otherwise. Either
     * way the background is dimmed to 0.7 and restored to 1 when the popup closes.
     */
    public void searchResult() {


        if (agentEntities.size() > 0) {

            SelectPayTypePopWin commissionWin = new SelectPayTypePopWin(SignCustomerActivity.this, searchAgentNames, new SelectPayTypePopWin.SelCallBack() {
                @Override
                public void enter(String content, int index) {
                    // markSearchClick decides which slot the choice fills. The index is checked
                    // against agentEntities because the popup lists searchAgentNames, which
                    // is a separate list.
                    if (markSearchClick.equals("A")) {
                        projectSearchAName.setText(content);
                        if (agentEntities.size() > index) {
                            CommisionEntity agentEntity = agentEntities.get(index);
                            agentAId = agentEntity.agentId;
                            Log.d("agentAId == ", agentAId);
                        }
                    } else if (markSearchClick.equals("B")) {
                        projectSearchBName.setText(content);
                        if (agentEntities.size() > index) {
                            CommisionEntity agentEntity = agentEntities.get(index);
                            agentBId = agentEntity.agentId;
                            Log.d("agentBId == ", agentBId);
                        }
                    }

                }
            });
            commissionWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }
            });
            commissionWin.showAtLocation(projectSearchAName, Gravity.CENTER, 0, 0);
            setBackgroundAlpha(0.7f);

        } else {
            NodataListWin nodataListWin = new NodataListWin(SignCustomerActivity.this);
            nodataListWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }
            });
            setBackgroundAlpha(0.7f);
            nodataListWin.showAtLocation(projectSearchAName, Gravity.CENTER, 0, 0);
        }


    }

    /**
     * Does nothing when the server sent no payment methods; otherwise it drops a chooser below v,
     * and the chosen text goes to payTypeTV.
     */
    public void SelectPayType(final View v) {
        if (payTypeData.size() <= 0)
            return;
        SelectPayTypePopWin selectPayTypePopWin = new SelectPayTypePopWin(SignCustomerActivity.this, payTypeData, new SelectPayTypePopWin.SelCallBack() {
            @Override
            public void enter(String content, int index) {
                payTypeTV.setText(content);
            }
        });
        selectPayTypePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        selectPayTypePopWin.showAsDropDown(v);
        setBackgroundAlpha(0.7f);
    }


    /**
     * 日历签约时间
     */
    public void SelDate(View v) {
        Intent intent = new Intent(this, CalanderPickerActivity.class);
        intent.putExtra("type", true);
        intent.putExtra("date", signDateTextView.getText().toString());
        startActivityForResult(intent, 310);
    }

    /**
     * 签约请求
     */
    public void Sign(View v) {
        // Gathers the fields and pictures and sends one add-or-update request, unless the phone is
        // masked, a required field is empty or both commissioners are the same.
        List<String> displayPath = new ArrayList<>();

        for (int i = 0; i < Bimp.selectedPaths.size(); i++) {
            // Each local pick is uploaded as the JPEG copy that loading() saved under its base
            // name. Example: "/x/IMG_1.jpg" gives SDPATH + "IMG_1.JPEG". Each path must contain a
            // dot after its last slash.
            String baseName = Bimp.selectedPaths.get(i).substring(Bimp.selectedPaths.get(i).lastIndexOf("/") + 1, Bimp.selectedPaths.get(i).lastIndexOf("."));

            displayPath.add(ImageFileUtils.SDPATH + baseName + ".JPEG");
        }

        Map<String, Object> param = new HashMap<>();
        param.put("token", GlobalApplication.CURRENT_USER.agentToken);
        String roomNumString = roomNumEditText.getText().toString();
        String houseName = houseNameTextView.getText().toString();
        String areaString = areaEditText.getText().toString();
        // The price comes from dealEntity.roomPriceTotal, which signTextWatcher keeps in step with
        // the field, and not from the field's text.
        String priceString = String.valueOf(dealEntity.roomPriceTotal);
        String timeString = signDateTextView.getText().toString();
        String ownerName = ownerNameEditText.getText().toString();
        String phoneString = phoneEditText.getText().toString();
        String remarkString = remarkEditText.getText().toString();
        String signType_str = signType.getText().toString();

        // A phone number still containing "*" blocks the submit until the user completes it.
        if (phoneString.contains("*")){
            GlobalApplication.showToast("请补全手机号码后提交");
        }else {


            if (!"".equals(areaString) && !"".equals(priceString) && !"".equals(timeString) && !"".equals(ownerName) && !"".equals(phoneString) && !"".equals(payTypeTV.getText().toString())) {
                String files = "";
                // Files are sent under 1-based keys: file1, file2 and so on.
                for (int i = 1; i <= displayPath.size(); i++) {
                    File file = new File(displayPath.get(i - 1));

                    param.put("file" + i, file);
                }

                if (picList.size() > 0) {
                    // Example: ["a.jpg", "b.jpg"] is joined as "a.jpg#b.jpg", the same form
                    // initData splits.
                    for (int i = 0; i < picList.size(); i++) {
                        files += picList.get(i);
                        if (i < picList.size() - 1) {

                            files += "#";
                        }
                    }
                    param.put("dealPic", files);
                } else {
                    param.put("dealPic", "");
                }
                param.put("applyId", applyId);
                param.put("houseTypeName", signType_str);
                param.put("roomNoStr", roomNumString);
                param.put("estateName", houseName);
                param.put("squareBuilding", areaString);
                // Example: 1000000.0 is sent as "1000000.00".
                param.put("roomPriceTotal", String.format("%.2f", Double.parseDouble(priceString)));

                param.put("paymentMethod", payTypeTV.getText().toString());
                param.put("remark", remarkString);
                param.put("houseTypeId", houseTypeId);
                param.put("dealNo", dealEntity.dealNo);
                param.put("customerName", ownerName);
                param.put("customerMobile", phoneString);
                param.put("signTime", timeString);
                param.put("commissionRate", String.valueOf(0));
                param.put("projectCommissionerAId", agentAId);
                param.put("projectCommissionerBId", agentBId);
                param.put("commissionPrice", String.format("%.2f", Double.parseDouble(commissionPrice)));
                param.put("commissionRatePrice", String.valueOf(0));



                Log.d("projectCommissionerAId == ", agentAId);
                Log.d("projectCommissionerBId == ", agentBId);


                //签约类型,0:本地,1:全国
                if (isLocal) {
                    param.put("channelType", "0");
                } else {
                    param.put("channelType", "1");
                }

                // Equal ids, including two empty ones, stop the submit with a toast.
                if (agentBId.equals(agentAId)) {
                    GlobalApplication.showToast("不能选择两个相同的专员");
                } else {
                    param.put("xflbId", dealEntity.xflbId);
                    param.put("phoneType", "android");
                    // On success, callbackSuccess matches the URL_ADD_OR_UPDATE_SIGN prefix and
                    // shows the success dialog.
                    ajax(Define.URL_ADD_OR_UPDATE_SIGN, param, true);
                }

            } else {
                GlobalApplication.showToast("请填写完整资料后再提交");
            }
        }


    }

    @Override
    protected void callbackSuccess(String url, String result) {
        // Dispatches on the request URL's prefix; a search-agent response is accepted but does
        // nothing.
        if (url.startsWith(Define.URL_GET_SIGN_DATA)) {
            Log.d("extendData== ", result);
            signDetailEntity = JSONHelper.parseObject(result, SignDetailEntity.class);

            // Checks the raw response text for the key before using houseTypeInfo. An empty object
            // sets commissionPrice to "0", but the deal's commissionPrice below replaces it in
            // every case.
            if(result.toString().indexOf("houseTypeInfo") != -1){
                houseTypeEntity = JSONHelper.parseObject(signDetailEntity.houseTypeInfo.toString(), HouseTypeEntity.class);

                if(!signDetailEntity.houseTypeInfo.toString().equals("{}")){
                    houseCommissionEntities = (List<HouseCommissionEntity>) JSONHelper.parseCollection(houseTypeEntity.commissionTypeVOList.toString(), ArrayList.class, HouseCommissionEntity.class);
                }else{
                    commissionPrice = "0";
                }

                Log.d("houseTypeEntity== ", houseTypeEntity.toString());
            }

            dealEntity = JSONHelper.parseObject(signDetailEntity.deal, DealEntity.class);
            Log.d("dealEntity== ", dealEntity.toString());
            commissionPrice = dealEntity.commissionPrice;

            // Entries are appended to xArr and abArr, and each 现金奖 entry is put at the front.
            // Example: [佣金 X, 现金奖 X, 佣金 B] gives xArr [现金奖, 佣金] and abArr [佣金].
            if (houseCommissionEntities != null && !"[]".equals(houseCommissionEntities)) {

            try{
                for (int i = 0; i < houseCommissionEntities.size(); i++) {

                    HouseCommissionEntity houseCommissionEntity = houseCommissionEntities.get(i);


                    // Only the exact seller type "X" goes to xArr; every other type goes to abArr.
                    if (houseCommissionEntity.sellerType.equals("X")) {     //X结点
                        if (houseCommissionEntity.typeTitle.equals("现金奖")) {
                            xArr.add(0, houseCommissionEntity);
                        }else{
                            xArr.add(houseCommissionEntity);
                        }
                    } else {  //ab结点
                        if (houseCommissionEntity.typeTitle.equals("现金奖")) {
                            abArr.add(0, houseCommissionEntity);
                        }else{
                            abArr.add(houseCommissionEntity);
                        }
                    }

                }

            }catch(JsonIOException e){
                e.printStackTrace();
            }

            }

            // Each element of the JSON array is stored through toString; a parse error prints the
            // stack trace and keeps whatever was added before it.
            if (signDetailEntity.paymentMethods != null && !"[]".equals(signDetailEntity.paymentMethods)) {
                try {
                    JSONArray ja = new JSONArray(signDetailEntity.paymentMethods);
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        payTypeData.add(ja.opt(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Runs last, because initData and the views it builds read every list filled above.
            initData();
        } else if (url.startsWith(Define.URL_ADD_OR_UPDATE_SIGN)) {
            // Confirming the success dialog closes this screen.
            SignSuccessTipsDialog dialog = new SignSuccessTipsDialog(this, "签约成功");
            dialog.setCallback(new SignSuccessTipsDialog.CommonDialogCallback() {
                @Override
                public void enter() {
                    SignCustomerActivity.this.finish();
                }
            });
            dialog.show();

        } else if (url.startsWith(Define.URL_SIGN_SEARCH_AGENT)) {

        }

    }

    @Override
    protected void callbackTipWarn(String url, String result, String startString, String endString) {
        super.callbackTipWarn(url, result, startString, endString);
    }

    /**
     * Opens the type picker; a result of 31 carries totalData, abList and xList, which
     * onActivityResult applies.
     */
    public void sellTypeClick(View view) {

        Intent intent = new Intent(this, SignCustomerSelectActivity.class);
        intent.putExtra("applyId", applyId);
        intent.putExtra("sellerType", sellerType);
        startActivityForResult(intent, 31);
    }

    /**
     * Each employee picker is given the other slot's id under "agenId": picking A sends agentBId,
     * and picking B sends agentAId.
     */
    public void projectSearchAClick(View view) {
        Intent intent = new Intent(this, EmployeeActivity.class);
        intent.putExtra("applyId", applyId);
        intent.putExtra("agenId", agentBId);
        // Answered with result 66 and an "employee" extra, which fills slot A.
        startActivityForResult(intent, 77);
    }

    public void projectSearchBClick(View view) {
        Intent intent = new Intent(this, EmployeeActivity.class);
        intent.putExtra("applyId", applyId);
        intent.putExtra("agenId", agentAId);
        // Handled by the string check at the top of onActivityResult rather than by the switch.
        startActivityForResult(intent, 100);
    }

    /**
     * Clears commissioner B back to its prompt text, so Sign sends an empty B id.
     */
    public void agentDeleteBtnClick(View view) {

        projectSearchBName.setText("选择专员");
        agentBId = "";

    }

    /**
     * Grid positions run from server pictures (0 to picList.size() − 1), to local bitmaps, to a
     * trailing add tile.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;
        private int selectedPosition = -1;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        /**
         * Each call starts a new decoder thread, which returns at once when nothing is pending.
         */
        public void update() {


            loading();
        }

        @Override
        public int getCount() {
            // Example: 2 server pictures and 3 bitmaps give exactly 5 cells with no add tile; 2
            // and 1 give 4 cells, the last being the add tile.
            if (Bimp.bitmaps.size() + picList.size() == 5) {
                return 5;
            }
            return (Bimp.bitmaps.size() + 1) + picList.size();
        }

        @Override
        public Object getItem(int position) {
            // Must not be called for the add-tile position, which lies past the end of
            // Bimp.bitmaps.
            if (position < picList.size()) {
                return picList.get(position);
            } else {
                return Bimp.bitmaps.get(position - picList.size());
            }
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused.
            final ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.delete_btn);

            // Hides the cell after the last bitmap once local picks reach Bimp.maxSel and there
            // are no server pictures.
            if (Bimp.bitmaps.size() == Bimp.maxSel && Bimp.bitmaps.size() == position && picList.size() == 0) {
                convertView.setVisibility(View.GONE);
            } else if (position < picList.size()) {
                // Server pictures load from URL_NEW_HOUSE_IMG with the nopic placeholder; their
                // delete button removes the name from picList.
                aq.id(holder.image).image(Define.URL_NEW_HOUSE_IMG + picList.get(position), true, true, 0, R.drawable.nopic, null, AQuery.FADE_IN_NETWORK);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImage(position);
                    }
                });
            } else if (Bimp.bitmaps.size() > 0 && Bimp.bitmaps.size() > position - picList.size()) {
                holder.image.setImageBitmap(Bimp.bitmaps.get(position - picList.size()));
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImage(position);
                    }
                });
            } else if (Bimp.bitmaps.size() > 0) {
                if (picList.size() + Bimp.bitmaps.size() < maxSel) {
                    holder.image.setImageResource(R.drawable.icon_addpic_focused);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.deleteBtn.setVisibility(View.GONE);
                    holder.deleteBtn.setOnClickListener(null);
                }
            } else if (picList.size() + Bimp.bitmaps.size() < maxSel) {
                holder.image.setImageResource(R.drawable.icon_addpic_focused);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.deleteBtn.setVisibility(View.GONE);
                holder.deleteBtn.setOnClickListener(null);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView deleteBtn;
        }
    }

    private void deleteImage(int position) {
        // Positions below picList.size() are remote names; the rest index Bimp.bitmaps and Bimp.selectedPaths,
        // which Sign uploads, after subtracting that count; Bimp.decodedCount still counts the decoded
        // paths. hadSel counts local picks only, so only a local photo lowers it, never below 0.
        if (position < picList.size()) {
            picList.remove(position);
        } else {
            Bimp.bitmaps.remove(position - picList.size());
            Bimp.selectedPaths.remove(position - picList.size());
            Bimp.decodedCount--;
            if (Bimp.hadSel != 0) {
                Bimp.hadSel--;
            }
        }

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Counts occurrences of a character; for example, "1.2." and '.' give 2.
     */
    public static int countStr(String str, char target) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }



    /**
     * 拍照获取图片
     */
    public void photo() {
        // Writes the photo to a timestamp-named .jpg in a MyPicture folder, on external storage
        // when it is mounted and under the system root directory otherwise, creating the folder
        // first if needed.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        File file;
        StringBuffer sb = new StringBuffer();
        if (hasSDcard()) { // 判断是否有SD卡
            sb.append(Environment.getExternalStorageDirectory()).append("/MyPicture/");
        } else {
            sb.append(Environment.getRootDirectory().getPath()).append("/MyPicture/");
        }
        file = new File(sb.toString());
        if (!file.exists()) {
            file.mkdirs(); // 不存在就创建
        }
        file = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");

        // Stored so that the TAKE_PICTURE result can add this file to Bimp.selectedPaths.
        path = file.getPath();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * True only when the external storage state equals MEDIA_MOUNTED.
     */
    public static boolean hasSDcard() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onRestart() {
        // Starts a decode pass for any paths in Bimp.selectedPaths not yet decoded; it is skipped
        // in read-only mode, where photoAdapter is never built.
        if (canEdit) photoAdapter.update();
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // Clears the shared picture state so the next screen does not inherit this one's picks.
        Bimp.removeAllData();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("requestCode == ", String.valueOf(requestCode) + String.valueOf(resultCode));

        // Commissioner B's result arrives here; request 100 then reaches the switch's default case
        // and nothing more happens.
        if (String.valueOf(requestCode).equals("100") && resultCode == 66) {
            Log.d("返回数据啦", "222");

            if (data.hasExtra("employee")) {

                CommisionEntity agentEntity = (CommisionEntity) data.getSerializableExtra("employee");

                agentBId = agentEntity.agentId;
                projectSearchBName.setText(agentEntity.agentName + "  " + agentEntity.agentTel);

            }

        }
        switch (requestCode) {
            case 77:
                if (resultCode == 66) {
                    Log.d("返回数据啦", "1111");
                    if (data.hasExtra("employee")) {
                        CommisionEntity agentEntity = (CommisionEntity) data.getSerializableExtra("employee");
                        agentAId = agentEntity.agentId;
                        projectSearchAName.setText(agentEntity.agentName + "  " + agentEntity.agentTel);

                    }

                }
                // 无 break，继续执行拍照结果的判断
            case TAKE_PICTURE:
                // path is the file chosen by photo(). The picked
                // list is capped at 6 paths. Results falling through from 77 carry 66, so they add
                // nothing.
                if (resultCode == RESULT_OK) {
                    if (Bimp.selectedPaths.size() < 6 && resultCode == RESULT_OK) {
                        Bimp.selectedPaths.add(path);

                        Bimp.hadSel += 1;
                    }
                }
                break;
            case 310:               //从日期选择器回来
                // When this case falls through, result 210 does not equal 31, so the type branch
                // below does nothing.
                if (resultCode == 210) {
                    signDateTextView.setText(data.getStringExtra("date").toString());
                }
                // 无 break，继续执行 31 的判断
            case 31:               //协佣互联
                // Applies the type picker's choice: new houseTypeId, replaced slot lists and
                // labels. setVisiView recomputes the slots from roomPriceTotal.
                if (resultCode == 31) {

                    HouseTypeEntity houseTypeEntity = (HouseTypeEntity) data.getSerializableExtra("totalData");

                    houseTypeId = houseTypeEntity.houseTypeId;

                    abArr = (List<HouseCommissionEntity>) data.getSerializableExtra("abList");
                    xArr = (List<HouseCommissionEntity>) data.getSerializableExtra("xList");

                    setVisiView(xArr, abArr);

                    signType.setText(houseTypeEntity.houseTypeName);
                    try {
                        if (houseTypeEntity.remark.isEmpty()) {
                            signTypeRemark.setText("分销政策类型备注");
                        } else {
                            signTypeRemark.setText(houseTypeEntity.remark);
                        }
                    } catch (JsonIOException p) {
                    }

                }
                break;
            case 510:  //查看后有删除的图片，删除图片
                // Result 110 drops every server picture, and result 510 removes each name in
                // delPicList; List.remove(Object) drops only the first match of each name.
                if (resultCode == 110) {      //放大按钮"清空图片"
                    picList.clear();
                    photoAdapter.notifyDataSetChanged();
                } else if (resultCode == 510) {    //放大按钮"保存"
                    delList = data.getStringArrayListExtra("delPicList");
                    for (int i = 0; i < delList.size(); i++) {
                        picList.remove(delList.get(i));
                    }
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            case 550:
                // Result 100 appends every ticked path with no cap and leaves hadSel unchanged;
                // result 550 adds one path only while fewer than 6 are held, and counts it in
                // hadSel.
                if (resultCode == 100) {
                    for (int i = 0; i < Bimp.tickedPaths.size(); i++) {
                        Bimp.selectedPaths.add(Bimp.tickedPaths.get(i));
                    }
                } else if (resultCode == 550) {
                    if (data.hasExtra("path")) {
                        String path = data.getStringExtra("path");
                        if (Bimp.selectedPaths.size() < 6) {
                            Bimp.selectedPaths.add(path);
                            Bimp.hadSel += 1;
                        }
                    }
                }
                break;
            default:
                break;

        }
    }


    /**
     * Decodes pending local picks on a new thread and posts a grid refresh through handler after
     * each one.
     */
    public void loading() {
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    // Bimp.decodedCount counts the paths in selectedPaths already decoded. The thread decodes from
                    // there to the end of selectedPaths, appending each bitmap to bitmaps and posting a refresh,
                    // then posts once more and exits.
                    if (Bimp.decodedCount == Bimp.selectedPaths.size()) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        break;
                    } else {
                        try {
                            String path = Bimp.selectedPaths.get(Bimp.decodedCount);
                            bm = Bimp.decodeScaledImage(path);
                            if (bm == null) {
                                throw new IOException("cannot decode " + path);
                            }

                            Bimp.bitmaps.add(bm);
                            String baseName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            // Saves the decoded bitmap under the file's base name; Sign later
                            // uploads that copy as SDPATH + base name + ".JPEG".
                            ImageFileUtils.saveBitmap(bm, "" + baseName);


                            // Incremented only after the bitmap is added, so decodedCount keeps
                            // matching the number of entries in Bimp.bitmaps.
                            Bimp.decodedCount++;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A path that cannot be read or decoded is dropped, as deleteImage
                            // drops a local photo, so the loop moves on and Sign uploads no
                            // missing file.
                            Bimp.selectedPaths.remove(Bimp.decodedCount);
                            if (Bimp.hadSel != 0) {
                                Bimp.hadSel--;
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Created with the activity, so handleMessage runs on that thread's looper and redraws the
     * grid for each message with what equal to 1.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
