/*
 * getList returns the field as it is. Callers see null when nothing filled it, so they must check
 * before iterating.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 报备模板文件 {"list":[{"template":"..."}]}。
 */
public class CopyTemplateListEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<CopyTemplateEntity> list;

    public List<CopyTemplateEntity> getList() {
        return list;
    }
}
