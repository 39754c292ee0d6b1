/*
 * Mutable record combining descriptive text, a numeric discount and count, a rechargeId string and
 * a float price with a pair of boolean flags. The data fields start as null or zero, and nothing
 * here derives one field from another. ComboVersion holds these as elements of its list.
 */
package com.beltatra.tici.module.bean;

public class ComboDuration {
    private String desc;
    private int discount;
    private int num;
    private String rechargeId;
    /**
     * Kept as a float, so amounts with decimal fractions may not be exact, and sums or comparisons
     * see binary rounding.
     */
    private float price;

    private boolean enable = true;          // 默认可选
    private boolean selected;               // 默认未被选中

    public String getDesc() {
        return desc;
    }

    public int getDiscount() {
        return discount;
    }

    public int getNum() {
        return num;
    }

    public float getPrice() {
        return price;
    }

    public String getRechargeId() {
        return rechargeId;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Prints every field in declaration order, including both flags.
     */
    @Override
    public String toString() {
        return "ComboDuration{" +
                "desc='" + desc + '\'' +
                ", discount=" + discount +
                ", num=" + num +
                ", rechargeId='" + rechargeId + '\'' +
                ", price=" + price +
                ", enable=" + enable +
                ", selected=" + selected +
                '}';
    }
}
