/*
 * Holds a channel, a tradeNo, an h5Url, an int code and a tips string, each stored and returned as
 * given with no checks.
 */
package com.beltatra.tici.module.bean;

public class RechargePayResult {

    private String channel;
    private String tradeNo;
    /**
     * Stored as a plain String, because no URL parsing or validation is done here.
     */
    private String h5Url;
    /**
     * Defaults to 0 until setCode runs, so a result built without calling it reads as code 0; this
     * class attaches no meaning to any code value.
     */
    private int code;
    private String tips;

    public String getChannel() {
        return channel;
    }

    public int getCode() {
        return code;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getTips() {
        return tips;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public String toString() {
        return "RechargePayResult{" +
                "channel='" + channel + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", h5Url='" + h5Url + '\'' +
                ", code=" + code +
                ", tips='" + tips + '\'' +
                '}';
    }
}
