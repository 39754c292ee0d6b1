/*
 * Replacement for the cloud speech-recognition SDK's listener (the SDK is not served here).
 */
package asr.sdk.core;

public interface RecognizerListener {
    void onRecognizeResult(SpeechRecognizer recognizer, String result, Exception exception);
}
