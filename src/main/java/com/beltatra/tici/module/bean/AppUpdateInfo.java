/*
 * An empty class with no fields or methods, so its instances carry no state.
 */
package com.beltatra.tici.module.bean;

public class AppUpdateInfo {

}
