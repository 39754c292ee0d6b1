/*
 * Generic callback for a typed success, a typed error, or an exception failure.
 */
package app.api.core;

public interface ResultCallback<SUCCESS, ERROR> {

    void onSuccess(SUCCESS success);

    void onError(ERROR error);

    void onFailure(String message, Exception e);

}
