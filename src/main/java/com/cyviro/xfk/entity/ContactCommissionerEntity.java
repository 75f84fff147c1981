/*
 * Serializable contact card holding avatar, name, uid and telephone strings, all null until
 * assigned.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class ContactCommissionerEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String agentAvatar;
    public String saleName;
    public String agentUid;
    public String saleTel;
}
