package com.cyviro.xfk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.common.Define;

import java.util.Arrays;

/**
 * 选择服务器: the rows are the server sets of Define.getDebug, in its order, so row i is
 * Define.changeIP(i). The current one (Define.IP) is marked.
 */
public class ChangeIPActivity extends BaseQueryActivity {
    private static final String[] SERVERS = {"1.工程", "2.测试环境", "3.线上环境", "4.开发环境一", "5.开发环境二"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_ip);
        setTitleAndBackButton(getIntent().getStringExtra("conditionTitle"), true);

        ListView listView = findViewById(R.id.change_ip_lv);
        listView.setAdapter(new QuickAdapter<String>(this, R.layout.item_change_ip, Arrays.asList(SERVERS)) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
            }

            @Override
            protected void convert(BaseAdapterHelper helper, String item, int position) {
                helper.setText(R.id.change_ip_name_tv, item);
                helper.setVisible(R.id.change_ip_checked_tv, position == Define.IP);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Define.changeIP(position);
                // Not result 2: MySelfActivity reads 2 on this request code as a new gender.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
