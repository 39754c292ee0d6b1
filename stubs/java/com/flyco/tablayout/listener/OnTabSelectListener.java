/*
 * Stand-in for FlycoTabLayout's tab listener (the library is not served here): written from the
 * app's callers.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
