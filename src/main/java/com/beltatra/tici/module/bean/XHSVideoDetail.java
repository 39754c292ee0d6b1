/*
 * Reuses every field, accessor and toString of XGVideoDetail unchanged, so its toString output
 * still begins with XGVideoDetail{.
 */
package com.beltatra.tici.module.bean;

public class XHSVideoDetail extends XGVideoDetail {
}
