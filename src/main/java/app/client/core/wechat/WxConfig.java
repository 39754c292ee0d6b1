package app.client.core.wechat;

/**
 * The WeChat app id the SDK is registered with; a payment sets it from the prepay order.
 */
public class WxConfig {

    public static String appId = "YOUR_WECHAT_APP_ID";
}
