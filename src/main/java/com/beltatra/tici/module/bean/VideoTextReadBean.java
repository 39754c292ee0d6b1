/*
 * Carries one text record made of an id, the text, a time, a type, a uid and a url, each read and
 * written through plain accessors. It is Serializable and declares no serialVersionUID, so the
 * runtime derives one from the class's shape, and adding or changing fields changes that value.
 */
package com.beltatra.tici.module.bean;

import java.io.Serializable;

public class VideoTextReadBean implements Serializable {

    private String t_id;
    private String t_text;
    private String t_time;
    private int t_type;
    /**
     * Primitive int, so an unset uid reads as 0, while t_id beside it is a String that stays null.
     */
    private int t_uid;
    private String t_url;

    public String getT_id() {
        return t_id;
    }

    public String getT_text() {
        return t_text;
    }

    public String getT_time() {
        return t_time;
    }

    public int getT_type() {
        return t_type;
    }

    public int getT_uid() {
        return t_uid;
    }

    public String getT_url() {
        return t_url;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public void setT_text(String t_text) {
        this.t_text = t_text;
    }

    public void setT_time(String t_time) {
        this.t_time = t_time;
    }

    public void setT_type(int t_type) {
        this.t_type = t_type;
    }

    public void setT_uid(int t_uid) {
        this.t_uid = t_uid;
    }

    public void setT_url(String t_url) {
        this.t_url = t_url;
    }

    @Override
    public String toString() {
        return "VideoTextReadBean{" +
                "t_id='" + t_id + '\'' +
                ", t_text='" + t_text + '\'' +
                ", t_time='" + t_time + '\'' +
                ", t_type=" + t_type +
                ", t_uid=" + t_uid +
                ", t_url='" + t_url + '\'' +
                '}';
    }
}
