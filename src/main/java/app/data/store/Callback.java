/*
 * Delivers an asynchronous result of type T, or an error message with its exception.
 */
package app.data.store;

public interface Callback<T> {

    void onSuccess(T returnJson);

    void onError(String errorMessage, Exception exception);
}
