/*
 * Mutable record of a single finance entry holding a balance, several id strings, remark, time and
 * total text, a numeric type with its text form, and an int all. Every field starts as null, zero
 * or 0.0f. Each field is set only through a plain setter that performs no validation, and toString
 * lists all ten fields.
 */
package com.beltatra.tici.module.bean;

public class FinanceDetail {

    /**
     * Stored as a float while total is a String, so the two amounts arrive in different forms and
     * must be converted before they can be compared.
     */
    private float balance;
    private String financeId;
    private String orderId;
    private String remark;
    private String time;
    private String total;
    private String userId;

    /**
     * A numeric code kept next to typeText, and nothing here keeps the two in step, so setting one
     * does not update the other.
     */
    private int type;
    private String typeText;
    /**
     * A plain int with no rule enforced in this class; a field with the same name appears in
     * OrderRecordDetail, PlayScript and SalesUser.
     */
    private int all;

    public int getAll() {
        return all;
    }

    public float getBalance() {
        return balance;
    }

    public String getFinanceId() {
        return financeId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public String getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public String getTypeText() {
        return typeText;
    }

    public String getUserId() {
        return userId;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setFinanceId(String financeId) {
        this.financeId = financeId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "FinanceDetail{" +
                "balance=" + balance +
                ", financeId='" + financeId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", remark='" + remark + '\'' +
                ", time='" + time + '\'' +
                ", total='" + total + '\'' +
                ", userId='" + userId + '\'' +
                ", type=" + type +
                ", typeText='" + typeText + '\'' +
                ", all=" + all +
                '}';
    }
}
