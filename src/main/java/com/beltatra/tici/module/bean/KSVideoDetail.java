/*
 * Mutable record with a photoId, a downloadUrl, a list of URL strings, a long duration and a
 * referer string. Each field is set through a setter that does no validation, and no field is
 * computed from another.
 */
package com.beltatra.tici.module.bean;

import java.util.List;

public class KSVideoDetail {

    private String photoId;
    private String downloadUrl;
    /**
     * Null until setPhotosUrl is called, and the getter hands back the same list object, so
     * changes made through it alter this instance.
     */
    private List<String> photosUrl;
    private long duration;
    /**
     * Stored separately from the URLs, and nothing here links it to downloadUrl or photosUrl.
     */
    private String referer;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getPhotoId() {
        return photoId;
    }

    public List<String> getPhotosUrl() {
        return photosUrl;
    }

    public String getReferer() {
        return referer;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setPhotosUrl(List<String> photosUrl) {
        this.photosUrl = photosUrl;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @Override
    public String toString() {
        return "KSVideoDetail{" +
                "photoId='" + photoId + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", photosUrl=" + photosUrl +
                ", duration=" + duration +
                ", referer='" + referer + '\'' +
                '}';
    }
}
