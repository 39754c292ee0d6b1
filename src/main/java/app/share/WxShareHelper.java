/*
 * Builds a WeChat web-page message from a link, title, description and a small JPEG thumbnail made
 * from a drawable. It then hands the message to the given IWXAPI for the chosen scene and returns
 * the SDK's send result.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

import app.media.util.AppContext;

/**
 * Shares a web page to WeChat through the SDK.
 */
public class WxShareHelper {

    /**
     * @param scene 0 a chat (SendMessageToWX.Req.WXSceneSession), 1 Moments (WXSceneTimeline)
     * @param iconRes drawable shown as the page's thumbnail
     */
    public static boolean shareWebPage(IWXAPI api, String url, int scene, int iconRes, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        // decodeResource gives null when the resource cannot be decoded; the message is then sent
        // without a thumbnail.
        Bitmap icon = BitmapFactory.decodeResource(AppContext.getResources(), iconRes);
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The icon is scaled to a fixed 120x120 whatever its aspect ratio, filtered, then
            // compressed as JPEG at quality 80 to keep thumbData small.
            Bitmap.createScaledBitmap(icon, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp makes the transaction tag differ between shares, unless two are
        // sent within the same millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
