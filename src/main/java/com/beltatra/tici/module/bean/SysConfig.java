/*
 * Read-only pair with no setters; both getters return null until the private fields are filled.
 */
package com.beltatra.tici.module.bean;

/**
 * One server configuration entry: {"key": ..., "value": ...}.
 */
public class SysConfig {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
