/*
 * Mutable record with a float moneyAll, several text fields that identify and describe a user, and
 * an int all. Fields stay null or zero until their setters run, and each setter stores its value
 * as given.
 */
package com.beltatra.tici.module.bean;

public class SalesUser {
    /**
     * A float, so sums of fractional amounts may not be exact.
     */
    private float moneyAll;
    private String nickname;
    private String phone;
    private String userId;

    private String time;
    /**
     * An int with no rule attached here; a field with the same name appears in FinanceDetail,
     * OrderRecordDetail and PlayScript.
     */
    private int all;

    public int getAll() {
        return all;
    }

    public float getMoneyAll() {
        return moneyAll;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setMoneyAll(float moneyAll) {
        this.moneyAll = moneyAll;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints phone and nickname in full, so any output of this string carries both.
     */
    @Override
    public String toString() {
        return "SalesUser{" +
                "moneyAll=" + moneyAll +
                ", nickname='" + nickname + '\'' +
                ", phone='" + phone + '\'' +
                ", userId='" + userId + '\'' +
                ", time='" + time + '\'' +
                ", all=" + all +
                '}';
    }
}
