/*
 * Serializable wrapper for one string, reachable both as a public field and through its getter and
 * setter.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * 輔助用Entity
 */
public class OneStringEntity implements Serializable {

    public String roleString;

    public String getRoleString() {
        return roleString;
    }

    public void setRoleString(String roleString) {
        this.roleString = roleString;
    }
}
