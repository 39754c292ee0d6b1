/*
 * Mutable record of one order entry holding id strings, two amount strings (total and realTotal),
 * descriptive text and time, and two numeric codes (status and type), each with a text form, plus
 * an int all. Unlike most classes in this package it implements Serializable, so instances can be
 * passed wherever a Serializable is required. Each setter stores its value as given.
 */
package com.beltatra.tici.module.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
 * removing fields changes that value, and copies serialized earlier then fail to read back.
 */
public class OrderRecordDetail implements Serializable {

    private String financeId;
    private String orderId;
    /**
     * Kept as a String like total, so both need parsing before any arithmetic, and nothing here
     * checks that they parse.
     */
    private String realTotal;
    private String remark;
    /**
     * status and statusText are set independently, so changing one leaves the other as it was.
     */
    private int status;
    private String statusText;
    private String time;
    private String title;
    private String total;
    private int type;
    private String typeText;
    private String userId;
    private int all;

    public int getAll() {
        return all;
    }

    public String getFinanceId() {
        return financeId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRealTotal() {
        return realTotal;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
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

    public void setFinanceId(String financeId) {
        this.financeId = financeId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRealTotal(String realTotal) {
        this.realTotal = realTotal;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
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
        return "OrderRecordDetail{" +
                "financeId='" + financeId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", realTotal='" + realTotal + '\'' +
                ", remark='" + remark + '\'' +
                ", status=" + status +
                ", statusText='" + statusText + '\'' +
                ", time='" + time + '\'' +
                ", title='" + title + '\'' +
                ", total='" + total + '\'' +
                ", type=" + type +
                ", typeText='" + typeText + '\'' +
                ", userId='" + userId + '\'' +
                ", all=" + all +
                '}';
    }
}
