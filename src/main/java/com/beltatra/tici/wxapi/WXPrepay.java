/*
 * Holds the order data needed to start a WeChat payment, as a plain bean that Gson fills from JSON
 * and callers read through getters and setters. Each field maps to the JSON key of the same name,
 * so renaming a field changes which key it reads, except _package, whose key is fixed by the
 * annotation.
 */
package com.beltatra.tici.wxapi;

import com.google.gson.annotations.SerializedName;

public class WXPrepay {

    private String appid;
    private String channel;
    private String nonceStr;
    /**
     * package is a Java keyword and cannot name a field, so the annotation binds the JSON key
     * package to _package.
     */
    @SerializedName("package")
    private String _package;
    private String partnerid;
    private String prepayid;
    private String timeStamp;
    private String sign;
    private String tradeNo;
    /**
     * The underscore stays in the field name because Gson matches it to the JSON key h5_url
     * exactly.
     */
    private String h5_url;

    public String getAppid()
    {
        return appid;
    }

    public String getChannel()
    {
        return channel;
    }

    public String getH5_url()
    {
        return h5_url;
    }

    public String getNonceStr()
    {
        return nonceStr;
    }

    public String getPartnerid()
    {
        return partnerid;
    }

    public String getPrepayid()
    {
        return prepayid;
    }

    public String getSign()
    {
        return sign;
    }

    public String getTimeStamp()
    {
        return timeStamp;
    }

    public String getTradeNo()
    {
        return tradeNo;
    }

    public String get_package()
    {
        return _package;
    }

    public void setAppid(String appid)
    {
        this.appid = appid;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public void setH5_url(String h5_url)
    {
        this.h5_url = h5_url;
    }

    public void setNonceStr(String nonceStr)
    {
        this.nonceStr = nonceStr;
    }

    public void setPartnerid(String partnerid)
    {
        this.partnerid = partnerid;
    }

    public void setPrepayid(String prepayid)
    {
        this.prepayid = prepayid;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    public void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public void setTradeNo(String tradeNo)
    {
        this.tradeNo = tradeNo;
    }

    public void set_package(String _package)
    {
        this._package = _package;
    }

    @Override
    public String toString()
    {
        // Prints every field, sign and trade number included, which matters wherever this string
        // is logged.
        return "WXPrepay{" + "appid='" + appid + '\'' + ", channel='" + channel + '\'' + ", nonceStr='"
                + nonceStr + '\'' + ", _package='" + _package + '\'' + ", partnerid='" + partnerid + '\''
                + ", prepayid='" + prepayid + '\'' + ", timeStamp='" + timeStamp + '\'' + ", sign='" + sign
                + '\'' + ", tradeNo='" + tradeNo + '\'' + ", h5_url='" + h5_url + '\'' + '}';
    }
}
