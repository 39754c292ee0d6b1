/*
 * Holds one content entry made of an int type, a content string, an includePad flag and a
 * TextParams object from app.text. The fields start as null, zero or false and are replaced only
 * through the setters.
 */
package com.beltatra.tici.module.bean;

import app.text.TextParams;

public class IBoardContentItem {

    private int type;
    private String content;
    private boolean includePad;
    /**
     * Stored by reference as given, and toString prints it through TextParams's own toString.
     */
    private TextParams params;

    public String getContent() {
        return content;
    }

    public TextParams getParams() {
        return params;
    }

    public int getType() {
        return type;
    }

    public boolean isIncludePad() {
        return includePad;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIncludePad(boolean includePad) {
        this.includePad = includePad;
    }

    public void setParams(TextParams params) {
        this.params = params;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "IBoardContentItem{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", includePad=" + includePad +
                ", params=" + params +
                '}';
    }
}
