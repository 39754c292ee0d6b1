/*
 * Mutable, Serializable record of one script entry that holds its content text, client strings,
 * several int counters, two time strings, a long playscriptId, a userId, three boolean flags and a
 * duration string. No method derives one field from another, so a field such as length is not
 * computed from content. Each setter stores its value as given.
 */
package com.beltatra.tici.module.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class layout, and changing the
 * fields makes instances serialized earlier unreadable.
 */
public class PlayScript implements Serializable {

    private  String client;
    private String clientText;
    private String content;
    private int create;

    /**
     * Stored separately from content and left unchanged by setContent, so a caller that edits
     * content must update length itself if the two are meant to match.
     */
    private int length;
    private int modifiedCount;
    private String modifiedTime;

    /**
     * A long, while every other numeric field in this class is an int.
     */
    private long playscriptId;
    private String time;
    private String userId;

    private int all;
    private boolean options;
    private boolean anim;

    /**
     * A String, unlike the long durations in HASearchResultItem and KSVideoDetail, so it must be
     * parsed before any arithmetic.
     */
    private String duration;
    /**
     * A plain flag that defaults to false, and this class gives it no other behaviour.
     */
    private boolean local;

    public int getAll() {
        return all;
    }

    public String getClient() {
        return client;
    }

    public String getClientText() {
        return clientText;
    }

    public String getContent() {
        return content;
    }

    public int getCreate() {
        return create;
    }

    public String getDuration() {
        return duration;
    }

    public int getLength() {
        return length;
    }

    public int getModifiedCount() {
        return modifiedCount;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public long getPlayscriptId() {
        return playscriptId;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAnim() {
        return anim;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isOptions() {
        return options;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setClientText(String clientText) {
        this.clientText = clientText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate(int create) {
        this.create = create;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setModifiedCount(int modifiedCount) {
        this.modifiedCount = modifiedCount;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setOptions(boolean options) {
        this.options = options;
    }

    public void setPlayscriptId(long playscriptId) {
        this.playscriptId = playscriptId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Includes the full content string, so the output grows with the length of the script.
     */
    @Override
    public String toString() {
        return "PlayScript{" +
                "client='" + client + '\'' +
                ", clientText='" + clientText + '\'' +
                ", content='" + content + '\'' +
                ", create=" + create +
                ", length=" + length +
                ", modifiedCount=" + modifiedCount +
                ", modifiedTime='" + modifiedTime + '\'' +
                ", playscriptId=" + playscriptId +
                ", time='" + time + '\'' +
                ", userId='" + userId + '\'' +
                ", all=" + all +
                ", options=" + options +
                ", anim=" + anim +
                ", duration='" + duration + '\'' +
                ", local=" + local +
                '}';
    }
}
