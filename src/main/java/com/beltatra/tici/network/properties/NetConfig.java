/*
 * Constants only: the request methods a caller can choose, and the media-type strings that each
 * Media constant carries for use in requests.
 */
package com.beltatra.tici.network.properties;

/**
 * Network constants: request methods and media types.
 */
public class NetConfig {

    /**
     * 请求的方法
     */
    public enum Method {
        /**
         * Switches over this enum must handle POST_JSON separately from POST.
         */
        POST, GET, POST_JSON
    }

    /**
     * 链接中的媒体类型：表示有哪一些媒体类型
     */
    public enum Media {
        /**
         * Each constant carries a MIME type string, read through value or getValue().
         */
        MEDIA_JSON("application/json; charset=utf-8"),
        MEDIA_MARKDOWN("text/x-markdown; charset=utf-8"),
        MEDIA_IMAGE("application/json; charset=utf-8"),
        MEDIA_FORM("application/x-www-form-urlencoded"),
        MEDIA_TEXT("text/plain; charset=utf-8");

        public String value;

        /**
         * Enum constructors are implicitly private, so only the five constants above ever exist.
         */
        Media(String type) {
            value = type;
        }

        public String getValue() {
            return value;
        }
    }
}
