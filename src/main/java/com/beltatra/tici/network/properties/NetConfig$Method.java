package com.beltatra.tici.network.properties;

/**
 * 请求的方法
 */
public enum NetConfig$Method {
    /**
     * Switches over this enum must handle POST_JSON separately from POST.
     */
    POST, GET, POST_JSON
}
