/*
 * Shows a fixed QR-code page whose image height is set to the screen width minus 40dp.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;

import com.cyviro.xfk.util.CommonUtil;
import com.cyviro.xfk.util.DisplayUtil;

/**
 * 二维码页面
 */

public class DimensionalCodeActivity extends BaseQueryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_erweima);

		aq.id(R.id.topbar_title).text("二维码");

		// Example: at density 3 the 40dp is about 120px, so a 1080px-wide screen gives an image
		// height of about 960px.
		float px = (float) DisplayUtil.dip2px(40, CommonUtil.ScreenHelper.density());
		int width = CommonUtil.ScreenHelper.screenWidth() - (int) px;
		aq.id(R.id.image).height(width, false);
	}
}
