/*
 * Returns the tool feature list synchronously, with no callback.
 */
package app.api.callback;

import com.beltatra.tici.module.bean.ToolsFeatureItem;

import java.util.List;

public interface ToolsFeatureCallback {
    List<ToolsFeatureItem> getToolFeatures();
}
