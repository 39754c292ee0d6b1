/*
 * Builds the fixed list of tool entries, each pairing a drawable, a localized name and an optional
 * activity class to open. getToolFeatures creates a fresh list on every call, in a fixed order,
 * through createToolsFeatureItem.
 */
package app.api.impl;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.media.util.AppContext;
import app.api.callback.ToolsFeatureCallback;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ToolsFeatureItem;
import com.beltatra.tici.module.view.impl.HotArticleActivity;
import com.beltatra.tici.module.view.impl.LEDDanMuActivity;
import com.beltatra.tici.module.view.impl.LightStickActivity;
import com.beltatra.tici.module.view.impl.VideoLinkExtractActivity;
import com.beltatra.tici.module.view.impl.WebsiteAuthActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现 ToolsFeatureCallback 接口，用于提供工具功能列表数据
 */
public class ToolsFeatureProvider implements ToolsFeatureCallback {

    /**
     * 获取工具功能列表
     */
    @Override
    public List<ToolsFeatureItem> getToolFeatures() {
        // 实例化列表
        List<ToolsFeatureItem> featureList = new ArrayList<>();
        // 将工具添加到列表
        featureList.add(createToolsFeatureItem(R.drawable.ic_hot_article, R.string.hot_article, HotArticleActivity.class));
        featureList.add(createToolsFeatureItem(R.drawable.ic_led_danmu, R.string.led_dan_mu, LEDDanMuActivity.class));
        featureList.add(createToolsFeatureItem(R.drawable.ic_hand_light_stick, R.string.hand_light_stick, LightStickActivity.class));
        featureList.add(createToolsFeatureItem(R.drawable.ic_video_clear_watermark, R.string.video_clear_watermark, VideoLinkExtractActivity.class));
        // Shares VideoLinkExtractActivity with the previous entry, so the target class alone does
        // not tell these two apart; their name or position does.
        featureList.add(createToolsFeatureItem(R.drawable.ic_video_to_text, R.string.video_to_text, VideoLinkExtractActivity.class));
        // A null target class marks an entry with no activity to open, so the caller has to handle
        // it another way.
        featureList.add(createToolsFeatureItem(R.drawable.ic_img_to_text, R.string.img_to_text, null));
        featureList.add(createToolsFeatureItem(R.drawable.ic_website_auth, R.string.website_fraud, WebsiteAuthActivity.class));
        // Positions 7 and 8 pick a video or a picture to compress, like picture to text.
        featureList.add(createToolsFeatureItem(R.drawable.ic_video_compress, R.string.video_compress, null));
        featureList.add(createToolsFeatureItem(R.drawable.ic_picture_compress, R.string.picture_compress, null));
        // Returns nine entries, in the order they were added.
        return featureList;
    }

    /**
     * 创建 ToolsFeatureItem 对象
     *
     * @param iconResId    图标资源
     * @param nameResId    名称资源
     * @param targetClass  目标类
     * @return ToolsFeatureItem 对象
     */
    public final ToolsFeatureItem createToolsFeatureItem(@DrawableRes int iconResId, @StringRes int nameResId, Class<?> targetClass) {
        ToolsFeatureItem item = new ToolsFeatureItem();
        item.setIcon(iconResId);
        // The name is resolved to text when the item is built, through AppContext, so a list built
        // before a locale change keeps the old text.
        item.setName(AppContext.getString(nameResId));
        item.setTargetClass(targetClass);
        return item;
    }
}
