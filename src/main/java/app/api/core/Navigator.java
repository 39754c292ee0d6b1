/*
 * Callbacks for starting activities, showing messages, setting result codes and finishing.
 */
package app.api.core;

import android.content.Intent;

public interface Navigator {

    void startActivity(Intent i, Class<?> cls);

    void showMessage(String message);

    void finish();

    void setResultCode(int code);

    void finish2();

}
