/*
 * Turns pasted share text and server replies into video links, counters, config values and
 * recognized speech, reporting results through ResultCallback. Most fetch methods pass a request
 * to AutocueApi or ApiClient with an anonymous Callback: transport errors go straight to
 * onFailure, and a finished ResponseResult goes to the matching parse method. Each parse method
 * then calls onSuccess, onError for a refused or unusable reply, or onFailure with a
 * ParseDataException when parsing throws. The audio path runs on TaskExecutor threads:
 * decodeAudioToPcm and decodeAudioTrack write a 16-bit mono PCM file, and recognizeAudioFile sends
 * that file to SpeechRecognizer. Recognition results come back through onRecognizeResult and
 * parseFlashResult, which reach the caller only through the shared callback field.
 */
package app.api.impl;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Base64;

import app.api.callback.VideoLinkCallback;
import app.api.core.ResultCallback;
import app.cache.CacheManager;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.concurrent.TaskExecutor;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.log.util.RegexUtils;
import app.media.util.AppContext;
import app.media.util.AudioResampler;
import app.network.api.ApiClient;
import app.network.api.ApiClient.DownloadCallback;
import app.network.api.AutocueApi;

import asr.sdk.core.RecognizerListener;
import asr.sdk.core.SpeechRecognizer;
import asr.sdk.model.AudioRecognizeRequest;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.KSShortLinkDetail;
import com.beltatra.tici.module.bean.KSVideoDetail;
import com.beltatra.tici.module.bean.SysConfig;
import com.beltatra.tici.module.bean.ValidLinkDetail;
import com.beltatra.tici.module.bean.VideoTextReadBean;
import com.beltatra.tici.module.bean.VideoTextReadResult;
import com.beltatra.tici.module.bean.XGVideoDetail;
import com.beltatra.tici.module.bean.XHSVideoDetail;
import com.beltatra.tici.network.exception.ParseDataException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***********************************************************************************
 * 此类为短视频的核心业务类，实现短视频链接的判断、短视频的详细解析、下载等功能
 **********************************************************************************/
public class VideoParser implements VideoLinkCallback, RecognizerListener {

    /**
     * Log tag for the Logger calls that take one; getTag returns the same constant for use inside
     * the anonymous callbacks.
     */
    public static final String TAG = "p0";

    /**
     * The recognizer is not given the caller's callback, so onRecognizeResult, parseFlashResult,
     * reportPcmFailed and reportDecodeFailed find the caller only through this public field, which
     * recognizeAudioFile reassigns on each request.
     */
    public ResultCallback<String, String> callback; // 语音识别回调

    /**
     * Null until the first recognizeAudioFile call, which creates it with this object as its
     * listener; later requests reuse the same instance.
     */
    public SpeechRecognizer recognizer; // 语音识别器

    /**
     * Lets the anonymous Callback classes below log under the same tag as the enclosing class.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Moves the whole decode onto a TaskExecutor thread, and the callback is then called on that
     * worker thread, not posted to the main thread.
     */
    @Override
    public void extractTextAsync(String filePath, String extraParams, ResultCallback<String, String> callback) {
        // extraParams is passed on as the fileName argument, so it names the output file
        // PCM_<extraParams>.pcm beside the source video.
        TaskExecutor.getInstance().execute(()->extractTextFromFile(filePath, extraParams, callback));
    }

    /**
     * Reads and submits the PCM file on a TaskExecutor thread; any recognized text arrives later
     * through onRecognizeResult.
     */
    @Override
    public void recognizeAudioFileAsync(String fileName, ResultCallback<String, String> callback) {
        // recognizeAudioFile stores callback in the shared field before anything else, so a second
        // call made before the first result arrives takes over the reply.
        TaskExecutor.getInstance().execute(()->recognizeAudioFile(fileName, callback));
    }

