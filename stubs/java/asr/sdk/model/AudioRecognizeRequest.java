/*
 * Replacement for the cloud speech-recognition SDK's request (the SDK is not served here): the
 * audio bytes and how they are coded.
 */
package asr.sdk.model;

public class AudioRecognizeRequest {

    public byte[] data;
    public String voiceFormat;
    public int requestMode;
    public int sampleWidth = 2;

    public static Object defaultRequest() {
        return new AudioRecognizeRequest();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setVoiceFormat(String voiceFormat) {
        this.voiceFormat = voiceFormat;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public void setSampleWidth(int sampleWidth) {
        this.sampleWidth = sampleWidth;
    }
}
