/*
 * Shows the about screen, setting the top bar title and a version label that adds a trial-build
 * marker when Define.isPreview is set.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;

import com.cyviro.xfk.common.Define;

public class AboutXfjActivity extends BaseQueryActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_xfj);

        aq.id(R.id.topbar_title).text("关于幸福客");

        aq.id(R.id.versionName).text("版本号：" + Define.getVerName(this) + (Define.isPreview?"(体验版)":""));

    }
	
	
}
