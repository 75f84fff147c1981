package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用确认: HouseSalerResultActivity opens it when a follow-up submit warns of a fee. Extra
 * "title" is the warning's title and "content" its JSON text holding "pay", the fee notice shown
 * here. Confirming returns 200 so the caller submits again; going back returns 410, which cancels.
 */
public class SalerFeebbackComfirmActivity extends BaseQueryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saler_feedback_confirm);
        setTitleAndBackButton("费用提示", true);
        aq.id(R.id.fee_title_tv).text(getIntent().getStringExtra("title"));
        String content = getIntent().getStringExtra("content");
        try {
            content = new JSONObject(content).get("pay").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aq.id(R.id.fee_content_tv).text(content);
    }

    public void onConfirm(View view) {
        // No "entity" extra: on this request code the caller reads one as a chosen template.
        setResult(200, new Intent());
        finish();
    }
}
