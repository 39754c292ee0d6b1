/*
 * Pairs two strings, location and cookie, which are set and read through plain accessors that
 * perform no checks.
 */
package com.beltatra.tici.module.bean;

public class KSShortLinkDetail {
    private String location;
    private String cookie;

    public String getCookie() {
        return cookie;
    }

    public String getLocation() {
        return location;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Prints the cookie value in full, so any output of this string carries it.
     */
    @Override
    public String toString() {
        return "KSShortLinkDetail{" +
                "location='" + location + '\'' +
                ", cookie='" + cookie + '\'' +
                '}';
    }
}
