package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * Every share field defaults to an empty string, so none is null unless set to null.
 */
public class ShareInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 微信分享 大标题
     */
    public String mainTitle = "";
    /**
     * 微信分享 小标题
     */
    public String subTitle = "";
    /**
     * 微信分享 图片
     */
    public String image = "";
    /**
     * 微信分享 链接
     */
    public String url = "";
    /**
     * 微信分享 价格
     */
    public String price = "";
    /**
     * 微信分享 内容
     */
    public String content = "";
}
