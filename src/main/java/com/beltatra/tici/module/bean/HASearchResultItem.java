/*
 * Mutable record of one search result item, made up of several URL strings, a vid, a title, a like
 * count with a text form, a duration and two flags. No field is derived from another, so values
 * that describe the same thing, such as like and likeText, are set separately and can disagree.
 */
package com.beltatra.tici.module.bean;

public class HASearchResultItem {
    private String picUrl;
    private String url;
    private String shareUrl;
    private String vid;
    private String title;
    /**
     * A long count, while likeText is a separate String, so a caller changing one must also set
     * the other to keep them matching.
     */
    private long like;
    private String likeText;
    /**
     * A long with no unit fixed in this class; KSVideoDetail also stores duration as a long, while
     * PlayScript uses a String.
     */
    private long duration;
    /**
     * Because the field has an is prefix, its accessors are isVideo and setVideo, and
     * JavaBeans-style introspection of those accessors yields a property named video.
     */
    private boolean isVideo;
    private boolean hasMore;

    public long getDuration() {
        return duration;
    }

    public long getLike() {
        return like;
    }

    public String getLikeText() {
        return likeText;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVid() {
        return vid;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public void setLikeText(String likeText) {
        this.likeText = likeText;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * The parameter drops the is prefix, so the field is assigned without this because the two
     * names differ.
     */
    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public String toString() {
        return "HASearchResultItem{" +
                "picUrl='" + picUrl + '\'' +
                ", url='" + url + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", vid='" + vid + '\'' +
                ", title='" + title + '\'' +
                ", like=" + like +
                ", likeText='" + likeText + '\'' +
                ", duration=" + duration +
                ", isVideo=" + isVideo +
                ", hasMore=" + hasMore +
                '}';
    }
}
