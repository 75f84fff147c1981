/*
 * Serializable holder for one FilterItem string, which starts null.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * Description : 项目经纪人或带看人选择恵
 */
public class ProjectAgentFilterEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    public String FilterItem;
}
