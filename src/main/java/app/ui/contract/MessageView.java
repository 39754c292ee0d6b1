/*
 * Declares setting string content and a title resource on top of Navigator.
 */
package app.ui.contract;

import app.api.core.Navigator;

public interface MessageView extends Navigator {
    void setContent(String text);
    void setTitle(int resId);
}
