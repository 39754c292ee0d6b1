/*
 * Groups a name, an extend string and an int vip with a list of ComboDuration entries, plus the
 * same enable and selected flag pair that ComboDuration carries. RechargeListData holds a list of
 * these, so the data nests three levels deep: RechargeListData, then ComboVersion, then
 * ComboDuration.
 */
package com.beltatra.tici.module.bean;

import java.util.List;

public class ComboVersion {
    private String extend;
    private String name;
    private int vip;
    /**
     * Null until setList is called, and getList returns the stored reference itself, so edits to
     * the returned list change this object.
     */
    private List<ComboDuration> list;

    private boolean enable = true;          // 默认可选
    private boolean selected;               // 默认未被选中

    public String getExtend() {
        return extend;
    }

    public List<ComboDuration> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getVip() {
        return vip;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setList(List<ComboDuration> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * Embeds each ComboDuration's toString through the list's own toString.
     */
    @Override
    public String toString() {
        return "ComboVersion{" +
                "extend='" + extend + '\'' +
                ", name='" + name + '\'' +
                ", vip=" + vip +
                ", list=" + list +
                ", enable=" + enable +
                ", selected=" + selected +
                '}';
    }
}
