package com.beltatra.tici.network.properties;

/**
 * 链接中的媒体类型：表示有哪一些媒体类型
 */
public enum NetConfig$Media {
    /**
     * Each constant carries a MIME type string, read through value or getValue().
     */
    MEDIA_JSON("application/json; charset=utf-8"),
    MEDIA_MARKDOWN("text/x-markdown; charset=utf-8"),
    MEDIA_IMAGE("application/json; charset=utf-8"),
    MEDIA_FORM("application/x-www-form-urlencoded"),
    MEDIA_TEXT("text/plain; charset=utf-8");

    public String value;

    NetConfig$Media(String type) {
        value = type;
    }

    public String getValue() {
        return value;
    }
}
