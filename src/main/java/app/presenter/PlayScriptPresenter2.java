/*
 * Backs a screen for writing or editing a text script and for pulling a script's text out of a
 * shared video link. init reads type, id, create mode, content, time, position and local from the
 * arguments and lays out the view accordingly. submitScript uploads the text and, on success or
 * some failures, posts an EditPlayScriptEvent on the event bus. parseShareUrl, when the input
 * holds a matching short share link, starts a chain of asynchronous steps: location, video id,
 * play address, video address, download path, script file and finally the text. Each success calls
 * the next step, and any error dismisses loading and shows a toast. The presenter also estimates
 * reading time for the input and hides the soft keyboard after a long vertical drag.
 */
package app.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import app.account.UserSession;
import app.api.callback.ListenerEight;
import app.api.callback.ListenerOne;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.AudioExtractor;
import app.api.impl.PlayscriptApi;
import app.event.EditPlayScriptEvent;
import app.log.util.DecimalUtils;
import app.log.util.Logger;
import app.log.util.RegexUtils;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.InputView;

import com.beltatra.tici.R;

import java.text.MessageFormat;
import java.util.Map;

public class PlayScriptPresenter2 extends WeakHolder<InputView> {

    private static final String TAG = PlayScriptPresenter2.class.getSimpleName();

    private ListenerEight dataSource = new PlayscriptApi();
    private ListenerOne scriptRepo = new AudioExtractor();

    /**
     * Raw Y of the last ACTION_DOWN, reset to 0 on ACTION_UP.
     */
    private float downRawY;

    /**
     * 1 selects the edit layout and any other value the create layout; 0 and 1 also close the page
     * after a save and enable the reminder dialogs in handleResult.
     */
    private int type;
    /**
     * Sent with the save request and copied into the posted event.
     */
    private int createMode;

    /**
     * Script id from the arguments, 0 if absent; it becomes the event id when the server returns
     * no id or the upload fails.
     */
    private long id = 0;

    /**
     * position defaults to -1 when the argument is missing. Both position and local are copied
     * into the event, and local also decides whether a failed type-1 save still posts one.
     */
    private int position;
    private boolean local;

    private void saveScriptLocal(String result, String playScript, boolean isOnLine) {
        try {
            EditPlayScriptEvent event = new EditPlayScriptEvent();
            // A non-numeric result makes parseLong throw, so no event is posted and the exception
            // message is shown instead.
            event.setId(Long.parseLong(result));
            event.setContent(playScript);
            event.setType(type);
            event.setCreate(createMode);
            event.setPosition(position);
            event.setLocal(local);
            event.setResult(isOnLine);
            EventBusHelper.postEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            if (isAlive()) {
                getView().showToast(e.getMessage());
            }
        }
        // This runs whether or not the event was posted: it clears the input and re-enables
        // submit.
        if (isAlive()) {
            getView().dismissLoading();
            getView().setContent("");
            getView().setSubmitEnabled(true);
            if (type == 1 || type == 0) {
                getView().closePage();
            }
        }
    }

