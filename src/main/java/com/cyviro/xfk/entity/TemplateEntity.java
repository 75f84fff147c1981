/*
 * Serializable pair of followTemplate and followTemplateId strings, both null until set.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class TemplateEntity implements Serializable {
    private static final long serialVersionUID = -6097209580158159062L;
    public String followTemplate;
    public String followTemplateId;
}
