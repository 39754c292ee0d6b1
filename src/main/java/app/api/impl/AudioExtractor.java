/*
 * Connects interface calls to network requests and to local audio work, and reports outcomes
 * through ResultCallback. The network methods forward to ApiClient and hand each ResponseResult to
 * a parser. Depending on the method, the parser either takes the location header of a 302 or takes
 * the first video URL from a JSON body. The audio work is split into two calls: clearItems decodes
 * the first audio track of a media file into a fixed PCM file in the cache directory, and
 * fetchSummary reads a file whole and submits it to SpeechRecognizer. The recognizer answers later
 * through onRecognizeResult, which reports to the single callback saved by the latest accepted
 * submission.
 */
package app.api.impl;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.Logger;
import app.api.callback.ListenerOne;
import app.api.core.ResultCallback;
import app.network.api.ApiClient;
import app.media.util.AppContext;
import app.media.util.AudioResampler;
import app.concurrent.TaskExecutor;
import asr.sdk.model.AudioRecognizeRequest;
import asr.sdk.core.RecognizerListener;
import asr.sdk.core.SpeechRecognizer;

import com.beltatra.tici.network.exception.ParseDataException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is both the interface implementation and the recognizer's listener, so the recognizer
 * built in decodeToPcm calls back into this same instance.
 */
public class AudioExtractor implements ListenerOne, RecognizerListener {

    public static final String TAG = AudioExtractor.class.getSimpleName();

    /**
     * Created on the first recognition; results return through onRecognizeResult.
     */
    public SpeechRecognizer recognizer;
    /**
     * Set only when recognize returns a non-negative value, and read by parseRecognitionResult and
     * onRecognizeResult. A later accepted submission replaces it, and nothing here clears it after
     * a result arrives.
     */
    public ResultCallback<String, String> callback;

