/*
 * Describes one video by its id, a main URL and a backup URL, a duration and a retry flag, all set
 * and read through plain accessors. The fields start as null, 0 and false until their setters run.
 */
package com.beltatra.tici.module.bean;

public class XGVideoDetail {
    private String videoId;

    private String mainUrl;
    private String backupUrl;

    private long duration;
    /**
     * The accessors are isRetry and setRetry, so JavaBeans tools see a property named retry while
     * the field itself is named isRetry.
     */
    private boolean isRetry;

    public String getBackupUrl() {
        return backupUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public String toString() {
        return "XGVideoDetail{" +
                "videoId='" + videoId + '\'' +
                ", mainUrl='" + mainUrl + '\'' +
                ", backupUrl='" + backupUrl + '\'' +
                ", duration=" + duration +
                ", isRetry=" + isRetry +
                '}';
    }
}
