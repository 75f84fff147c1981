/*
 * Shows the follow-us image sized to the screen width and, in preview builds only, a label with
 * the version name.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.util.CommonUtil;

public class FollowUsActivity extends BaseQueryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_us);
		setTitleAndBackButton("关注我们", true);
		ImageView image = findViewById(R.id.image);
		// Example: a screen 1080 pixels wide gives a height of about 1598, since the int cast
		// drops the fraction.
		double w = CommonUtil.ScreenHelper.screenWidth();
		// keep the image at its fixed width-to-height ratio
		image.getLayoutParams().height = (int) (w / 0.6756393001345895);
		if (Define.isPreview) {
			aq.id(R.id.versionName)
					.text("版本号："
							+ Define.getVerName(this)
							+ (Define.isPreview ? "(体验版)" : ""));
			aq.id(R.id.versionName).visible();
		}
	}
}
