/*
 * Shows a game's introduction inside a web view. A page is loaded from CommonUrl, and once it
 * finishes, the screenshot URLs, the introduction text and the device data are pushed into it
 * through JavaScript calls. Nothing loads until setGameDetialFinish stores the GameDetial, and
 * onPageFinished reads that stored object later. The web view is told about the surrounding
 * ScrollView, and that ScrollView is what the scrollable container exposes.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.game.GameDetial;
import com.valrono.prirenix.bean.game.ScreenShotBean;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.CustomWebView;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 游戏  --- 简介
 */
public class GameSummaryFragment extends BaseNoDataFragment implements ScrollableHelper.ScrollableContainer {

	private static final String TAG="GameSummaryFragment";
	private GameDetailActivity activity;

	@ViewInject(R.id.game_pic_webview)
	private CustomWebView gamePicWebView;
	
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;
	
	private GameDetial gameDetial;
	
	@Override
	public View getContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.game_summary_fragment_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof GameDetailActivity) {
			this.activity = (GameDetailActivity) activity;
		}
	}
	
	private void loadGamePic() {
		String url = CommonUrl.getGamePicUrl();
		gamePicWebView.loadUrl(url);
		gamePicWebView.setScrollView(scrollView);
		gamePicWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Returning true consumes every long press, so the web view's own long-press
				// handling never runs.
				return true;
			}
		});
		WebSettings webSettings=gamePicWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
		// The page content is filled in by the loadImage and loadText script calls, so JavaScript
		// must be on.
		webSettings.setJavaScriptEnabled(true);
		gamePicWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {/// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This reads gameDetial, which setGameDetialFinish always stores before
				// loadGamePic is called. The view is made visible and images are sent only when at
				// least one screenshot exists.
				List<ScreenShotBean> list=gameDetial.getScreenshots();
				if(list != null && list.size() != 0){
					String pics=buildPicArray(list);
					gamePicWebView.setVisibility(View.VISIBLE);
					gamePicWebView.loadUrl("javascript:loadImage(" + pics + ")");
				}
				Game game=gameDetial.getGame();
				String device=JSON.toJSONString(gameDetial.getDevice());
				// Both strings are Base64 encoded before being placed inside the single-quoted
				// script arguments. Quotes or line breaks in the introduction therefore cannot end
				// the string literal.
				String firstSentence=formatStr(game.getIntroduction());
				gamePicWebView.loadUrl("javascript:loadText('" + firstSentence +"','"+formatStr(device) + "')");
				super.onPageFinished(view, url);
			}
		});
		gamePicWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}
	
	private String formatStr(String str){
		// Uses the platform default charset for the bytes. NO_WRAP keeps the output on one line,
		// made only of letters, digits, '+', '/' and '='; for example "ab" becomes "YWI=".
		byte[] gallery=Base64.encode(str.getBytes(), Base64.NO_WRAP);
		String data=null;
		try {
			data=new String(gallery, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			data="";
		}
		return data;
	}
	
	private String buildPicArray(List<ScreenShotBean> beans){
		// Each screenshot's bucket and path become one full URL. The JSON array text is then
		// passed unquoted, so loadImage receives an array literal.
		String[] picArrays=new String[beans.size()];
		int len=beans.size();
		for(int i = 0; i < len ; i++){
			ScreenShotBean bean=beans.get(i);
			String url=CommonUtils.getNotePicUrl(bean.getBucket(), beans.get(i).getScreenshotUrl());
			picArrays[i]=url;
		}
		return JSON.toJSONString(picArrays);
	}
	

	@Override
	public View getScrollableView() {
		return scrollView;
	}

	/**
	 * On failure only the no-data view is shown; gameDetial is not touched and no page loads.
	 */
	public void setGameDetialFinish(GameDetial gameDetial, boolean success) {
		if(success){
			this.gameDetial=gameDetial;
			loadGamePic();
		}else{
			showNoDataView(true);
		}
	}
}
