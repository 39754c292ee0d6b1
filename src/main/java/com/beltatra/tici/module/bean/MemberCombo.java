/*
 * Flat mutable record that carries fields also found on ComboVersion, such as name, extend and
 * vip, and on ComboDuration, such as num, discount, rechargeId and price, together with extra text
 * fields, a second price, a numeric type with its text form, and the enable and selected flag
 * pair. RechargeListDataV2 holds a list of these where RechargeListData nests ComboDuration lists
 * inside ComboVersion. Every setter stores its value as given, and no field is derived from
 * another.
 */
package com.beltatra.tici.module.bean;

public class MemberCombo {

    /**
     * Named des here and desc in ComboDuration, so code that maps between the two classes has to
     * match these names by hand.
     */
    private String des;
    private int discount;
    private String extend;
    private String name;
    private int num;
    /**
     * price and price2 are independent floats, so no relation between them is computed or checked
     * here, and both are subject to float rounding.
     */
    private float price;
    private float price2;
    private String rechargeId;
    private String remark;
    private String time;

    /**
     * A numeric code beside typeText, and setType leaves typeText unchanged, so a caller must set
     * both together to keep them consistent.
     */
    private int type;
    private String typeText;
    private int vip;

    private boolean enable = true;          // 默认可选
    private boolean selected;               // 默认未被选中


    public String getDes() {
        return des;
    }

    public int getDiscount() {
        return discount;
    }

    public String getExtend() {
        return extend;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public float getPrice() {
        return price;
    }

    public float getPrice2() {
        return price2;
    }

    public String getRechargeId() {
        return rechargeId;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getTypeText() {
        return typeText;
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

    public void setDes(String des) {
        this.des = des;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPrice2(float price2) {
        this.price2 = price2;
    }

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * rechargeId is printed without the single quotes that surround the other string fields.
     */
    @Override
    public String toString() {
        return "MemberCombo{" +
                "des='" + des + '\'' +
                ", discount=" + discount +
                ", extend='" + extend + '\'' +
                ", name='" + name + '\'' +
                ", num=" + num +
                ", price=" + price +
                ", price2=" + price2 +
                ", rechargeId=" + rechargeId +
                ", remark='" + remark + '\'' +
                ", time='" + time + '\'' +
                ", type=" + type +
                ", typeText='" + typeText + '\'' +
                ", vip=" + vip +
                ", enable=" + enable +
                ", selected=" + selected +
                '}';
    }
}
