/*
 * Plain mutable holder for one link and its type.
 */
package com.beltatra.tici.module.bean;

/**
 * A share link found in a text: its platform type (-1 for none) and the link itself.
 */
public class ValidLinkDetail {
    /**
     * An unset type reads 0, not -1, so "none" must be set explicitly.
     */
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
