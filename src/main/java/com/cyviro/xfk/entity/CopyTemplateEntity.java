/*
 * Read-only holder of one template. With no setter, template stays null unless it is filled
 * reflectively.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * 报备模板：一条复制用的模板文字。
 */
public class CopyTemplateEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String template;

    public String getTemplate() {
        return template;
    }
}