    /**
     * A transport error goes to onFailure unchanged; a completed reply is judged by its JSON code
     * in parseSimpleResponse.
     */
    @Override
    public void addUserCount(String userId, String channel, int count, ResultCallback<String, String> callback) {
        // The response body is not read here; only parseSimpleResponse looks at it, so the
        // callback sees the server's tips text and never the raw reply.
        AutocueApi.addUserCount(userId, channel, count, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Runs on whatever thread AutocueApi uses for its callback; parseSimpleResponse
                // does not switch threads.
                parseSimpleResponse(response, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }

        });
    }

    /**
     * Same request shape as addUserCount but sent to checkCount; a refusal reaches the caller as a
     * map so it can branch on the numeric code.
     */
    @Override
    public void fetchCodeMap(String userId, String channel, int count, ResultCallback<String, Map<String, Object>> callback) {
        AutocueApi.checkCount(userId, channel, count, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult response) {
                // parseCodeMapResponse builds the code and tips map that onError receives.
                parseCodeMapResponse(response, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * key selects the configuration entry on the server; CACHE_KEY is only used locally, as the
     * CacheManager key under which the returned value is stored.
     */
    @Override
    public void fetchSysConfig(String key, String CACHE_KEY, ResultCallback<String, String> callback) {
        AutocueApi.getSysConfig(key, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // The callback receives the server's tips, not the config value; callers read the
                // value back from CacheManager under CACHE_KEY.
                parseSysConfig(CACHE_KEY, result, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * Forwards the video text to readVideoText; on success the callback receives the list held in
     * the reply's data object.
     */
    @Override
    public void fetchVideoTextRead(String userId, String channel, String videoId, String text, ResultCallback<VideoTextReadBean, Map<String, Object>> callback) {
        AutocueApi.readVideoText(userId, channel, videoId, text, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult response) {
                parseVideoTextRead(response, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }

        });
    }

    /**
     * Sends an edited title and text with a page count; success and refusal both carry the
     * server's tips string.
     */
    @Override
    public void fetchTextResponse(String userId, String token, String videoId, String videoTitle, String videoText, int pageCount, ResultCallback<String, String> callback) {
        AutocueApi.editVideoText(userId, token, videoId, videoTitle, videoText, pageCount, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                parseTextResponse(result, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * Sends the request with the given user agent; parseLocationUrl accepts only a 302 reply and
     * takes the first location header.
     */
    @Override
    public void resolveRedirectUrl(String redirectUrl, String userAgent, ResultCallback<String, String> callback) {
        ApiClient.fetchRedirectLocation(redirectUrl, userAgent, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                parseLocationUrl(result, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * Unlike resolveRedirectUrl, no user agent is passed; parseRedirectUrl also accepts only 302.
     */
    @Override
    public void resolveRedirectLocation(String redirectUrl, ResultCallback<String, String> callback) {
        ApiClient.fetchRedirectUrl(redirectUrl, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.debugLong(getTag(), "result = " + result);
                parseRedirectUrl(result, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * Uses parseRedirectTarget, the only redirect parser that accepts 307 as well as 302.
     */
    @Override
    public void fetchRedirectTarget(String redirectUrl, ResultCallback<String, String> callback) {
        ApiClient.fetchRedirectTarget(redirectUrl, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.debugLong(getTag(), "result = " + result);
                parseRedirectTarget(result, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * Resolves a short share link to the address in its 302 location header.
     */
    @Override
    public void fetchShareUrl(String shareUrl, ResultCallback<String, String> callback) {
        ApiClient.fetchShareUrl(shareUrl, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.debugLong(getTag(), "result = " + result);
                parseShareUrl(result, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * isAutoDownload only affects parsing: parseDouyinDetail then rejects items longer than 300000
     * ms.
     */
    @Override
    public void fetchDouyinDetail(String shareUrl, String userAgent, boolean isAutoDownload, ResultCallback<String, String> callback) {
        ApiClient.fetchDouyinDetail(shareUrl, userAgent, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.debugLong(getTag(), "result = " + result);
                parseDouyinDetail(result, isAutoDownload, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * The parsed result carries both the redirect target and a cookie string built from the
     * reply's set-cookie headers.
     */
    @Override
    public void fetchKsShortLink(String shareUrl, ResultCallback<KSShortLinkDetail, String> callback) {
        ApiClient.fetchKsShortLink(shareUrl, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.debugLong(getTag(), "result = " + result);
                parseKsShortLink(result, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * csyns is passed through unchanged to the request; the parser reads only the body's JSON.
     */
    @Override
    public void fetchKsVideoDetail(String shareUrl, String csyns, ResultCallback<KSVideoDetail, String> callback) {
        ApiClient.fetchKsVideoDetail(shareUrl, csyns, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.debugLong(getTag(), "RESULT = " + result);
                parseKsVideoDetail(result, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }
        });
    }

    /**
     * videoId is not part of the request; it is only copied into the XGVideoDetail that the parser
     * builds. isMaxVideo chooses the largest rather than the smallest stream by size.
     */
    @Override
    public void fetchXgVideoDetail(String shareUrl, String videoId, String xgCookie, boolean isAutoDownload, boolean isMaxVideo, ResultCallback<XGVideoDetail, String> callback) {
        ApiClient.fetchXgVideo(shareUrl, xgCookie, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                Logger.infoLong(getTag(), "测试 = " + result);
                parseXgVideoDetail(result, videoId, isAutoDownload, isMaxVideo, callback);
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }

        });
    }

    /**
     * The page is large and parsed with string scans, so parsing runs on a TaskExecutor thread and
     * parseXhsVideoDetail posts every outcome back through the main handler.
     */
    @Override
    public void fetchXhsVideoDetail(String shareUrl, String videoId, boolean isAutoDownload, ResultCallback<XHSVideoDetail, String> callback) {
        ApiClient.fetchXhsVideoDetail(shareUrl, videoId, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // handleResponse is a plain forwarder declared inside this anonymous class; the
                // lambda exists only to move the parse off the callback thread.
                TaskExecutor.getInstance().execute(()->handleResponse(result, isAutoDownload, callback));
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != callback) {
                    callback.onFailure(message, e);
                }
            }

            private void handleResponse(ResponseResult result, boolean isAutoDownload, ResultCallback<XHSVideoDetail, String> callback) {
                parseXhsVideoDetail(result, isAutoDownload, callback);
            }

        });
    }

    /**
     * Delegates entirely to ApiClient, which also receives the DownloadCallback; no parsing
     * happens in this class.
     */
    @Override
    public void downloadVideo(Context context, String videoUrl, String videoPath, String videoId, boolean isAutoDownload, DownloadCallback callback) {
        ApiClient.downloadVideo(context, videoUrl, videoPath, videoId, isAutoDownload, callback);
    }

    @Override
    /**
     * 判断分享链接所属平台，未匹配时类型为 -1
     */
    public ValidLinkDetail matchShareLink(String shareText) {
        // Patterns are tried in fixed order and the first one that finds a match wins, giving
        // types 1 to 9 in that order. If the text holds links for both type 3 and type 5, the
        // result is type 3. Each match stops at the first character outside its bracket class,
        // such as a space, so trailing share text is dropped from url.
        int type;
        String url = RegexUtils.findFirstMatch(shareText, "https?://v\\.douyin\\.com[\\d/\\?=_a-zA-Z@&%]+");
        if (TextUtils.isEmpty(url)) {
            url = RegexUtils.findFirstMatch(shareText, "https?://www\\.(ies)?douyin\\.com[\\d/\\?=_a-zA-Z@&%-]+");
            if (TextUtils.isEmpty(url)) {
                url = RegexUtils.findFirstMatch(shareText, "https?://v.kuaishou.com[\\d/\\?=_a-zA-Z@&%]+");
                if (TextUtils.isEmpty(url)) {
                    // This pattern only matches a link that carries a numeric shareObjectId
                    // parameter, so a long link without it on these hosts falls through to the
                    // later patterns.
                    url = RegexUtils.findFirstMatch(shareText,
                            "https?://(www|v)\\.(m\\.)?(kuaishou|chenzhongtech)\\.com[\\d/\\?=_a-zA-Z@&%-]+shareObjectId=\\d+[\\d/\\?=_a-zA-Z@&%-]+");
                    if (TextUtils.isEmpty(url)) {
                        url = RegexUtils.findFirstMatch(shareText, "https?://v\\.ixigua.com[\\d/\\?=_a-zA-Z@&%]+");
                        if (TextUtils.isEmpty(url)) {
                            url = RegexUtils.findFirstMatch(shareText, "https?://www\\.ixigua.com[\\d/\\?=_a-zA-Z@&%]+");
                            if (TextUtils.isEmpty(url)) {
                                url = RegexUtils.findFirstMatch(shareText, "https?://m\\.ixigua.com[\\d/\\?=_a-zA-Z@&%]+");
                                if (TextUtils.isEmpty(url)) {
                                    url = RegexUtils.findFirstMatch(shareText, "https?://xhslink\\.com[\\d/\\?=_a-zA-Z@&%]+");
                                    if (TextUtils.isEmpty(url)) {
                                        // This is the only pattern whose class also allows '.', so
                                        // its paths may contain dots.
                                        url = RegexUtils.findFirstMatch(shareText,
                                                "https?://(www|m)\\.xiaohongshu\\.com/(explore/|discovery/item/)[\\d/\\?=_a-zA-Z@&%\\.]+");
                                        if (TextUtils.isEmpty(url)) {
                                            // No pattern matched; url keeps whatever the last
                                            // RegexUtils lookup returned.
                                            type = -1;
                                        } else {
                                            type = 9;
                                        }
                                    } else {
                                        type = 8;
                                    }
                                } else {
                                    type = 7;
                                }
                            } else {
                                type = 6;
                            }
                        } else {
                            type = 5;
                        }
                    } else {
                        type = 4;
                    }
                } else {
                    type = 3;
                }
            } else {
                type = 2;
            }
        } else {
            type = 1;
        }
        // The returned detail always carries both fields, so callers check type before using url.
        ValidLinkDetail validLinkDetail = new ValidLinkDetail();
        validLinkDetail.setType(type);
        validLinkDetail.setUrl(url);
        return validLinkDetail;
    }

    /**
     * 创建（覆盖）指定路径的文件，并返回其缓冲输出流，失败时返回 null
     *
     * @param inputBuffer 写入文件的路径
     */
    public BufferedOutputStream openOutputStream(String inputBuffer) {
        // Deleting first makes each call start from an empty file rather than appending to earlier
        // PCM. Any exception, such as a missing parent directory, is only logged and null is
        // returned. decodeAudioTrack then still decodes but writes nothing.
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File file = new File(inputBuffer);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            Logger.errorWithThrowable("GetBufferedOutputStreamFromFile异常", e);
        }
        return bufferedOutputStream;
    }

    /**
     * 采用音频解码的方式从音频文件中获取pcm数据，转为16位单声道后写入文件
     */
    public final boolean decodeAudioTrack(MediaExtractor extractor, MediaCodec audioDecoder, String pcmDataPath,
                                     int audioSampleRate, int audioChannelCount, long startCutTime, long endCutTime) {
        // Holds the time of the last sample fed to the decoder, in microseconds, from
        // extractor.getSampleTime. This value, not the output buffer's own time, is compared with
        // the cut window below.
        long currentOutputTimeStamp = 0;
        // A 100 µs dequeue timeout makes each loop pass poll input and output instead of blocking
        // on either.
        long timeoutUs = 100;
        long currentTime = System.currentTimeMillis();
        long lastTime = System.currentTimeMillis();
        boolean isEnd = false;

        //获取裁剪后的音频数据.先解码,再裁剪;解码的过程中将解码后的pcm数据写入到文件中去
        MediaFormat outputFormat = audioDecoder.getOutputFormat();
        // When the format has no bit-width key the width stays 0, and so does audioSampleSize; 16
        // bits gives 2 bytes, the only size left unconverted below.
        int audioBitWidth = 0;
        if (outputFormat.containsKey("bit-width")) {
            audioBitWidth = outputFormat.getInteger("bit-width");
        }
        int audioSampleSize = audioBitWidth / 8;
        // start decode
        audioDecoder.start();
        // feed extractor data to decoder
        ByteBuffer[] decoderInputBuffers = audioDecoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = audioDecoder.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        //用于存放解码后的音频数据
        BufferedOutputStream bufferedOutputStream = null;
        //初始化
        bufferedOutputStream = openOutputStream(pcmDataPath);
        // Once set, no more input is dequeued (inputIndex becomes -1), but the loop keeps draining
        // output until the end-of-stream flag arrives.
        boolean isExtractFinished = false;
        while (!isEnd) {
            //进度提示
            currentTime = System.currentTimeMillis();
            // Logs at most once a second. Example: timestamp 5,000,000, start 0 and end 20,000,000
            // give (5,000,000 - 0) * 100 / 20,000,000 = 25. Progress is only logged, never
            // reported to a caller.
            if (currentTime - lastTime > 1000) {
                int progress = (int) ((currentOutputTimeStamp - startCutTime) * 100 / endCutTime);
                if (progress > 0) {
                    Logger.debugLong(TAG, "解码进度 = " + progress);
                }
                lastTime = currentTime;
            }

            // get input buffer index
            try {
                int inputIndex = isExtractFinished ? -1 : audioDecoder.dequeueInputBuffer(timeoutUs);
                if (inputIndex >= 0) {
                    //获取buffer
                    ByteBuffer inputBuffer = decoderInputBuffers[inputIndex];
                    int sampleSize = extractor.readSampleData(inputBuffer, 0); //返回的是byte
                    // A negative size means the extractor has no samples left; an empty buffer
                    // flagged END_OF_STREAM is queued so the decoder flushes its remaining output.
                    if (sampleSize < 0) { //读取完毕
                        isExtractFinished = true;
                        sampleSize = 0;
                    } else {
                        // Updated only for real samples, so the end-of-stream buffer is queued
                        // with the time of the last real one.
                        currentOutputTimeStamp = extractor.getSampleTime();
                    }
                    int sampleFlag = isExtractFinished ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;

                    //input buffer放入队列
                    audioDecoder.queueInputBuffer(inputIndex, 0, sampleSize, currentOutputTimeStamp, sampleFlag);
                    // Advancing after the last sample has nothing to move to, so it is only done
                    // while data remains.
                    if (!isExtractFinished) {
                        extractor.advance();
                    }
                }

                //获取output data index
                int outputIndex = audioDecoder.dequeueOutputBuffer(info, timeoutUs);
                // Negative indexes are status codes, not buffers; the loop goes back to feeding
                // input after handling them.
                if (outputIndex < 0) {
                    switch (outputIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                            // Without this refresh, later indexes would address buffers the codec
                            // no longer uses.
                            decoderOutputBuffers = audioDecoder.getOutputBuffers();
                            Logger.errorLong(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED [AudioDecoder]output buffers have changed.");
                            break;
                        }
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                            // A format change updates rate, channels and sample size for every
                            // later chunk and for the final resample. For example, a change to
                            // 48000 Hz stereo 16-bit means later chunks are downmixed but keep
                            // their sample size, and the file is resampled from 48000.
                            outputFormat = audioDecoder.getOutputFormat();
                            if (outputFormat.containsKey("sample-rate")) {
                                audioSampleRate = outputFormat.getInteger("sample-rate");
                            }
                            if (outputFormat.containsKey("channel-count")) {
                                audioChannelCount = outputFormat.getInteger("channel-count");
                            }
                            audioBitWidth = 0;
                            if (outputFormat.containsKey("bit-width")) {
                                audioBitWidth = outputFormat.getInteger("bit-width");
                            }
                            audioSampleSize = audioBitWidth / 8;
                            Logger.errorLong(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED [AudioDecoder]" +
                                    "output format has changed to " + audioDecoder.getOutputFormat());
                            break;
                        }
                        // Other negative codes, such as a dequeue timeout, need no action.
                        default:
                            break;
                    }
                    continue;
                }

                // 输出缓冲区
                ByteBuffer outputBuffer = decoderOutputBuffers[outputIndex];

                // The bytes are copied out before releaseOutputBuffer, because the codec reuses
                // the buffer once it is released.
                byte[] outData = new byte[info.size];
                outputBuffer.get(outData);
                //清空缓存
                outputBuffer.clear();

                // 释放输出缓冲区，当我们释放后，输出buffer 缓冲区中的数据将被重用。
                audioDecoder.releaseOutputBuffer(outputIndex, false);

                // 判断是否是音频流的最后一个样本输出，避免音频丢失
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isEnd = true;
                }

                //outData就是pcm数据，写入文件就行
                if (outData.length > 0) {
                    if (null != bufferedOutputStream) {
                        // Chunks whose last fed input time is before startCutTime are dropped;
                        // decodeAudioToPcm passes 0, so there nothing is dropped.
                        if (currentOutputTimeStamp >= startCutTime) {
                            //转成单字节采样点
                            if (audioSampleSize != 2) {
                                outData = AudioResampler.convertChannelCount(audioSampleSize, 2, outData);
                            }
                            //转为单声道
                            if (audioChannelCount != 1) {
                                outData = AudioResampler.convertFormat(audioChannelCount, 1, 2, outData);
                            }
                            // A failed write is logged and decoding goes on, so the file can miss
                            // chunks while the method still returns true.
                            try {
                                bufferedOutputStream.write(outData);
                            } catch (Exception e) {
                                Logger.error("输出解压音频数据异常" + e);
                            }
                        } else {
                            // 未到起始时间，跳过本段数据
                            continue;
                        }
                    }
                }

                //判断时间是否设置
                if (currentOutputTimeStamp > endCutTime) {
                    break;
                }
            } catch (Exception e) {
                // Any codec or extractor exception makes the method return false, which
                // decodeAudioToPcm turns into an empty path.
                Logger.error("getDecodeData异常" + e);
                return false;
            }
        }

        // The stream is closed before convertFile so all buffered PCM is on disk when the
        // resampler reads it.
        if (null != bufferedOutputStream) {
            try {
                bufferedOutputStream.close();
            } catch (IOException e) {
                Logger.error("关闭bufferedOutputStream异常" + e);
            }
        }

        Logger.debugLong(TAG, "sampleRate = " + audioSampleRate);
        //转换为16000
        if (audioSampleRate != 16000) {
            // Uses audioSampleRate as last updated by a format change; a file already at 16000 Hz
            // is left as written.
            AudioResampler.convertFile(audioSampleRate, pcmDataPath);
        }

        // Stopped and released here on the normal path, so the caller must not reuse the decoder
        // after this returns.
        if (null != audioDecoder) {
            audioDecoder.stop();
            audioDecoder.release();
        }

        // Also true when openOutputStream failed and nothing was written.
        return true;
    }

    /**
     * Only code 200 counts as success; a missing code reads as 0 through optInt and goes to
     * onError. Both outcomes carry the tips string, and a body that is not JSON ends in onFailure.
     */
    public final void parseSimpleResponse(ResponseResult response, ResultCallback<String, String> callback) {
        try {
            String result = response.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            String tips = json.optString("tips");
            if (code == 200) {
                if (null != callback) {
                    callback.onSuccess(tips);
                }
            } else {
                if (null != callback) {
                    callback.onError(tips);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * The success side gets tips as a string. A refusal such as {"code":403,"tips":"x"} reaches
     * onError as the map {code=403, tips=x}.
     */
    public final void parseCodeMapResponse(ResponseResult response, ResultCallback<String, Map<String, Object>> callback) {
        try {
            String result = response.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            String tips = json.optString("tips");
            if (code == 200) {
                if (null != callback) {
                    callback.onSuccess(tips);
                }
            } else {
                if (null != callback) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("code", code);
                    resultMap.put("tips", tips);
                    callback.onError(resultMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * Behaves the same as parseSimpleResponse: code 200 sends tips to onSuccess, any other code
     * sends it to onError.
     */
    public final void parseTextResponse(ResponseResult response, ResultCallback<String, String> callback) {
        try {
            String result = response.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            String tips = json.optString("tips");
            if (code == 200) {
                if (null != callback) {
                    callback.onSuccess(tips);
                }
            } else {
                if (null != callback) {
                    callback.onError(tips);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * On code 200, data is read with getJSONObject, so a reply without it throws and ends in
     * onFailure despite the 200.
     */
    public final void parseSysConfig(String CACHE_KEY, ResponseResult response, ResultCallback<String, String> callback) {
        try {
            String result = response.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            String tips = json.optString("tips");
            if (code == 200) {
                JSONObject dataObject = json.getJSONObject("data");
                String CACHE_VALUE = "";
                SysConfig sysConfig = JsonUtils.fromJson(dataObject.toString(), SysConfig.class);
                // The cache is written only when JsonUtils returns a bean; either way the callback
                // still receives tips on a 200 reply.
                if (null != sysConfig) {
                    CACHE_VALUE = sysConfig.getValue();
                    Logger.debugLong(TAG, "CACHE_KEY = " + CACHE_KEY + " | CACHE_VALUE = " + CACHE_VALUE);
                    CacheManager.getInstance().putString(CACHE_KEY, CACHE_VALUE);
                }
                if (null != callback) {
                    callback.onSuccess(tips);
                }
            } else {
                if (null != callback) {
                    callback.onError(tips);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * A 200 reply without a data object gives data null, and data.toString() throws into the
     * catch, so the caller sees onFailure rather than onError.
     */
    public final void parseVideoTextRead(ResponseResult response, ResultCallback<VideoTextReadBean, Map<String, Object>> callback) {
        try {
            String result = response.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            String tips = json.optString("tips");
            if (code == 200) {
                JSONObject data = json.optJSONObject("data");
                VideoTextReadResult videoTextReadResult = JsonUtils.fromJson(data.toString(), VideoTextReadResult.class);
                Logger.debugLong(TAG, "VideoTextReadResult = " + videoTextReadResult);
                if (null != callback) {
                    // The callback receives only the bean's list, not the whole
                    // VideoTextReadResult.
                    callback.onSuccess(videoTextReadResult.getList());
                }
            } else {
                if (null != callback) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("code", code);
                    resultMap.put("tips", tips);
                    callback.onError(resultMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * Only a 302 reply is read, and the target is the first value under the lowercase "location"
     * key, so the header map must use that spelling. Any other status, or a 302 without the
     * header, goes to onError with the response message.
     */
    public final void parseRedirectUrl(ResponseResult response, ResultCallback<String, String> callback) {
        try {
            int code = response.getCode();
            String realUrl = "";
            if (code == 302) {
                Map<String, List<String>> headersMap = response.getHeaders();
                if (headersMap != null) {
                    List<String> locationList = headersMap.get("location");
                    if (null != locationList && locationList.size() > 0) {
                        realUrl = locationList.get(0);
                    }
                }
            }
            if (TextUtils.isEmpty(realUrl)) {
                if (null != callback) {
                    callback.onError(response.getMessage());
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(realUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * Same rules as parseRedirectUrl: 302 only, first location value, response message on failure.
     */
    public final void parseLocationUrl(ResponseResult response, ResultCallback<String, String> callback) {
        try {
            int code = response.getCode();
            String relUrl = "";
            if (code == 302) {
                Map<String, List<String>> headersMap = response.getHeaders();
                if (headersMap != null) {
                    List<String> locationList = headersMap.get("location");
                    if (null != locationList && locationList.size() > 0) {
                        relUrl = locationList.get(0);
                    }
                }
            }
            if (TextUtils.isEmpty(relUrl)) {
                if (null != callback) {
                    callback.onError(response.getMessage());
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(relUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * 解析短视频分享链接
     */
    public final void parseShareUrl(ResponseResult response, ResultCallback<String, String> callback) {
        // Accepts only 302; the first location value becomes the resolved share address passed to
        // onSuccess.
        try {
            int code = response.getCode();
            String relUrl = "";
            if (code == 302) {
                Map<String, List<String>> headersMap = response.getHeaders();
                if (headersMap != null) {
                    List<String> locationList = headersMap.get("location");
                    if (null != locationList && locationList.size() > 0) {
                        relUrl = locationList.get(0);
                    }
                }
            }
            if (TextUtils.isEmpty(relUrl)) {
                if (null != callback) {
                    callback.onError(response.getMessage());
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(relUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * 解析抖音短视频详细
     */
    public final void parseDouyinDetail(ResponseResult response, boolean isAutoDownload, ResultCallback<String, String> callback) {
        // errorMsg starts with a generic failure text and is replaced along the way by more
        // specific reasons. The caller gets onError(errorMsg) whenever no URL is found.
        try {
            String videoUrl = "";
            String result = response.getResult();
            Logger.debugLong(TAG, "抖音视频链接详情 = " + result);
            String errorMsg = "视频信息解析失败";
            // The JSON sits in the first script tag whose opening ends with this marker. Adding
            // 24, the marker's length, skips past it; the text up to the next </script> is
            // URL-decoded before being parsed.
            int startIndex = result.indexOf("type=\"application/json\">");
            int endIndex;
            if (startIndex != -1) {
                endIndex = result.indexOf("</script>", startIndex);
                if (endIndex != -1) {
                    startIndex = startIndex + 24;
                    result = result.substring(startIndex, endIndex);
                    result = URLDecoder.decode(result, "UTF-8");
                    Logger.infoLong(TAG, "抖音视频链接详情 info = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject appJsonObject = jsonObject.optJSONObject("app");
                    if (null != appJsonObject) {
                        JSONObject videoInfoResJsonObject = appJsonObject.optJSONObject("videoInfoRes");
                        if (null != videoInfoResJsonObject) {
                            JSONArray itemListJsonArray = videoInfoResJsonObject.optJSONArray("item_list");
                            if (null != itemListJsonArray && itemListJsonArray.length() > 0) {
                                // Only the first item is examined; the path is
                                // app.videoInfoRes.item_list[0].
                                JSONObject itemJsonObject = itemListJsonArray.optJSONObject(0);
                                if (null != itemJsonObject) {
                                    JSONArray imagesArray = itemJsonObject.optJSONArray("images");
                                    // 判断是不是视频格式
                                    if (null != imagesArray && imagesArray.length() > 0) {
                                        errorMsg = "该作品不是视频格式";
                                    } else {
                                        JSONObject musicJsonObject = itemJsonObject.optJSONObject("music");
                                        int duration = 0;
                                        if (null != musicJsonObject) {
                                            // The duration is read from the music object and
                                            // converted from seconds to ms. With auto-download,
                                            // 301 s gives 301000 > 300000 and is rejected; 300 s
                                            // gives 300000 and passes.
                                            duration = musicJsonObject.optInt("duration") * 1000;
                                        }
                                        if (isAutoDownload && duration > 300000) {
                                            errorMsg = AppContext.getString(R.string.video_duration_exceed_tips);
                                        } else {
                                            JSONObject videoJsonObject = itemJsonObject.optJSONObject("video");
                                            if (null != videoJsonObject) {
                                                JSONObject playAddrJsonObject = videoJsonObject.optJSONObject("play_addr");
                                                if (null != playAddrJsonObject) {
                                                    JSONArray urlListJsonArray = playAddrJsonObject.optJSONArray("url_list");
                                                    if (null != urlListJsonArray && urlListJsonArray.length() > 0) {
                                                        // Takes the first play address and rewrites its
                                                        // "/playwm/" segment to "/play/".
                                                        videoUrl = urlListJsonArray.optString(0).replace("/playwm/", "/play/");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An empty item_list falls back to the first filter_list entry's
                                // detail_msg, or to a fixed not-found text when that is empty.
                                JSONArray filterListJsonArray = videoInfoResJsonObject.optJSONArray("filter_list");
                                if (null != filterListJsonArray && filterListJsonArray.length() > 0) {
                                    JSONObject filterListJsonObject = filterListJsonArray.optJSONObject(0);
                                    if (null != filterListJsonObject) {
                                        errorMsg = filterListJsonObject.optString("detail_msg");
                                        if (TextUtils.isEmpty(errorMsg)) {
                                            errorMsg = "视频不存在";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(videoUrl)) {
                if (null != callback) {
                    callback.onError(errorMsg);
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(videoUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * 快手短视频分享链接
     */
    public final void parseKsShortLink(ResponseResult response, ResultCallback<KSShortLinkDetail, String> callback) {
        // COOKIE starts as a fixed default string. It is replaced only when both a did= and a
        // didv= piece are found in a 302 reply.
        try {
            int code = response.getCode();
            String realUrl = "";
            String COOKIE = "did=web_1b7d4c195fcd4f16b46d88acbbfd8d53; didv=1668757737000";
            String DID = "", DIDV = "";
            if (code == 302) {
                Map<String, List<String>> headersMap = response.getHeaders();
                if (headersMap != null) {
                    List<String> locationList = headersMap.get("location");
                    if (null != locationList && locationList.size() > 0) {
                        realUrl = locationList.get(0);
                    }
                    List<String> cookies = headersMap.get("set-cookie");
                    Logger.debugLong(TAG, "SET-COOKIES = " + cookies);
                    // Cookies are scanned only when there are at least two set-cookie values,
                    // since two separate pieces are needed.
                    if (null != cookies && cookies.size() > 1) {
                        int cookieCount = cookies.size();
                        String cookie;
                        int startIndex;
                        int endIndex;
                        for (int i = 0; i < cookieCount; i++) {
                            cookie = cookies.get(i);
                            if (null != cookie) {
                                // "didv=" does not contain "did=", so each cookie lands in one
                                // branch, with did= checked first. A piece runs from its name to
                                // the first ';', so "did=abc; Path=/" gives "did=abc". A piece
                                // with no ';' after it is ignored, and a later cookie overwrites
                                // an earlier one of the same name.
                                startIndex = cookie.indexOf("did=");
                                if (startIndex != -1) {
                                    endIndex = cookie.indexOf(";", startIndex);
                                    if (endIndex != -1) {
                                        DID = cookie.substring(startIndex, endIndex);
                                    }
                                } else {
                                    startIndex = cookie.indexOf("didv=");
                                    if (startIndex != -1) {
                                        endIndex = cookie.indexOf(";", startIndex);
                                        if (endIndex != -1) {
                                            DIDV = cookie.substring(startIndex, endIndex);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Example: DID "did=a" and DIDV "didv=b" give "did=a; didv=b".
                    if (!TextUtils.isEmpty(DID) && !TextUtils.isEmpty(DIDV)) {
                        COOKIE = DID + "; " + DIDV;
                        Logger.debugLong(TAG, "截取到的快手COOKIE = " + COOKIE);
                    }
                }
            }
            // The cookie is only delivered with a location, so a reply with cookies but no
            // redirect still ends in onError.
            if (TextUtils.isEmpty(realUrl)) {
                if (null != callback) {
                    callback.onError(response.getMessage());
                }
            } else {
                KSShortLinkDetail ksShortLinkDetail = new KSShortLinkDetail();
                ksShortLinkDetail.setLocation(realUrl);
                ksShortLinkDetail.setCookie(COOKIE);
                if (null != callback) {
                    callback.onSuccess(ksShortLinkDetail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * 解析快手短视频详细信息
     */
    public final void parseKsVideoDetail(ResponseResult response, ResultCallback<KSVideoDetail, String> callback) {
        try {
            // The body is JSON, unlike the page-scraping parsers; without a photo object, the
            // server's error_msg or a fixed fallback becomes the error.
            JSONObject json = new JSONObject(response.getResult());
            JSONObject photoJsonObject = json.optJSONObject("photo");
            long duration = 0L;
            String errorMsg = "";
            String photoId = "";
            String downloadUrl = "";
            if (null == photoJsonObject) {
                errorMsg = json.optString("error_msg", "获取详情失败");
            } else {
                String photoType = photoJsonObject.optString("photoType");
                // The type check ignores case, and any other photoType is rejected as not video.
                if (photoType.equalsIgnoreCase("VIDEO")) {
                    photoId = photoJsonObject.optString("photoId");
                    JSONArray mainMvUrlsArray = photoJsonObject.optJSONArray("mainMvUrls");
                    if (null != mainMvUrlsArray && mainMvUrlsArray.length() > 0) {
                        downloadUrl = mainMvUrlsArray.optJSONObject(0).optString("url");
                    }
                    // The duration is copied as given, and this parser applies no length limit.
                    duration = photoJsonObject.optLong("duration");
                } else {
                    errorMsg = "该作品不是视频格式";
                }
            }
            // Success depends only on errorMsg being empty, so a video with no mainMvUrls entry is
            // still reported with an empty downloadUrl.
            if (TextUtils.isEmpty(errorMsg)) {
                KSVideoDetail ksVideoDetail = new KSVideoDetail();
                ksVideoDetail.setPhotoId(photoId);
                ksVideoDetail.setDownloadUrl(downloadUrl);
                ksVideoDetail.setDuration(duration);
                if (null != callback) {
                    callback.onSuccess(ksVideoDetail);
                }
            } else {
                if (null != callback) {
                    callback.onError(errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * 将链接中 com/ 或 net/ 之后的部分替换为指定内容
     */
    public final String replaceHostPath(String relUrl, String host) {
        try {
            //替换关键字段，com或者net
            String keyword = "com/";
            int startIndex = relUrl.indexOf(keyword);
            if (startIndex != -1) {
                startIndex = startIndex + keyword.length();
                relUrl = relUrl.substring(0, startIndex) + host;
            } else {
                keyword = "net/";
                startIndex = relUrl.indexOf(keyword);
                if (startIndex != -1) {
                    startIndex = startIndex + keyword.length();
                    relUrl = relUrl.substring(0, startIndex) + host;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relUrl;
    }

    /**
     * 西瓜视频详情
     */
    public final void parseXgVideoDetail(ResponseResult response, String videoId, boolean isAutoDownload, boolean isMaxVideo, ResultCallback<XGVideoDetail, String> callback) {
        try {
            // Every space in the page is removed first, which is why the marker has no spaces.
            // Spaces inside JSON string values are removed too.
            String result = response.getResult();
            result = result.replaceAll(" ", "");
            XGVideoDetail xgVideoDetail = null;
            String videoKey;
            String errorMsg = "视频信息解析失败";
            int startIndex = result.indexOf("window._SSR_HYDRATED_DATA=");
            int endIndex;
            if (startIndex != -1) {
                endIndex = result.indexOf("</script>", startIndex);
                if (endIndex != -1) {
                    // 26 is the length of the marker, so info starts at the JSON value that
                    // follows it.
                    startIndex = startIndex + 26;
                    String info = result.substring(startIndex, endIndex);
                    Logger.debugLong(TAG, "XG_ITEM_INFO = " + info);
                    // JavaScript's bare undefined values become empty strings, so the text parses
                    // as JSON.
                    info = info.replaceAll("\\bundefined\\b", "\"\"");
                    // key only names the field being read at each step; the values it takes are
                    // the JSON path anyVideo.gidInformation.packerData.
                    String key;
                    key = "anyVideo";
                    Logger.infoLong(TAG, "XG_ITEM_INFO = " + info);
                    JSONObject anyVideoJsonObject = new JSONObject(info).optJSONObject(key);
                    if (null != anyVideoJsonObject) {
                        key = "gidInformation";
                        //gidInformation
                        JSONObject gidInformationJsonObject = anyVideoJsonObject.optJSONObject(key);
                        if (null != gidInformationJsonObject) {
                            key = "packerData";
                            //packerData
                            JSONObject packerDataJsonObject = gidInformationJsonObject.optJSONObject(key);
                            if (null != packerDataJsonObject) {
                                JSONObject videoJsonObject = null;
                                // Two layouts are accepted: packerData.video.videoResource, and if
                                // that yields nothing, packerData.videoResource. Both then lead to
                                // the normal object.
                                if (packerDataJsonObject.has("video")) {
                                    key = "video";
                                    videoJsonObject = packerDataJsonObject.optJSONObject(key);
                                    if (null != videoJsonObject) {
                                        key = "videoResource";
                                        videoJsonObject = videoJsonObject.optJSONObject(key);
                                    }
                                }
                                if (null == videoJsonObject) {
                                    key = "videoResource";
                                    videoJsonObject = packerDataJsonObject.optJSONObject(key);
                                }
                                if (null != videoJsonObject) {
                                    key = "normal";
                                    videoJsonObject = videoJsonObject.optJSONObject(key);
                                    if (null != videoJsonObject) {
                                        key = "video_duration";
                                        // video_duration is a number of seconds, which may be
                                        // fractional; 12.5 becomes 12500 ms before the 300000 ms
                                        // auto-download limit is checked.
                                        long duration = (long) (videoJsonObject.optDouble(key, 0) * 1000);
                                        Logger.debugLong(TAG, "XG_VIDEO_DURATION = " + duration);
                                        if (isAutoDownload && duration > 300000L) {
                                            errorMsg = AppContext.getString(R.string.video_duration_exceed_tips);
                                        } else {
                                            key = "media_type";
                                            String mediaType = videoJsonObject.optString(key, "");
                                            if ("video".equalsIgnoreCase(mediaType)) {
                                                key = "video_list";
                                                videoJsonObject = videoJsonObject.optJSONObject(key);
                                                if (null != videoJsonObject) {
                                                    String videoValue;
                                                    Iterator<String> videoIterator = videoJsonObject.keys();
                                                    // 记录体积最小与最大的清晰度
                                                    String XG_MIN_KEY = "", XG_MAX_KEY = "";
                                                    long XG_MIN_SIZE = 0;
                                                    long XG_MAX_SIZE = 0;
                                                    while (videoIterator.hasNext()) {
                                                        videoKey = videoIterator.next();
                                                        JSONObject videoValueJsonObject = videoJsonObject.optJSONObject(videoKey);
                                                        //size 大小 main_url backup_url_1 base64
                                                        if (null != videoValueJsonObject) {
                                                            key = "size";
                                                            long videoSize = videoValueJsonObject.optLong(key, 0);
                                                            // An entry counts as the first while both recorded
                                                            // sizes are still 0. After that, a size at or above
                                                            // the maximum becomes the new maximum, with ties
                                                            // going to the later key. Otherwise a size at or
                                                            // below the minimum becomes the new minimum. For
                                                            // sizes 300, 100, 500, the minimum is the second key
                                                            // and the maximum the third.
                                                            if (XG_MIN_SIZE == 0 && XG_MAX_SIZE == 0) {
                                                                XG_MIN_KEY = videoKey;
                                                                XG_MAX_KEY = XG_MIN_KEY;
                                                                XG_MIN_SIZE = videoSize;
                                                                XG_MAX_SIZE = XG_MIN_SIZE;
                                                            } else {
                                                                if (videoSize >= XG_MAX_SIZE) {
                                                                    XG_MAX_KEY = videoKey;
                                                                    XG_MAX_SIZE = videoSize;
                                                                } else if (videoSize <= XG_MIN_SIZE) {
                                                                    XG_MIN_KEY = videoKey;
                                                                    XG_MIN_SIZE = videoSize;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    Logger.infoLong(TAG, "XG_MIN_KEY = " + XG_MIN_KEY + " | XG_MAX_KEY = " + XG_MAX_KEY);
                                                    if (isMaxVideo) {
                                                        videoKey = XG_MAX_KEY;
                                                    } else {
                                                        videoKey = XG_MIN_KEY;
                                                    }
                                                    // An empty video_list leaves videoKey as "", so
                                                    // nothing is selected, xgVideoDetail stays null, and
                                                    // the generic error is reported.
                                                    JSONObject selectedJsonObject = videoJsonObject.optJSONObject(videoKey);
                                                    if (null != selectedJsonObject) {
                                                        key = "main_url"; //主链接
                                                        videoValue = selectedJsonObject.optString(key);
                                                        // main_url and backup_url_1 hold Base64 text decoded
                                                        // with NO_WRAP; the bytes become a String using the
                                                        // platform default charset.
                                                        String downloadUrl = new String(Base64.decode(videoValue, Base64.NO_WRAP));
                                                        //备用链接
                                                        key = "backup_url_1";
                                                        videoValue = selectedJsonObject.optString(key);
                                                        String backupUrl = new String(Base64.decode(videoValue, Base64.NO_WRAP));
                                                        xgVideoDetail = new XGVideoDetail();
                                                        xgVideoDetail.setVideoId(videoId);
                                                        xgVideoDetail.setMainUrl(downloadUrl);
                                                        xgVideoDetail.setBackupUrl(backupUrl);
                                                        xgVideoDetail.setDuration(duration);
                                                    }
                                                }
                                            } else {
                                                errorMsg = "该作品不是视频格式";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (null == xgVideoDetail) {
                if (null != callback) {
                    callback.onError(errorMsg);
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(xgVideoDetail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * 小红书视频详情解析，结果回调到主线程
     */
    public final void parseXhsVideoDetail(ResponseResult response, boolean isAutoDownload, ResultCallback<XHSVideoDetail, String> callback) {
        // Declared outside the try so the result can be copied for the main-thread post after the
        // nested parsing.
        XHSVideoDetail xhsVideoDetail = null;
        try {
            String result = response.getResult();
            // As in parseXgVideoDetail, all spaces are removed first, and 25 is the length of this
            // marker, so info starts right after it.
            result = result.replaceAll(" ", "");
            String videoKey;
            String errorMsg = "视频信息解析失败";
            int startIndex = result.indexOf("window.__INITIAL_STATE__=");
            int endIndex;
            if (startIndex != -1) {
                endIndex = result.indexOf("</script>", startIndex);
                if (endIndex != -1) {
                    startIndex = startIndex + 25;
                    String info = result.substring(startIndex, endIndex);
                    Logger.debugLong(TAG, "XHS_ITEM_INFO = " + info);
                    // Bare undefined tokens become empty strings so the script text parses as
                    // JSON.
                    info = info.replaceAll("\\bundefined\\b", "\"\"");
                    String key;
                    key = "note";
                    Logger.infoLong(TAG, "XHS_ITEM_INFO = " + info);
                    JSONObject jsonObject = new JSONObject(info).optJSONObject(key);
                    if (null != jsonObject) {
                        key = "firstNoteId";
                        // The note to read is the one named by firstNoteId; an empty id stops
                        // parsing with the generic error.
                        String firstNoteId = jsonObject.optString(key);
                        if (!TextUtils.isEmpty(firstNoteId)) {
                            key = "noteDetailMap";
                            //noteDetailMap
                            JSONObject noteDetailMapJsonObject = jsonObject.optJSONObject(key);
                            if (null != noteDetailMapJsonObject) {
                                JSONObject noteDetailJsonObject = noteDetailMapJsonObject.optJSONObject(firstNoteId);
                                if (null != noteDetailJsonObject) {
                                    key = "note";
                                    JSONObject noteJsonObject = noteDetailJsonObject.optJSONObject(key);
                                    if (null != noteJsonObject) {
                                        key = "type";
                                        String noteType = noteJsonObject.optString(key);
                                        if ("video".equalsIgnoreCase(noteType)) {
                                            key = "video";
                                            //video
                                            JSONObject videoJsonObject = noteJsonObject.optJSONObject(key);
                                            if (null != videoJsonObject) {
                                                key = "media";
                                                //media
                                                JSONObject mediaJsonObject = videoJsonObject.optJSONObject(key);
                                                // consumer.originVideoKey is optional; when present
                                                // it replaces the path of both chosen URLs through
                                                // replaceHostPath.
                                                key = "consumer";
                                                JSONObject consumerJsonObject = videoJsonObject.optJSONObject(key);
                                                String originVideoKey = "";
                                                if (null != consumerJsonObject) {
                                                    key = "originVideoKey";
                                                    originVideoKey = consumerJsonObject.optString(key);
                                                }
                                                if (null != mediaJsonObject) {
                                                    key = "stream";
                                                    JSONObject streamJsonObject = mediaJsonObject.optJSONObject(key);
                                                    if (null != streamJsonObject) {
                                                        // The stream keys are copied into a list, in the
                                                        // order keys() yields them, so they can be walked
                                                        // from the end.
                                                        Iterator videoIterator = streamJsonObject.keys();
                                                        List<String> keysList = new ArrayList<>();
                                                        while (videoIterator.hasNext()) {
                                                            String videoKeyName = (String) videoIterator.next();
                                                            keysList.add(videoKeyName);
                                                        }
                                                        int keysListSize = keysList.size();
                                                        // 从最后一个编码格式开始倒序遍历
                                                        if (keysListSize > 0) {
                                                            String mediaUrl;
                                                            String backupUrl;
                                                            long duration = 0;
                                                            JSONArray chooseJsonArray;
                                                            // The loop never breaks, so each usable entry
                                                            // overwrites xhsVideoDetail, and the last one
                                                            // written, the one at the lowest list position, is
                                                            // returned. errorMsg set by an over-long entry only
                                                            // matters if no entry succeeds.
                                                            for (int i = keysListSize - 1; i >= 0; i--) {
                                                                videoKey = keysList.get(i);
                                                                chooseJsonArray = streamJsonObject.optJSONArray(videoKey);
                                                                if (null != chooseJsonArray && chooseJsonArray.length() > 0) {
                                                                    JSONObject chooseJsonObject = chooseJsonArray.optJSONObject(0);
                                                                    if (null != chooseJsonObject) {
                                                                        key = "duration";
                                                                        // The duration is compared with 300000 as given,
                                                                        // with no unit conversion, unlike the two other
                                                                        // parsers.
                                                                        duration = chooseJsonObject.optLong(key);
                                                                        if (isAutoDownload && duration > 300000L) {
                                                                            errorMsg = AppContext.getString(R.string.video_duration_exceed_tips);
                                                                        } else {
                                                                            mediaUrl = "";
                                                                            key = "masterUrl";
                                                                            mediaUrl = chooseJsonObject.optString(key);
                                                                            // 用 originVideoKey 替换主链接的路径
                                                                            if (!TextUtils.isEmpty(originVideoKey)) {
                                                                                mediaUrl = replaceHostPath(mediaUrl, originVideoKey);
                                                                            }
                                                                            key = "backupUrls";
                                                                            backupUrl = "";
                                                                            JSONArray backupUrlsJsonArray = chooseJsonObject.optJSONArray(key);
                                                                            if (null != backupUrlsJsonArray && backupUrlsJsonArray.length() > 0) {
                                                                                // 选取第一个不含 sns-video-qc 和 sign= 的备用链接
                                                                                int backupUrlsSize = backupUrlsJsonArray.length();
                                                                                String backupItem;
                                                                                int startIndex2;
                                                                                // The first backup URL that contains neither
                                                                                // "sns-video-qc" nor "sign=" is kept; if none
                                                                                // qualifies, backupUrl stays "".
                                                                                for (int j = 0; j < backupUrlsSize; j++) {
                                                                                    backupItem = backupUrlsJsonArray.optString(j);
                                                                                    Logger.debugLong(TAG, "XHS BackupUrl = " + backupItem);
                                                                                    startIndex2 = backupItem.indexOf("sns-video-qc");
                                                                                    if (startIndex2 == -1) {
                                                                                        startIndex2 = backupItem.indexOf("sign=");
                                                                                        if (startIndex2 == -1) {
                                                                                            backupUrl = backupItem;
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            // 用 originVideoKey 替换备用链接的路径
                                                                            if (!TextUtils.isEmpty(originVideoKey)) {
                                                                                // An empty backupUrl contains neither "com/" nor
                                                                                // "net/", so replaceHostPath returns it unchanged.
                                                                                backupUrl = replaceHostPath(backupUrl, originVideoKey);
                                                                            }
                                                                            xhsVideoDetail = new XHSVideoDetail();
                                                                            xhsVideoDetail.setMainUrl(mediaUrl);
                                                                            xhsVideoDetail.setBackupUrl(backupUrl);
                                                                            xhsVideoDetail.setVideoId(firstNoteId);
                                                                            xhsVideoDetail.setRetry(false);
                                                                            xhsVideoDetail.setDuration(duration);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            errorMsg = "该作品不是视频格式";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (null == xhsVideoDetail) {
                // Copied into effectively final locals so the lambdas can capture them; the
                // variables they come from are reassigned above.
                String errorText = errorMsg;
                AppContext.getMainHandler().post(() -> {
                    if (null != callback) {
                        callback.onError(errorText);
                    }
                });
            } else {
                XHSVideoDetail readyXhsVideoDetail = xhsVideoDetail;
                AppContext.getMainHandler().post(() -> {
                    if (null != callback) {
                        callback.onSuccess(readyXhsVideoDetail);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are also posted, so the callback always runs on the main thread, whatever
            // the outcome.
            AppContext.getMainHandler().post(() -> {
                if (null != callback) {
                    callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
                }
            });
        }
    }

    /**
     * The only redirect parser that also accepts 307; otherwise it matches the others, taking the
     * first location value or reporting the response message.
     */
    public final void parseRedirectTarget(ResponseResult response, ResultCallback<String, String> callback) {
        try {
            int code = response.getCode();
            String relUrl = "";
            if ((code == 302) || (code == 307)) {
                Map<String, List<String>> headersMap = response.getHeaders();
                if (headersMap != null) {
                    List<String> locationList = headersMap.get("location");
                    if (null != locationList && locationList.size() > 0) {
                        relUrl = locationList.get(0);
                    }
                }
            }
            if (TextUtils.isEmpty(relUrl)) {
                if (null != callback) {
                    callback.onError(response.getMessage());
                }
            } else {
                if (null != callback) {
                    callback.onSuccess(relUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

    /**
     * 语音识别结果回调
     */
    @Override
    public void onRecognizeResult(SpeechRecognizer recognizer, String result, Exception exception) {
        // The recognizer argument is only logged; replies go to the shared callback field, never
        // to the argument.
        Logger.debugLong(TAG, "语音识别回调 ： recognizer = " + recognizer + " | result = " + result + " | exception =" + exception);
        // An SDK exception goes to onFailure with its localized message and skips parsing.
        if (null != exception) {
            if (null != callback) {
                callback.onFailure(exception.getLocalizedMessage(), exception);
            }
            return;
        }
        parseFlashResult(result);
    }

    /**
     * 解析识别结果
     */
    public final void parseFlashResult(String result) {
        // A missing code defaults to -1, so it takes the error path with the reply's message.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                String key = "flash_result";
                JSONArray flashResultJsonArray = jsonObject.optJSONArray(key);
                // Only the first flash_result entry's text is returned. A reply without the array
                // throws here and reaches onFailure through the catch.
                JSONObject flashResultJsonObject = flashResultJsonArray.optJSONObject(0);
                key = "text";
                String text = flashResultJsonObject.optString(key);
                if (null != callback) {
                    callback.onSuccess(text);
                }
            } else {
                String message = jsonObject.optString("message");
                if (null != callback) {
                    callback.onError(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * 识别pcm音频文件
     */
    private void recognizeAudioFile(String fileName, ResultCallback callback) {
        // parseFlashResult, onRecognizeResult and the failure reports read this shared field; it is
        // set first so every outcome reaches this caller. A second request replaces it.
        this.callback = callback;
        // The listener is set once, when the recognizer is created; later calls change only the
        // callback field.
        if (null == recognizer) {
            // 实例化对象
            recognizer = new SpeechRecognizer("YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY");
            recognizer.setListener(this);
        }
        InputStream inputStream = null;
        try {
            File file = new File(fileName);
            inputStream = new FileInputStream(file);
            // available() is taken as the whole file length, and a single read() call fills the
            // buffer.
            int fileLen = inputStream.available();
            Logger.debugLong(TAG, "音频文件Length = " + fileLen);
            byte[] buffer = new byte[fileLen];
            inputStream.read(buffer);
            // The whole PCM file goes in one request; the format is "pcm", and the request mode is
            // set to 2.
            AudioRecognizeRequest request = (AudioRecognizeRequest) AudioRecognizeRequest.defaultRequest();
            request.setData(buffer);
            request.setVoiceFormat("pcm");
            request.setRequestMode(2);
            long ret = recognizer.recognize(request);
            // A negative return means the request was not submitted. The "[1]" failure is posted
            // to the main thread; results of an accepted request arrive later through
            // onRecognizeResult.
            if (ret < 0) {
                AppContext.getMainHandler().post(() -> reportPcmFailed());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading or submitting posts the "[2]" failure, which tells it
            // apart from the "[1]" submit failure and the "[0]" extraction failure.
            AppContext.getMainHandler().post(() -> reportDecodeFailed());
        } finally {
            //关闭文件
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 提取pcm文件 音频转换分割采样
     */
    private void extractTextFromFile(String selectVideoPath, String fileName, ResultCallback callback) {
        // Runs on the TaskExecutor thread, so both outcomes reach the callback on that thread.
        String targetPcmPath = decodeAudioToPcm(selectVideoPath, fileName);
        // Success passes the PCM file path; an empty path gives the "[0]" failure text.
        if (!TextUtils.isEmpty(targetPcmPath)) {
            if (null != callback) {
                callback.onSuccess(targetPcmPath);
            }
        } else {//提取失败 回调
            if (null != callback) {
                callback.onError(AppContext.getString(R.string.obtain_video_text_failed) + "[0]");
            }
        }
    }

    /**
     * Posted to the main thread by recognizeAudioFile; it reads the shared callback field at that
     * moment.
     */
    private void reportPcmFailed() {
        if (null != callback) {
            callback.onError(AppContext.getString(R.string.obtain_video_text_failed) + "[1]");
        }
    }

    private void reportDecodeFailed() {
        if (null != callback) {
            callback.onError(AppContext.getString(R.string.obtain_video_text_failed) + "[2]");
        }
    }

    /**
     * 音频转换成pcm
     */
    public final String decodeAudioToPcm(String SELECT_VIDEO_PATH, String fileName) {
        // An empty string means failure here. Empty arguments or a missing source file return it
        // before any work is done.
        String targetPcmPath = "";
        if (TextUtils.isEmpty(SELECT_VIDEO_PATH) || TextUtils.isEmpty(fileName)) {
            return targetPcmPath;
        }
        File srcFile = new File(SELECT_VIDEO_PATH);
        if (!srcFile.exists()) {
            return targetPcmPath;
        }

        //最后保存的路径
        targetPcmPath = SELECT_VIDEO_PATH.substring(0, SELECT_VIDEO_PATH.lastIndexOf("/") + 1)
                + "PCM_" + fileName + ".pcm";
        Logger.debugLong(TAG, "存储PCM路径 = " + targetPcmPath);

        try {
            MediaExtractor extractor = new MediaExtractor();
            // 设置数据源
            extractor.setDataSource(SELECT_VIDEO_PATH);
            int audioTrackCount = extractor.getTrackCount();
            Logger.debugLong(TAG, "音频：轨道数量 = " + audioTrackCount);

            String BIT_RATE = "BIT_RATE";
            String mime = "";
            String AUDIO_MIME_KEY = "audio";
            // Every track whose MIME starts with "audio" is selected and decoded to the same path.
            // Each decode reopens that path, which deletes what an earlier audio track wrote.
            for (int i = 0; i < audioTrackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String key = "mime";
                mime = trackFormat.getString(key);
                Logger.debugLong(TAG, "音频：轨道索引 = " + i + " | MIME = " + mime);
                if (mime.startsWith(AUDIO_MIME_KEY)) {

                    // 切换到音频轨道
                    extractor.selectTrack(i);

                    //采样率、声道数、时长
                    int sampleRate = 44100;
                    int channelCount = 1;
                    long duration = 0;
                    key = "sample-rate";
                    if (trackFormat.containsKey(key)) {
                        sampleRate = trackFormat.getInteger(key);
                    }
                    key = "channel-count";
                    if (trackFormat.containsKey(key)) {
                        channelCount = trackFormat.getInteger(key);
                    }
                    key = "durationUs";
                    if (trackFormat.containsKey(key)) {
                        duration = trackFormat.getLong(key);
                    }

                    key = "bitrate";
                    int audioBitRate = 5;
                    if (trackFormat.containsKey(key)) {
                        audioBitRate = trackFormat.getInteger(key);
                    }
                    Logger.debugLong(TAG, BIT_RATE + " = " + audioBitRate);

                    int sampleFlags = extractor.getSampleFlags();
                    long sampleTime = extractor.getSampleTime();
                    int sampleTrackIndex = extractor.getSampleTrackIndex();
                    Logger.debugLong(TAG, "音频：sampleFlags = " + sampleFlags);
                    Logger.debugLong(TAG, "音频：sampleTime = " + sampleTime);
                    Logger.debugLong(TAG, "音频：sampleTrackIndex = " + sampleTrackIndex);

                    Logger.debugLong(TAG, "音频：duration（时长） = " + duration);
                    Logger.debugLong(TAG, "音频：sampleRate（采样率） = " + sampleRate);
                    Logger.debugLong(TAG, "音频：channelCount（声道） = " + channelCount);
                    Logger.debugLong(TAG, "音频：mime（文件类型） = " + mime);

                    MediaCodec dstAudioDecoder = null;
                    try {
                        // A failed decoder creation or configuration is only printed, and
                        // decodeAudioTrack is still called with the decoder as it stands.
                        dstAudioDecoder = MediaCodec.createDecoderByType(mime);
                        dstAudioDecoder.configure(trackFormat, null, null, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The cut window runs from 0 to the track's durationUs, so the whole track is
                    // decoded; a false result clears the path so callers see failure.
                    boolean isDecodeSuccess = decodeAudioTrack(extractor, dstAudioDecoder, targetPcmPath, sampleRate, channelCount, 0, duration);
                    if (!isDecodeSuccess) {
                        targetPcmPath = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns "" for bad input or a decode that returned false, otherwise the computed PCM
        // path.
        return targetPcmPath;
    }

}