    /**
     * 读取音频文件并提交语音识别
     *
     * @param localPath localPath
     * @param listener  listener
     */
    private void decodeToPcm(String localPath, ResultCallback listener) {
        InputStream inputStream = null;
        int length;

        try {
            File file = new File(localPath);
            inputStream = new FileInputStream(file);
            // The buffer is sized from available(), which is the byte count remaining in the
            // freshly opened file, and one read call then fills it.
            length = inputStream.available();
            Logger.debugLong(TAG, "音频文件Length = " + length);
            byte[] data = new byte[length];
            inputStream.read(data);
            if (recognizer == null) {
                recognizer = new SpeechRecognizer("YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY");
                recognizer.setListener(this);
            }
            // The bytes are sent exactly as read, declared as PCM with a sample width of 2 bytes.
            // No header is parsed or stripped.
            AudioRecognizeRequest request = (AudioRecognizeRequest) AudioRecognizeRequest.defaultRequest();
            request.setData(data);
            request.setVoiceFormat("pcm");
            request.setSampleWidth(2);
            long result = recognizer.recognize(request);
            // A negative return from recognize counts as a rejected submission: the listener is
            // not stored and the error is posted to the main thread. On success the listener is
            // stored, and its answer arrives later through onRecognizeResult.
            if (result >= 0) {
                callback = listener;
            } else {
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError("提取失败2");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception while opening or reading the file, or while building or submitting the
            // request, is also reported on the main handler, after the stack trace is printed.
            AppContext.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError("提取失败3");
                    }
                }
            });
        } finally {
            // 关闭流
            if (inputStream != null) {
                // The stream is closed on every path. The data has already been copied into the
                // byte array, so closing does not affect the submitted request.
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the pcm output path on success, not the input path. Unlike decodeToPcm, the
     * callbacks run on the executor thread rather than the main handler.
     */
    private void checkAudioResult(String localPath, ResultCallback listener) {
        // isAudioExtractable runs synchronously, so this call holds the executor thread for the
        // whole decode.
        boolean isSuccess = isAudioExtractable(localPath);
        if (isSuccess) {
            if (listener != null) {
                listener.onSuccess(pcmPath());
            }
        } else {
            if (listener != null) {
                listener.onError("提取失败");
            }
        }
    }

    /**
     * The raw response string is passed through unchanged. Transport errors go to onFailure with
     * the error code and exception, and this method never calls onError.
     */
    @Override
    public void fetchDetail(String url, String params, final ResultCallback<String, String> listener) {
        ApiClient.fetchDetail(url, params, new Callback<String>() {

            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (listener != null) {
                    listener.onFailure(errorCode, e);
                }
            }
        });
    }

    /**
     * decodeToPcm runs on the executor so that the file read and the submission stay off the
     * caller's thread. Its errors are posted back to the main handler.
     */
    @Override
    public void fetchSummary(String localPath, final ResultCallback<String, String> listener) {
        TaskExecutor.getInstance().execute(() -> decodeToPcm(localPath, listener));
    }

    /**
     * A successful response goes to parseVideoUrl. A body without a usable URL reaches onError
     * even though the request itself succeeded.
     */
    @Override
    public void updateItem(String url, String params, boolean isInternal, final ResultCallback<String, String> listener) {
        ApiClient.updateItem(url, params, isInternal, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.debugLong(TAG, "result = " + result);
                parseVideoUrl(result, listener);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (listener != null) {
                    listener.onFailure(errorCode, e);
                }
            }
        });
    }

    /**
     * The request goes out through ApiClient.deleteItem and its answer is read as a redirect: only
     * a 302 with a location header yields onSuccess, via parseRedirectUrl.
     */
    @Override
    public void resolveVideoAddress(String url, String params, final ResultCallback<String, String> listener) {
        ApiClient.deleteItem(url, params, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                parseRedirectUrl(result, listener);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (listener != null) {
                    listener.onFailure(errorCode, e);
                }
            }
        });
    }

    /**
     * Uses the same redirect handling as resolveVideoAddress, through parseRedirectLocation, and
     * logs the response first.
     */
    @Override
    public void loadList(String url, final ResultCallback<String, String> listener) {
        ApiClient.loadList(url, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.debugLong(TAG, "result = " + result);
                parseRedirectLocation(result, listener);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (listener != null) {
                    listener.onFailure(errorCode, e);
                }
            }
        });
    }

    /**
     * Every call decodes into the same fixed pcm path, so two calls running at once on the
     * executor write to one file.
     */
    @Override
    public void clearItems(String localPath, final ResultCallback<String, String> listener) {
        TaskExecutor.getInstance().execute(() -> checkAudioResult(localPath, listener));
    }

    /** The audio is decoded into the app's cache, where it may always write. */
    public final String pcmPath() {
        // The file name is fixed, so each extraction replaces the output of the previous one.
        return AppContext.getAppContext().getCacheDir() + "/123p.pcm";
    }

    /**
     * Decodes only the first track whose MIME starts with "audio" into the pcm path. Returns
     * false if no audio track exists or setDataSource throws an IOException.
     */
    public final boolean isAudioExtractable(String fileLoc) {
        MediaFormat format = null;
        String mime = null;
        MediaExtractor movieExtractor = null;
        String outputPcmPath = pcmPath();
        boolean isSuccess = false;
        // These defaults apply when the track format omits a key: 44100 Hz, one channel and a
        // duration of zero.
        int sampleRate = 44100;
        int channelCount = 1;
        long duration = 0;
        int sampleFlags = 0;
        long sampleTime = 0;
        int sampleTrackIndex = 0;
        MediaCodec decoder = null;
        // startTime stays 0, so decodeToFile accepts chunks from the first sample onward.
        long startTime = 0;
        try {
            movieExtractor = new MediaExtractor();
            movieExtractor.setDataSource(fileLoc);
            //获取音轨
            int trackCount = movieExtractor.getTrackCount();
            Logger.debugLong(TAG, "音频：轨道数量 = " + trackCount);
            // The loop ends at the first audio track. Both the decoder-failure path and the normal
            // path break out, so later audio tracks are never examined.
            for (int i = 0; i < trackCount; i++) {
                format = movieExtractor.getTrackFormat(i);
                mime = format.getString(MediaFormat.KEY_MIME);
                Logger.debugLong(TAG, "音频：轨道索引 = " + i + " | MIME = " + mime);
                //音频轨
                if (mime.startsWith("audio")) {

                    // Selecting this one track makes readSampleData in decodeToFile return only
                    // its samples.
                    movieExtractor.selectTrack(i);

                    if(format.containsKey(MediaFormat.KEY_SAMPLE_RATE)){
                        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    // The bit rate is only logged and is not passed to the decoder.
                    int bitRate = 5;
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                    Logger.debugLong(TAG, "BIT_RATE = " + bitRate);

                    // These sample values are read right after the track is selected and are used
                    // only for logging.
                    sampleFlags = movieExtractor.getSampleFlags();
                    sampleTime = movieExtractor.getSampleTime();
                    sampleTrackIndex = movieExtractor.getSampleTrackIndex();
                    Logger.debugLong(TAG, "音频：sampleFlags = " + sampleFlags);
                    Logger.debugLong(TAG, "音频：sampleTime = " + sampleTime);
                    Logger.debugLong(TAG, "音频：sampleTrackIndex = " + sampleTrackIndex);
                    Logger.debugLong(TAG, "音频：duration（时长） = " + duration);
                    Logger.debugLong(TAG, "音频：sampleRate（采样率） = " + sampleRate);
                    Logger.debugLong(TAG, "音频：channelCount（声道） = " + channelCount);
                    Logger.debugLong(TAG, "音频：mime（文件类型） = " + mime);

                    // If decoder creation or configure fails, the decoder is released and the
                    // extraction reports failure without decoding.
                    try {
                        decoder = MediaCodec.createDecoderByType(mime);
                        // configure gets no surface, no crypto and flag 0. The codec is therefore
                        // set up as a decoder whose output comes back in byte buffers.
                        decoder.configure(format, null, null, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (decoder != null) {
                            decoder.release();
                        }
                        break;
                    }
                    // The track duration is passed as the end time, so it sets both the progress
                    // scale and the point where decoding stops early.
                    isSuccess = decodeToFile(movieExtractor, decoder, outputPcmPath, sampleRate, channelCount, startTime, duration);

                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The extractor is released on every exit, whether the decode succeeded, failed or an
            // exception escaped.
            if (movieExtractor != null) {
                movieExtractor.release();
            }
        }

        return isSuccess;
    }

    /**
     * 解析302重定向返回的location地址
     *
     * @param result result
     */
    public final void parseRedirectLocation(ResponseResult result, ResultCallback<String, String> listener) {
        try {
            // Only HTTP 302 is accepted. Any other code, a null header map or an empty location
            // list leaves the location empty, and result.getMessage() is then reported through
            // onError.
            int responseCode = result.getCode();
            String redirectLocation = "";
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                Map<String, List<String>> headers = result.getHeaders();
                if (headers != null) {
                    List<String> locationList = headers.get("location");
                    if (locationList != null && locationList.size() > 0) {
                        // Only the first value under the lowercase key "location" is used.
                        redirectLocation = locationList.get(0);
                    }
                }
            }
            if (TextUtils.isEmpty(redirectLocation)) {
                if (listener != null) {
                    listener.onError(result.getMessage());
                }
            } else {
                if (listener != null) {
                    listener.onSuccess(redirectLocation);
                }
            }
        } catch (Exception e) {
            // Exceptions, such as one from a null result, go to onFailure wrapped in
            // ParseDataException with the same message.
            e.printStackTrace();

            if (listener != null) {
                String errorMsg = e.getMessage();
                listener.onFailure(errorMsg, new ParseDataException(errorMsg));
            }
        }
    }

    /**
     * 解析返回数据中第一条视频的播放地址
     *
     * @param result result
     */
    public final void parseVideoUrl(ResponseResult result, ResultCallback<String, String> listener) {
        try {
            String jsonStr = result.getResult();
            // Walks item_list[0].video.play_addr.url_list[0]. Each opt call yields null for a
            // missing or mistyped entry, so any gap leaves the URL empty instead of throwing.
            // Example: {"item_list":[{"video":{"play_addr":{"url_list":["a","b"]}}}]} yields "a".
            JSONObject dataObj = new JSONObject(jsonStr);
            JSONArray itemsArray = dataObj.optJSONArray("item_list");
            String videoUrl = "";
            if (itemsArray != null && itemsArray.length() > 0) {
                JSONObject firstItem = itemsArray.optJSONObject(0);
                if (firstItem != null) {

                    JSONObject videoObj = firstItem.optJSONObject("video");
                    if (videoObj != null) {
                        JSONObject playAddrObj = videoObj.optJSONObject("play_addr");
                        if (playAddrObj != null) {
                            JSONArray urlListArray = playAddrObj.optJSONArray("url_list");
                            if (urlListArray != null && urlListArray.length() > 0) {
                                videoUrl = urlListArray.optString(0);
                            }
                        }
                    }
                }
            }
            // An empty URL reports onError with an empty message.
            if (TextUtils.isEmpty(videoUrl)) {
                if (listener != null) {
                    listener.onError("");
                }
            } else {
                if (listener != null) {
                    listener.onSuccess(videoUrl);
                }
            }
        } catch (Exception e) {
            // JSON text that cannot be parsed ends up here and is reported through onFailure.
            e.printStackTrace();

            if (listener != null) {
                String errorMsg = e.getMessage();
                listener.onFailure(errorMsg, new ParseDataException(errorMsg));
            }
        }
    }

    /**
     * 解析302重定向返回的location地址
     *
     * @param result result
     */
    public final void parseRedirectUrl(ResponseResult result, ResultCallback<String, String> listener) {
        try {
            // The logic is the same as in parseRedirectLocation, so a change to one must be copied
            // to the other to keep resolveVideoAddress and loadList consistent.
            int responseCode = result.getCode();
            String redirectLocation = "";
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                Map<String, List<String>> headers = result.getHeaders();
                if (headers != null) {
                    List<String> locationList = headers.get("location");
                    if (locationList != null && locationList.size() > 0) {
                        redirectLocation = locationList.get(0);
                    }
                }
            }
            if (TextUtils.isEmpty(redirectLocation)) {
                if (listener != null) {
                    listener.onError(result.getMessage());
                }
            } else {
                if (listener != null) {
                    listener.onSuccess(redirectLocation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (listener != null) {
                String errorMsg = e.getMessage();
                listener.onFailure(errorMsg, new ParseDataException(errorMsg));
            }
        }
    }

    /**
     * Code 0 sends the text of flash_result[0] to onSuccess. A missing code is read as -1 and,
     * like any other nonzero code, sends message to onError. Example:
     * {"code":0,"flash_result":[{"text":"hi"}]} gives "hi". A code of 0 without flash_result
     * throws inside the try and reaches onFailure. Every outcome goes to the stored callback
     * field.
     */
    public final void parseRecognitionResult(String text) {
        try {
            JSONObject dataObj = new JSONObject(text);
            int errorCode = dataObj.optInt("code", -1);
            if (errorCode == 0) {
                String resultText = dataObj.optJSONArray("flash_result").optJSONObject(0).optString("text");
                if (callback != null) {
                    callback.onSuccess(resultText);
                }
            } else {
                String errorMessage = dataObj.optString("message");
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * The SDK decides which thread this runs on, and results go to the callback on that thread
     * without being posted to the main handler. An exception goes straight to onFailure; otherwise
     * the text is parsed.
     */
    @Override
    public void onRecognizeResult(SpeechRecognizer recognizer, String result, Exception e) {
        Logger.debugLong(TAG, "语音识别回调 ： recognizer = " + recognizer + " | result = " + result + " | exception =" + e);

        if (e != null) {
            if (callback != null) {
                callback.onFailure(e.getLocalizedMessage(), e);
            }
        } else {
            parseRecognitionResult(result);
        }
    }

    /**
     * 创建输出到文件的BufferedOutputStream，失败时返回null
     *
     * @param pcmPath 输出文件路径
     */
    public BufferedOutputStream createOutputStream(String pcmPath) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Any existing file at the path is deleted and recreated, so each decode starts from
            // an empty file.
            File pcmFile = new File(pcmPath);
            //先删除文件，再创建
            if (pcmFile.exists()) {
                pcmFile.delete();
            }
            pcmFile.createNewFile();

            OutputStream outputStream = new FileOutputStream(pcmFile);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
        } catch (Exception e) {
            // On failure the error is logged and null is returned. decodeToFile still decodes,
            // writes nothing and returns true.
            Logger.errorWithThrowable("GetBufferedOutputStreamFromFile异常", e);
        }
        return bufferedOutputStream;
    }

    /**
     * Pumps samples from the selected extractor track through the decoder and appends each decoded
     * chunk to audioOutFile. Chunks whose byte width is not 2 or whose channel count is not 1
     * first pass through AudioResampler. The finished file goes to convertFile when the rate is
     * not 16000. Returns false only if a decoder call throws inside the loop, and true otherwise.
     */
    public final boolean decodeToFile(MediaExtractor extractor, MediaCodec decoder, String audioOutFile
            , int sampleRate, int channelCount, long startTime, long endTime) {
        //记录上次打印解码进度的系统时间
        long decodeStartTime = System.currentTimeMillis();
        //采样位数
        int bit_width = 0;
        // The width is read before start(). Without a bit-width key the byte width is 0, so each
        // chunk goes through convertChannelCount until a format change supplies a width.
        MediaFormat currentOutputFormat = decoder.getOutputFormat();
        if (currentOutputFormat.containsKey("bit-width")) {
            bit_width = currentOutputFormat.getInteger("bit-width");
        }
        // A 16-bit format gives 16 / 8 = 2 bytes, which skips the width step below.
        int bit_width_byte = bit_width / 8;
        decoder.start();

        // These are the deprecated buffer arrays. The output array is fetched again on
        // INFO_OUTPUT_BUFFERS_CHANGED, while the input array is kept for the whole run.
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        //输入数据是否已读完
        boolean isInputEnd = false;
        //是否解码完成
        boolean isDecodeFinish = false;
        // Both dequeue calls wait at most 100 microseconds, so the loop polls rather than blocks.
        long kTimeOutUs = 100;
        //记录当前帧的位置
        long presentationTimeUs = 0;
        //输出文件流
        BufferedOutputStream bufferedOutputStream = createOutputStream(audioOutFile);
        //开始循环解码，每次解码整帧的数据
        while (!isDecodeFinish) {
            //用来比较时间，控制debug打印的频率
            long newTime = System.currentTimeMillis();
            //每隔一秒打印一次解码进度
            if (newTime - decodeStartTime > 1000) {
                // Example: with startTime 0, endTime 10,000,000 µs and a sample at 2,500,000 µs,
                // 100 * 2,500,000 / 10,000,000 = 25. The product is formed in long before the int
                // cast.
                int decodeProgress = (int) (100 * (presentationTimeUs - startTime) / endTime);
                if (decodeProgress > 0)
                    Logger.debugLong(TAG, "解码进度 = " + decodeProgress);
                decodeStartTime = newTime;
            }
            try {
                //获取解码器中的输入缓存
                int inputIndex = decoder.dequeueInputBuffer(kTimeOutUs);
                // Each pass queues at most one input buffer and drains at most one output buffer.
                if (inputIndex >= 0) {
                    //构造一个解码指令到解码器输入缓存
                    ByteBuffer buffer = inputBuffers[inputIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    // A negative size means the track is exhausted. An empty buffer is then queued
                    // with END_OF_STREAM so the decoder flushes its remaining output, and advance
                    // is skipped.
                    if (sampleSize < 0) {
                        sampleSize = 0;
                        isInputEnd = true;
                    } else {
                        // On end of stream this is not updated, so the last real sample time is
                        // reused for the flag buffer.
                        presentationTimeUs = extractor.getSampleTime();
                    }
                    decoder.queueInputBuffer(inputIndex, 0, sampleSize
                            , presentationTimeUs, isInputEnd ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                    //advance到下一帧，
                    if (!isInputEnd) {
                        extractor.advance();
                    }
                }

                //根据解码结果获取输出缓存
                int outputIndex = decoder.dequeueOutputBuffer(info, kTimeOutUs);
                if (outputIndex >= 0) {
                    // info.size bytes are copied out, and the buffer goes back to the decoder
                    // before the copy is written. The copy is what gets written.
                    ByteBuffer buffer = outputBuffers[outputIndex];
                    int destDataLen = info.size;
                    byte[] outData = new byte[destDataLen];
                    buffer.get(outData);
                    buffer.clear();
                    decoder.releaseOutputBuffer(outputIndex, false);

                    // The end-of-stream flag ends the loop, but only after the data in this chunk
                    // has been written.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        isDecodeFinish = true;
                    }

                    // 写入pcm
                    if (destDataLen > 0 && bufferedOutputStream != null && presentationTimeUs >= startTime) {
                        // presentationTimeUs here is the latest input sample's time, not
                        // info.presentationTimeUs of this output. The width step runs before the
                        // channel step.
                        if (bit_width_byte != 2) {
                            outData = AudioResampler.convertChannelCount(bit_width_byte, 2, outData);
                        }
                        if (channelCount != 1) {
                            outData = AudioResampler.convertFormat(channelCount, 1, 2, outData);
                        }
                        try {
                            // A failed write is logged and decoding continues with the next chunk.
                            bufferedOutputStream.write(outData);
                        } catch (Exception e) {
                            Logger.error("输出解压音频数据异常" + e);
                        }
                    }

                    // Decoding stops as soon as the latest input time passes endTime, without
                    // waiting for the end-of-stream buffer.
                    if (presentationTimeUs > endTime) {
                        break;
                    }

                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A format change updates rate, channels and width for the chunks that follow.
                    // A missing bit-width key here resets the byte width to 0.
                    MediaFormat newFormat = decoder.getOutputFormat();
                    if (newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (newFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    int newBit_width = 0;
                    if (newFormat.containsKey("bit-width")) {
                        newBit_width = newFormat.getInteger("bit-width");
                    }
                    bit_width_byte = newBit_width / 8;
                    Logger.errorLong(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED [AudioDecoder]output format has changed to " + decoder.getOutputFormat());
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decoder.getOutputBuffers();
                    Logger.errorLong(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED [AudioDecoder]output buffers have changed.");
                }
            } catch (Exception e) {
                Logger.error("getDecodeData异常" + e);
                // An exception from any decoder call ends decoding at once with false, and the
                // close and rate steps below are skipped.
                return false;
            }

        }

        //关闭输出流
        try {
            // Closing flushes the buffered bytes to the file before convertFile is given the path.
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        } catch (IOException e) {
            Logger.error("关闭bufferedOutputStream异常" + e);
        }
        Logger.debugLong(TAG, "sampleRate = " + sampleRate);
        // The rate tested is the latest one reported, from the track format or a later format
        // change. A rate of 16000 skips the conversion.
        if (sampleRate != 16000) {
            AudioResampler.convertFile(sampleRate, audioOutFile);
        }

        if (decoder != null) {
            decoder.stop();
            decoder.release();
        }

        return true;
    }
}
