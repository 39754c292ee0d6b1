/*
 * Holds one reply made of a do value, a limit, an offset, a param and a single VideoTextReadBean
 * under the name list. Only accessors and toString act on it, and toString nests the bean's own
 * text, printing list=null when no bean is set.
 */
package com.beltatra.tici.module.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, with its VideoTextReadBean, so it can be handed on with Java serialization.
 */
public class VideoTextReadResult implements Serializable {

    /**
     * do is a Java keyword, so the field is named doX and Gson maps the JSON key do onto it.
     */
    @SerializedName("do")
    private String doX;
    private int limit;
    /**
     * Despite its name, this holds one bean, not a collection.
     */
    private VideoTextReadBean list;
    private int offset;
    private String param;

    public String getDoX() {
        return doX;
    }

    public int getLimit() {
        return limit;
    }

    public VideoTextReadBean getList() {
        return list;
    }

    public int getOffset() {
        return offset;
    }

    public String getParam() {
        return param;
    }

    public void setDoX(String doX) {
        this.doX = doX;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setList(VideoTextReadBean list) {
        this.list = list;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String toString() {
        return "VideoTextReadResult{" +
                "doX='" + doX + '\'' +
                ", limit=" + limit +
                ", list=" + list +
                ", offset=" + offset +
                ", param='" + param + '\'' +
                '}';
    }
}
