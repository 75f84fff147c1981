package com.cyviro.xfk.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.cyviro.xfk.entity.ShareInfoEntity;

/**
 * 分享, through ShareSDK.
 */
public class DoShareUtil {

    /**
     * Shares info's content as text to the platform called platformName (e.g. Wechat.NAME),
     * titled with its main title, or its subtitle when that is empty.
     */
    public static void doShare(Context context, ShareInfoEntity info, String platformName) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setTitle(StringUtil.notEmpty(info.mainTitle) ? info.mainTitle : info.subTitle);
        sp.setText(info.content);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.share(sp);
    }
}
