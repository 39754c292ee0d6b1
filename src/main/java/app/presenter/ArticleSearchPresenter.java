/*
 * Runs a keyword search over short videos and turns a chosen video into an editable script, with a
 * local search history. A search goes from performSearch to searchArticles, and the result lands
 * in showSearchResults or showSearchError. The page and offset fields decide whether a result page
 * is appended or replaces the list. Script extraction first asks the server for existing text
 * (fetchVideoText). If the server returns no usable status code, it falls back to a chain of
 * callbacks: fetchPlayAddress, fetchVideoAddress, downloadVideo, prepareAudio, downloadScript and
 * then openScriptEditor. The fields videoId, shareUrl, sourceUrl and the temp file paths carry
 * state between these steps.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.SearchResultCallback;
import app.api.callback.VideoLinkCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.account.UserSession;
import app.api.impl.SearchRepository;
import app.api.impl.VideoParser;
import app.cache.CacheManager;
import app.network.api.ApiClient.DownloadCallback;
import app.log.util.Logger;
import app.media.util.AppContext;
import app.concurrent.TaskExecutor;
import app.ui.contract.ConfirmView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.HASearchHistoriesAdapter;
import com.beltatra.tici.module.adapter.HASearchResultsAdapter;
import com.beltatra.tici.module.bean.HASearchResultItem;
import com.beltatra.tici.module.bean.VideoTextReadBean;
import com.beltatra.tici.module.holder.HASearchHistoryVH;
import com.beltatra.tici.module.holder.HASearchResultVH;
import com.beltatra.tici.module.view.impl.EditPlayScriptContainerActivity;

import java.io.File;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleSearchPresenter extends WeakHolder<ConfirmView> implements HASearchResultVH.OnResultClickListener, HASearchHistoryVH.OnHistoryClickListener {
	/**
	 * Tag passed to Logger for this presenter's debug output.
	 */
	public static final String TAG = "v0";
	public final VideoLinkCallback videoTextApi = new VideoParser();
	public final SearchResultCallback searchApi = new SearchRepository();
	/**
	 * Recent search words, newest first, capped at 10 by addSearchHistory and persisted
	 * pipe-joined by saveSearchHistory.
	 */
	public final List<String> historyList = new ArrayList<>();
	/**
	 * Shared by reference with resultListAdapter in bindResultList, so changes appear after
	 * notifyDataSetChanged.
	 */
	public final List<HASearchResultItem> resultList = new ArrayList<>();
	public HASearchHistoriesAdapter historyListAdapter; public HASearchResultsAdapter resultListAdapter;
	public String videoId; public String audioFilePath; public String textFilePath;
	public String videoAddress; public String keyword; public String shareUrl;
	/**
	 * page works as a mode flag: 1 means a load-more request is in flight and 0 means a refresh.
	 * offset is the item index sent to the search API and moves in steps of pageSize.
	 */
	public int page = 0; public int offset = 0; public int pageSize = 15;
	public String sourceUrl;
	/**
	 * Deletes the downloaded audio file and the converted text file when their paths are set, then
	 * nulls the paths so a second run does nothing; it runs through scheduleTempFileCleanup.
	 */
	private void deleteTempFiles() {
		// 删除下载得到的文件
		try {
			if (!TextUtils.isEmpty(audioFilePath)) {
				File file = new File(audioFilePath);
				if (file.exists()) file.delete();
				audioFilePath = null;
			}
			// 删除转换得到的文件
			if (!TextUtils.isEmpty(textFilePath)) {
				File file = new File(textFilePath);
				if (file.exists()) file.delete();
				textFilePath = null;
			}
		} catch (Exception e) { e.printStackTrace(); } 
	}
	/**
	 * Does nothing without a keyword; otherwise it asks the view to start its refresh indicator.
	 */
	public void updateSearchState() { if (TextUtils.isEmpty(keyword)) return; if (!isAlive()) return; getView().startRefresh(); }
	//---------------- 获取文案（解析文案）----------------
	public final void fetchVideoText() {
		// Credentials come from UserSession at call time, so they reflect the current login.
		String userId = UserSession.getInstance().getUserId(); String passToken = UserSession.getInstance().getPass();
		// Asks the server for stored script text first; only the onError path can start the local
		// download-and-recognize chain, through handleVideoTextError.
		videoTextApi.fetchVideoTextRead(userId, passToken, "id", videoId, new ResultCallback<VideoTextReadBean, Map<String, Object>>() {
			@Override
			public void onSuccess(VideoTextReadBean result) { handleVideoTextRead(result); if (isAlive()) getView().hideLoading(); }
			@Override
			public void onError(Map<String, Object> error) { handleVideoTextError(error); }
			@Override
			public void onFailure(String msg, Exception e) { if (isAlive()) { getView().hideLoading(); getView().showMessage(msg); } }
		});
	}
	public final void downloadScript(String textPath) {
		// Remembered so deleteTempFiles can remove this file after recognition finishes or fails.
		textFilePath = textPath;
		// Every outcome ends in scheduleTempFileCleanup, so both temp files are removed whether
		// recognition succeeds or not.
		videoTextApi.recognizeAudioFileAsync(textPath, new ResultCallback<String, String>() {
			@Override
			public void onSuccess(String data) { reportVideoStatus(data); openScriptEditor(data); if (isAlive()) getView().hideLoading(); scheduleTempFileCleanup(); }
			@Override
			public void onError(String error) { if (isAlive()) { getView().hideLoading(); getView().showMessage(error); } scheduleTempFileCleanup(); }
			@Override
			public void onFailure(String msg, Exception e) { if (isAlive()) { getView().hideLoading(); getView().showMessage(msg);} scheduleTempFileCleanup(); }
		});
	}
	//---------------- 热点-搜索文案 ----------------
	public final void searchArticles() {
		// The cached cookie is sent with each search; an empty string is used when none is stored.
		String cookie = CacheManager.getInstance().getString("DY_COOKIE", ""); String encoded = "";
		// If encoding throws, encoded stays "" and the search still runs with an empty keyword.
		try { encoded = URLEncoder.encode(keyword, "UTF-8"); } catch (Exception e) { e.printStackTrace(); }
		searchApi.searchVideos(encoded, offset, pageSize, cookie, new ResultCallback<List<HASearchResultItem>, String>() {
			@Override
			public void onSuccess(List<HASearchResultItem> result) { showSearchResults(result); }
			@Override
			public void onError(String error) { showSearchError(error); }
			@Override
			public void onFailure(String msg, Exception e) { showSearchError(msg); }
		});
	}
	/**
	 * Passes deleteTempFiles to TaskExecutor so the file deletion is not run inline in the
	 * callback.
	 */
	public final void scheduleTempFileCleanup() { TaskExecutor.getInstance().execute(this::deleteTempFiles); }
	//---------------- 文案解析（获取文案） ----------------
	public final void downloadVideo() {
		if (isAlive()) getView().showLoading(R.string.in_the_extract);
		// Progress messages update the loading text. A completed download hands the audio path to
		// prepareAudio. A failure only hides the loading state and shows the message, so nothing
		// is cleaned up.
		videoTextApi.downloadVideo(AppContext.getAppContext(), videoId, videoAddress, shareUrl, true, new DownloadCallback() {
			@Override
			public void onProgress(final int progress) {
				Logger.debugLong(TAG, "内部-下载进度 = "+progress);
				// Fills the numeric progress value into the localized template string.
				String template = MessageFormat.format(AppContext.getString(R.string.video_to_text_schedule_template), progress);
				if (isAlive()) getView().updateLoadingText(template);
			}
			@Override
			public void onComplete(String audioPath) {
				Logger.debugLong(TAG, "内部-下载成功 = "+audioPath);
				prepareAudio(audioPath);
			}
			@Override
			public void onDownloadFailed(final String msg) {
				Logger.debugLong(TAG, "内部-下载失败 = "+msg);
				if (isAlive()) { getView().hideLoading(); getView().showMessage(msg); }
			}
		});
	}
	public final void clearCookies() {
		// Removes four cached keys through the search API, each with a null callback; initSearch
		// does this before loading history.
		searchApi.removeCookie("DY_COOKIE", "DY_COOKIE", null); searchApi.removeCookie("DY_VIDEO_COOKIE", "DY_VIDEO_COOKIE", null);
		searchApi.removeCookie("USER_AGENT", "USER_AGENT", null); searchApi.removeCookie("DY_A_BOGUS", "DY_A_BOGUS", null);
	}
	public final void fetchVideoAddress(String playAddress) {
		// Kept so reportVideoStatus can send the address the video came from.
		sourceUrl = playAddress;
		videoTextApi.resolveRedirectUrl(playAddress, shareUrl, new ResultCallback<String, String>() {
			@Override
			public void onSuccess(String result) { Logger.debugLong(TAG, "VIDEO_ADDRESS = "+result); videoAddress = result; downloadVideo(); }
			@Override
			public void onError(String error) { if (isAlive()) { getView().hideLoading(); getView().showMessage(error);} }
			@Override
			public void onFailure(String msg, Exception e) { if (isAlive()) { getView().hideLoading(); getView().showMessage(msg); } }
		});
	}
	public final void fetchPlayAddress(String vid, String shareUrl, boolean isDraft, boolean check) {
		// First step of the fallback chain. Its result is a play address that fetchVideoAddress
		// resolves next. The isDraft argument is not forwarded.
		videoTextApi.fetchDouyinDetail(vid, shareUrl, check, new ResultCallback<String, String>() {
			@Override
			public void onSuccess(String result) { Logger.debugLong(TAG, "PLAY_ADDRESS = "+result); fetchVideoAddress(result); }
			@Override
			public void onError(String error) { if (isAlive()) { getView().hideLoading(); getView().showMessage(error);} }
			@Override
			public void onFailure(String msg, Exception e) { if (isAlive()) { getView().hideLoading(); getView().showMessage(msg);} }
		});
	}
	//---------------- 文案笔记 ----------------
	public final void openScriptEditor(String text) {
		// The editor opens only while isAlive() is true. type 0 and create 1 are passed through as
		// extras with the text.
		if (!isAlive()) return; Intent intent = new Intent();
		intent.putExtra("type", 0); intent.putExtra("content", text);
		intent.putExtra("create", 1); getView().startActivity(intent, EditPlayScriptContainerActivity.class);
	}
	public final void prepareAudio(String audioPath) {
		// Saved before extraction so a later cleanup can delete the audio even if extraction
		// fails.
		audioFilePath = audioPath;
		if (isAlive()) getView().showLoading(R.string.please_wait);
		// On success the extraction result is a text file path, which downloadScript sends to
		// recognition.
		videoTextApi.extractTextAsync(audioPath, videoId, new ResultCallback<String, String>() {
			@Override
			public void onSuccess(String result) { downloadScript(result); }
			@Override
			public void onError(String error) { if (isAlive()) {  getView().hideLoading(); getView().showMessage(error); } scheduleTempFileCleanup(); }
			@Override
			public void onFailure(String msg, Exception e) { if (isAlive()) {  getView().hideLoading(); getView().showMessage(msg); } scheduleTempFileCleanup(); }
		});
	}
	public final void reportVideoStatus(String text) {
		String userId = UserSession.getInstance().getUserId(); String passToken = UserSession.getInstance().getPass();
		// Fire-and-forget report of the recognized text: all three callbacks are empty, so its
		// outcome never affects the UI flow.
		videoTextApi.fetchTextResponse(userId, passToken, videoId, text, sourceUrl, 0, new ResultCallback<String, String>() {
			@Override
			public void onSuccess(String result) {  }
			@Override
			public void onError(String error) {  }
			@Override
			public void onFailure(String msg, Exception e) {  }
		});
	}
	public final void handleVideoTextRead(VideoTextReadBean resultData) {
		Logger.debugLong(TAG, "获取视频文本请求返回结果抽取 = "+resultData);
		// A null bean ends the flow here; the editor is not opened.
		if (resultData == null)  return;
		openScriptEditor(resultData.getT_text());
	}
	public final void handleVideoTextError(Map<String, Object> error) {
		// Defaults hold when the map is null or the cast fails, because the exception is caught.
		// An error with no usable code therefore gets code 0 and takes the fallback path.
		String tips = ""; int code = 0;
		try {
			tips = (String) error.get("tips"); Object status = error.get("code");
			code = (status != null) ? (Integer) status : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Codes 400, 401 and 402 stop the flow with a dialog. 400 and 401 offer cancel plus
		// different confirm labels; 402 passes -1 for the negative button and shows only i_know.
		// Any other code, such as 500 or 0, resolves and downloads the video locally instead.
		if (code==400 || code==401 || code==402) {
			if (isAlive()) {
				getView().hideLoading(); String remind = AppContext.getString(R.string.remind);
				if (code==400) getView().showConfirmDialog(remind, tips, R.string.cancel, R.string.to_receive);
				else if (code==401) getView().showConfirmDialog(remind, tips, R.string.cancel, R.string.to_update);
				else  getView().showConfirmDialog(remind, tips, -1, R.string.i_know);
			}
		} else {
			fetchPlayAddress(videoId, shareUrl, false, true);
		}
	}
	public final void showSearchError(String error) {
		// Undoes the offset step taken by loadNextPage. For example, offset 15 with pageSize 15
		// goes back to 0, so a retry requests the same page.
		if (page == 1) offset -= pageSize;
		// Closes whichever indicator matches the request mode: load-more for page 1, refresh
		// otherwise.
		if (isAlive()) { getView().showMessage(error); if (page == 1) getView().finishLoadMore(false); else getView().finishRefresh(false); }
	}
	//---------------- 热点-搜索文案结果列表 ----------------
	public final void showSearchResults(List<HASearchResultItem> searchResults) {
		boolean hasMore = false;
		// Load-more appends to the list; a refresh replaces the whole list.
		if (page == 1) { resultList.addAll(searchResults); if (isAlive()) getView().finishLoadMore(true); }
		else { resultList.clear(); resultList.addAll(searchResults);  if (isAlive()) getView().finishRefresh(true); }
		Logger.debugLong(TAG, "HASearchResultItems = "+resultList);
		// Whether more pages exist is read from the last item's isHasMore flag. An empty list
		// leaves hasMore false and disables load-more.
		int size = resultList.size(); if (size > 0) { hasMore = resultList.get(size-1).isHasMore(); }
		if (isAlive()) { getView().setLoadMoreEnabled(hasMore); getView().setNoMoreData(!hasMore); }
		// Shows the list again after performSearch hid it for a new keyword.
		if (resultListAdapter != null) { resultListAdapter.setHidden(false); resultListAdapter.notifyDataSetChanged(); }
	}
	public void initSearch() { clearCookies(); loadSearchHistory(); }
	/**
	 * The parameter name shadows the field, so this.resultList is the list actually handed to the
	 * adapter.
	 */
	public void bindResultList(Context context, RecyclerView resultList) { resultListAdapter = new HASearchResultsAdapter(context); resultListAdapter.setResults(this.resultList); resultListAdapter.setListener(this); resultList.setAdapter(resultListAdapter); }
	public void bindHistoryList(Context context, RecyclerView historyList) { historyListAdapter = new HASearchHistoriesAdapter(context); historyListAdapter.setHistories(this.historyList); historyListAdapter.setListener(this); historyList.setAdapter(historyListAdapter); }
	//---------------- 搜索记录 ----------------
	public final void loadSearchHistory() {
		historyList.clear(); CacheManager manager = CacheManager.getInstance();
		String caches = manager.getString("hot_article_search_histories", "");
		// Splits the stored string on the literal pipe character, the same separator
		// saveSearchHistory writes.
		if (!TextUtils.isEmpty(caches)) { String[] historys = caches.split("\\|"); for (String his : historys) historyList.add(his); }
	}
	public final void notifyHistoryChanged() { if (historyListAdapter == null) return; historyListAdapter.notifyDataSetChanged(); }
	public void addSearchHistory(String newWord) {
		// Empty words are ignored. The loop finds the first exact match so it can be moved to the
		// front rather than duplicated.
		if (TextUtils.isEmpty(newWord)) return; int size = historyList.size(); int find = -1;
		findLoop:
		{ for (int i = 0; i < size; i++) { if (newWord.equals(historyList.get(i))) { find = i; break findLoop; }} }
		if (find != -1) historyList.remove(find);
		else {  // 搜索记录最多保留10条
			// Only a new word can grow the list, so at 10 entries the oldest (last) one is dropped
			// first. For example, 10 entries plus a new word is still 10.
			if(historyList.size() > 9) { historyList.remove(historyList.size() - 1); }
		}
		// The list is mutated, then the adapter is notified, then the cache is written.
		historyList.add(0, newWord); notifyHistoryChanged(); saveSearchHistory();
	}
	public final void saveSearchHistory() {
		StringBuilder sb = new StringBuilder();
		int size = historyList.size(); String word = "";
		for (int i = 0; i < size; i++) {
			word = historyList.get(i);
			// A separator is added only between entries, so one word is stored as "a" and two as
			// "a|b".
			if (sb.length() != 0) sb.append("|");
			sb.append(word);
		}
		Logger.debugLong(TAG, "保存本地的搜索记录 = "+sb.toString());
		CacheManager manager = CacheManager.getInstance();
		manager.putString("hot_article_search_histories", sb.toString());
	}
	public void removeSearchHistory(String removeWord) {
		if (TextUtils.isEmpty(removeWord)) return; int size = historyList.size(); int find = -1;
		findLoop:
		{ for (int i = 0; i < size; i++) { if (removeWord.equals(historyList.get(i))) { find = i; break findLoop; }} }
		// A word not in the list still triggers a notify and a save, rewriting the same content.
		if (find != -1) historyList.remove(find);
		 notifyHistoryChanged(); saveSearchHistory();
	}
	public void performSearch(String toSearch) {
		if (TextUtils.isEmpty(toSearch)) return;
		// A repeated keyword skips history and list clearing and only refreshes. A new keyword
		// clears the results and hides the adapter until showSearchResults shows it again.
		if (!toSearch.equals(keyword)) {
			keyword = toSearch;
			addSearchHistory(toSearch);
			if (resultListAdapter != null) { resultList.clear(); resultListAdapter.setHidden(true); resultListAdapter.notifyDataSetChanged(); }
		}
		updateSearchState(); if (isAlive()) getView().showResultPage();
	}
	//---------------- 翻页 ----------------
	public void loadNextPage() { page=1; offset += pageSize; searchArticles(); }
	/**
	 * Restarts from offset 0 in refresh mode, so the results replace the list.
	 */
	public void refreshResults() { page=0; offset = 0; searchArticles(); }
	//---------------- 项目点击事件监听 ----------------
	//---------------- 搜索结果 ----------------
	@Override
	public void onItemClick(View view, int position) {
		// Out-of-range positions are ignored, because the list may have been cleared by a new
		// search.
		Logger.debugLong(TAG, "onClickResultItem = "+position); if (resultList.size() <= position) return;
		HASearchResultItem item = resultList.get(position); String link = item.getVid();
		if (isAlive()) getView().openVideo(link);
	}
	@Override
	public void onArticleClick(View view, int position) {
		Logger.debugLong(TAG, "onClickGetArticleButton = "+position); if (resultList.size() <= position) return;
		HASearchResultItem item = resultList.get(position); long duration = item.getDuration();
		// Items with a duration above 300000 stop here with a tip, and no request is made.
		if (duration > 300000L) {
			if (isAlive()) getView().setResultCode(R.string.video_duration_exceed_tips); return;
		}
		// These fields must be set before fetchVideoText, because every later step in the chain
		// reads them.
		videoId = item.getVid(); shareUrl = item.getShareUrl();
		if (isAlive()) getView().showProgressDialog(R.string.please_wait); fetchVideoText();
	}
	//---------------- 搜索历史 ----------------
	@Override
	public void onKeywordClick(View view, int position) {
		Logger.debugLong(TAG, "onClickHistoryItem = "+position); if (historyList.size() <= position) return;
		String word = historyList.get(position); if (isAlive()) { getView().setSearchText(word); getView().hideSoftInput(); } performSearch(word);
	}
	@Override
	public void onRemoveClick(View view, int position) {
		Logger.debugLong(TAG, "onClickHistoryRemove = "+position); if (historyList.size() <= position) return;
		String word = historyList.get(position); removeSearchHistory(word);
	}
}
