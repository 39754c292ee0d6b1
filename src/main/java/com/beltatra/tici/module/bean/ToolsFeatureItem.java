/*
 * Mutable bean for one grid cell, read by ToolsFeaturesListAdapter through
 * ToolsFeatureItemVH.bind. Its fields start empty: icon 0, name and target null.
 */
package com.beltatra.tici.module.bean;

/**
 * One tool of the tools grid: its icon, its name and the screen it opens (null for none).
 */
public class ToolsFeatureItem {
    private int icon;
    private String name;
    private Class<?> targetClass;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }
}