    private void handleResult(Map<String, Object> map) {

        String message = "";
        int code = 0;
        try {
            // A value of the wrong type makes a cast throw, leaving the defaults of an empty
            // message and code 0, or the message read so far with code 0.
            message = (String) map.get("tips");
            Object o = map.get("code");
            code = o == null ? 0 : (int) o;
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isCreate = type == 0 || type == 1;
        if (isCreate) {
            // For types 0 and 1, code 400 opens a reminder whose second button is to_receive and
            // 401 one whose second button is to_update; any other code only shows a toast.
            if (code == 401 || code == 400) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().setSubmitEnabled(true);
                    String title = AppContext.getString(R.string.remind);
                    if (code == 400) {
                        getView().showRemindDialog(title, message, R.string.cancel, R.string.to_receive);
                    } else {
                        getView().showRemindDialog(title, message, R.string.cancel, R.string.to_update);
                    }

                }
            } else {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(message);
                    getView().setSubmitEnabled(true);
                }
            }
        } else {
            if (isAlive()) {
                getView().dismissLoading();
                getView().showToast(message);
                getView().setSubmitEnabled(true);
            }
        }
    }

    private void uploadScript(String input) {

        UserSession user = UserSession.getInstance();
        String userId = user.getUserId();

        if (isAlive()) {
            getView().showLoading();
            // Submit stays disabled while the request runs, and every callback path turns it back
            // on while the view is alive.
            getView().setSubmitEnabled(false);
        }
        String userPass = user.getPass();

        dataSource.saveScript(userId, userPass, id, input, createMode, new ResultCallback<String, Map<String,Object>>() {
            @Override
            public void onSuccess(String result) {
                if(TextUtils.isEmpty(result)){
                    // An empty reply falls back to the existing id; for example, editing id 42
                    // with an empty reply posts an event with id 42.
                    saveScriptLocal(id + "", input, true);
                }else{
                    saveScriptLocal(result, input, true);
                }
            }

            @Override
            public void onError(Map<String,Object> result) {
                handleResult(result);
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                if (isAlive()){
                    getView().dismissLoading();
                    getView().setSubmitEnabled(true);
                }
                // Type 0, or type 1 with local set, still posts an event with the current id and
                // result false; every other case only shows a toast.
                if (type == 0){
                    saveScriptLocal(id + "", input, false);
                }else if (type == 1 && local){
                    saveScriptLocal(id + "", input, false);
                }else if(isAlive()){
                    getView().showToast(errorMsg);
                }
            }
        });
    }


    private String formatDuration(long second) {
        StringBuilder duration = new StringBuilder();
        // Under 60 seconds the text is whole seconds. Otherwise it is the value divided by 60
        // through DecimalUtils with scale 1, so 90 gives 1.5 minutes.
        if (second < 60) {
            duration.append(second);
            duration.append("秒");
        } else {
            Number min = DecimalUtils.divideDouble(second, 60.0, 1, 4);
            duration.append(min.floatValue());
            duration.append("分钟");
        }
        if (duration.length() == 0) {
            duration.append("1秒");
        }
        return duration.toString();
    }

    private String buildSumText(CharSequence charSequence) {
        int len = 0;
        if (!TextUtils.isEmpty(charSequence)) {
            len = charSequence.length();
        }


        String str;

        // Reading time is estimated at 5.5 characters per second, and only for more than five
        // characters. For example, 110 characters gives 20 seconds, and 660 gives 120 seconds,
        // shown as 2.0 minutes.
        if (len > 5) {
            String format = AppContext.getString(R.string.text_sum_time);

            long time = DecimalUtils.divideDouble(len, 5.5, 0, 4).longValue();
            String format1 = formatDuration(time);
            // The length and the duration text fill the first and second placeholders of the
            // resource string.
            str = MessageFormat.format(format, len, format1);
        } else {
            String format = AppContext.getString(R.string.text_sum);
            str = MessageFormat.format(format, len);
        }

        return str;
    }

    private void refreshSumText() {
        if (isAlive()) {
            String sumText = buildSumText(getView().getInputText());
            getView().setSumText(sumText);
        }
    }

    private void fetchPlayAddress(String videoId, String shareVideoUrl, boolean isCurrentPlayLinkValid) {
        // In every step of this chain, an error or failure ends the chain: loading is dismissed,
        // the message is shown, and no later step runs.
        scriptRepo.updateItem(videoId, shareVideoUrl, isCurrentPlayLinkValid, new ResultCallback<String, String>() {

            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "PLAY_ADDRESS = " + result);
                fetchPlayAddressBridge(result, shareVideoUrl);
            }

            @Override
            public void onError(String errors) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errors);
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errorMsg);
                }
            }
        });
    }

    private void fetchVideoAddress(String playAddress, String shareVideoUrl) {
        scriptRepo.resolveVideoAddress(playAddress, shareVideoUrl, new ResultCallback<String, String>() {

            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "VIDEO_ADDRESS = " + result);
                fetchDownloadPath(result, shareVideoUrl);
            }

            @Override
            public void onError(String errors) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errors);
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errorMsg);
                }
            }
        });
    }


    private void resolveLocation(String finalLocationUrl) {
        if (isAlive()) {
            // Loading shown here stays up until fetchScript finishes or a step fails.
            getView().showLoading();
        }
        scriptRepo.loadList(finalLocationUrl, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "LOCATION = " + result);
                handleLocation(result);
            }

            @Override
            public void onError(String errors) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errors);
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errorMsg);
                }
            }
        });
    }

    private void handleVideoUrl(String realLocation) {
        String videoId = extractVideoId(realLocation);
        Logger.debugLong(TAG, "videoId = " + videoId);
        boolean result = !TextUtils.isEmpty(videoId);
        if (result) {
            boolean isCurrentPlayLinkValid = false;
            // The play-link flag passed here is always false.
            fetchPlayAddress(videoId, realLocation, isCurrentPlayLinkValid);
        } else {
            // Without a video id the chain stops here with a fixed toast.
            if (isAlive()) {
                getView().dismissLoading();
                getView().showToast("获取不到视频id");
            }
        }
    }

    private String extractVideoId(String realLocation) {
        String videoId = "";
        // Matches a run of digits preceded by "video/" or "note/"; for example,
        // ".../video/123456/" yields "123456".
        String note = "(?<=(video|note)/)\\d+\\b";
        videoId = RegexUtils.findFirstMatch(realLocation, note);
        return videoId;
    }

    private void fetchDownloadPath(String playAddress, String shareVideoUrl) {
        scriptRepo.fetchDetail(playAddress, shareVideoUrl, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "DOWNLOAD_PATH = " + result);
                fetchDownloadPathBridge(result);
            }

            @Override
            public void onError(String errors) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errors);
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errorMsg);
                }
            }
        });
    }

    private void fetchScriptFile(String downloadPath) {
        scriptRepo.clearItems(downloadPath, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                fetchScript(result);
            }

            @Override
            public void onError(String errors) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errors);
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errorMsg);
                }
            }
        });
    }


    private void fetchScript(String scriptFile) {
        scriptRepo.fetchSummary(scriptFile, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                if (isAlive()) {
                    // Final step: the fetched text replaces the editor content.
                    getView().setContent(result);
                    getView().dismissLoading();
                }
            }

            @Override
            public void onError(String errors) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errors);
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errorMsg);
                }
            }
        });
    }

    /**
     * These pass-through methods only forward to the next step of the chain.
     */
    private void fetchPlayAddressBridge(String playAddress, String shareVideoUrl) {
        fetchVideoAddress(playAddress, shareVideoUrl);
    }

    private void fetchDownloadPathBridge(String downloadPath) {
        fetchScriptFile(downloadPath);
    }

    private void handleLocation(String realLocation) {
        handleVideoUrl(realLocation);
    }

    public void refreshTimeText() {
        refreshSumText();
    }

    /**
     * With null args the fields keep their defaults (type 0, id 0, position 0, local false), so
     * the create layout is shown.
     */
    public void init(Bundle args) {
        String content = "";
        String time = "";
        if (args != null) {
            type = args.getInt("type", 0);
            id = args.getLong("id", 0);
            createMode = args.getInt("create", 0);
            content = args.getString("content", "");
            time = args.getString("time", "");
            position = args.getInt("position",-1);
            local = args.getBoolean("local",false);
        }
        if (type == 1) {
            if (isAlive()) {
                getView().setTitle(R.string.edit_play_script);
                getView().setActionVisibility(View.VISIBLE);
                getView().setContent(content);
                getView().setTimeVisibility(View.VISIBLE);
                getView().setTime(time);
            }
        } else {
            if (isAlive()) {
                getView().setTitle(R.string.create_play_script);
                getView().setActionVisibility(View.VISIBLE);
                getView().setContent(content);
                getView().setTimeVisibility(View.GONE);
            }
        }
        // The count is computed from the view's input after setContent, so it matches the loaded
        // content.
        refreshSumText();
    }

    /**
     * Hides the soft keyboard once a move is more than 200 pixels above or below the down point.
     * For example, a down at 500 and a move to 260 give 240, which hides it.
     */
    public void handleTouch(MotionEvent event) {
        if (null == event)return;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveRawY = event.getRawY();
                float distance = Math.abs(downRawY - moveRawY);
                float max = 200;
                if (distance > max && isAlive()) {
                    getView().hideSoftInput();
                }
                Logger.debugLong(TAG, "mDownRawY = " + downRawY + " | moveRawY = " + moveRawY + " | 间距 = " + distance);
                break;
            case MotionEvent.ACTION_UP:
                downRawY = 0;
                break;
        }
    }

    public void submitScript(String input) {
        // Empty input shows a prompt and skips the upload.
        if (TextUtils.isEmpty(input)) {
            if (isAlive()) {
                getView().showToastRes(R.string.please_input_play_script_content);
            }
            return;
        }
        uploadScript(input);
    }

    public void parseShareUrl(String input) {
        // After the host, the pattern accepts only digits, letters and the characters / ? = _ @ &.
        String reShareUrl = "https?://v\\.douyin\\.com[\\d/\\?=_a-zA-Z@&%]+";

        String shareVideoUrl = RegexUtils.findFirstMatch(input, reShareUrl);
        Logger.debugLong(TAG, "URL = " + shareVideoUrl);
        // A match starts the extraction chain and returns at once.
        if (!TextUtils.isEmpty(shareVideoUrl)) {
            resolveLocation(shareVideoUrl);
            return;
        }
        String reShareVideoUrl2 = "https?://www\\.(ies)?douyin\\.com[\\d/\\?=_a-zA-Z@&%-]+";
        String smallProgramUrl = RegexUtils.findFirstMatch(input, reShareVideoUrl2);
        Logger.debugLong(TAG, "URL2 = " + smallProgramUrl);
        if (!TextUtils.isEmpty(smallProgramUrl)) {
        }
    }
}
