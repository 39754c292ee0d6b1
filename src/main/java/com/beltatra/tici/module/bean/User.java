/*
 * Holds one user's account data as plain mutable fields, with a getter and a setter for each field
 * and a toString that prints them all. No method checks or converts its input. Each setter stores
 * the value as given and each getter returns it. Nothing ties one field to another, so keeping
 * related fields such as vip, vipExpire and vipText consistent is up to the callers that fill the
 * object.
 */
package com.beltatra.tici.module.bean;

/**
 * Has only the implicit no-argument constructor, so a new User starts with every String null and
 * every number zero until its setters run.
 */
public class User {

    private String alName;
    private String alUsername;
    private String img;
    private String nickname;
    private String pass;
    private String phone;
    private String time;
    private String userId;
    /**
     * Primitive int, so a value that was never set reads as 0 and cannot be told apart from an
     * explicit 0; uCountShot behaves the same way.
     */
    private int vip;
    private String vipExpire;
    private String vipText;
    /**
     * The float fields start at 0.0f and keep only single precision, so a value such as 0.1 is
     * stored as the nearest float and prints as 0.1 only because Float.toString picks the shortest
     * text that reads back to that float.
     */
    private float money;
    private float moneyAll;
    private String superUserId;
    private String appId;
    private String openId;
    private String wxAuthTime;
    private String wxNickname;
    private float reward;
    private float reward2;
    private float reward3;
    private float reward4;
    private String vipDesc;
    private int uCountShot;
    private String superUserId2;

    public String getAlName() {
        return alName;
    }

    public String getAlUsername() {
        return alUsername;
    }

    public String getImg() {
        return img;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPass() {
        return pass;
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

    public int getVip() {
        return vip;
    }

    public String getVipExpire() {
        return vipExpire;
    }

    public String getVipText() {
        return vipText;
    }

    public float getMoney() {
        return money;
    }

    public float getMoneyAll() {
        return moneyAll;
    }

    public String getSuperUserId() {
        return superUserId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getWxAuthTime() {
        return wxAuthTime;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public float getReward() {
        return reward;
    }

    public float getReward2() {
        return reward2;
    }

    public float getReward3() {
        return reward3;
    }

    public float getReward4() {
        return reward4;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    /**
     * Because the accessor names start with two capitals (UC), JavaBeans introspection leaves the
     * first letter as it is and reports the property as UCountShot, not uCountShot.
     */
    public int getUCountShot() {
        return uCountShot;
    }

    public String getSuperUserId2() {
        return superUserId2;
    }

    /**
     * Like every setter here, it assigns without any check, so null, empty or out-of-range values
     * are stored as given and no other field changes with them.
     */
    public void setAlName(String alName) {
        this.alName = alName;
    }

    public void setAlUsername(String alUsername) {
        this.alUsername = alUsername;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPass(String pass) {
        this.pass = pass;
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

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVipExpire(String vipExpire) {
        this.vipExpire = vipExpire;
    }

    public void setVipText(String vipText) {
        this.vipText = vipText;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setMoneyAll(float moneyAll) {
        this.moneyAll = moneyAll;
    }

    public void setSuperUserId(String superUserId) {
        this.superUserId = superUserId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setWxAuthTime(String wxAuthTime) {
        this.wxAuthTime = wxAuthTime;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    public void setReward(float reward) {
        this.reward = reward;
    }

    public void setReward2(float reward2) {
        this.reward2 = reward2;
    }

    public void setReward3(float reward3) {
        this.reward3 = reward3;
    }

    public void setReward4(float reward4) {
        this.reward4 = reward4;
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
    }

    public void setUCountShot(int uCountShot) {
        this.uCountShot = uCountShot;
    }

    public void setSuperUserId2(String superUserId2) {
        this.superUserId2 = superUserId2;
    }

    @Override
    public String toString() {
        // Joins the fields in declaration order and wraps each String in single quotes, so a null
        // one prints as nickname='null'. Numbers appear bare, so a fresh object shows vip=0 and
        // money=0.0.
        return "User{" +
                "alName='" + alName + '\'' +
                ", alUsername='" + alUsername + '\'' +
                ", img='" + img + '\'' +
                ", nickname='" + nickname + '\'' +
                ", pass='" + pass + '\'' +
                ", phone='" + phone + '\'' +
                ", time='" + time + '\'' +
                ", userId='" + userId + '\'' +
                ", vip=" + vip +
                ", vipExpire='" + vipExpire + '\'' +
                ", vipText='" + vipText + '\'' +
                ", money=" + money +
                ", moneyAll=" + moneyAll +
                ", superUserId='" + superUserId + '\'' +
                ", appId='" + appId + '\'' +
                ", openId='" + openId + '\'' +
                ", wxAuthTime='" + wxAuthTime + '\'' +
                ", wxNickname='" + wxNickname + '\'' +
                ", reward=" + reward +
                ", reward2=" + reward2 +
                ", reward3=" + reward3 +
                ", reward4=" + reward4 +
                ", vipDesc='" + vipDesc + '\'' +
                ", uCountShot=" + uCountShot +
                ", superUserId2='" + superUserId2 + '\'' +
                '}';
    }
}
