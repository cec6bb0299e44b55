/*
 * Shows a YouTube page in a JavaScript-enabled WebView and lets the device rotate while the
 * fragment is on screen. When the page asks for full-screen video, MyWebChromeClient passes the
 * custom view to showVideo, which adds it to mMainFrame and hides the WebView; hideVideo reverses
 * this and tells the page through the saved callback. isVideoPlayerVisible links these so the back
 * key, the chrome client and onDestroyView each close a shown video at most once. Back otherwise
 * walks the WebView history before returning to the menu.
 */
package com.zennolor.avc.diga.maxjuke.menu.youtube;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.TitleBarFragment;

import java.lang.reflect.InvocationTargetException;

public class YoutubeFragment extends MaxFragment {
	static final boolean DEBUG = false;
	static final String TAG = "YoutubeFragment";
	WebView mWebView = null;

	protected View mCustomView;
	protected WebChromeClient.CustomViewCallback customViewCallback;
	ViewGroup mMainFrame;
	/**
	 * True between showVideo and the matching hideVideo; hideVideo clears customViewCallback, so
	 * it must run only once per shown view.
	 */
	boolean isVideoPlayerVisible = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(DEBUG)Log.e(TAG,"onConfigurationChanged");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_youtube, container, false);
		// Allows sensor rotation here; onDestroyView restores portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		mWebView = (WebView) view.findViewById(R.id.webview);
		mMainFrame = (ViewGroup) view.findViewById(R.id.mainFrame);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the fragment is recreated with saved state, none of the setup below runs.
		if(savedInstanceState != null){
			return;
		}

		final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Music focus is requested without a listener, asking other apps to give up playback.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		mWebView.setVerticalScrollbarOverlay(true);
		MyWebChromeClient webChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(webChromeClient);

		android.webkit.WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		mWebView.loadUrl(getString(R.string.youtube_url));

		// ページ読み込み状態を監視
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(DEBUG)Log.e(TAG,"onPageFinished");
				// Moves focus into the loaded page so key input reaches it.
				mWebView.requestFocus(View.FOCUS_DOWN);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView rather than handing it to
				// another app.
				return false;
			}
		});


		updateTitleBar(getString(R.string.ms_1_9_youtube));

		// The right title-bar button opens another YouTube fragment through MainActivity.
		updateTitleBar(R.drawable.top_state,
				new TitleBarFragment.IButtonRightActionListener() {
					@Override
					public void onClickAction() {
						((MainActivity) getActivity()).addYoutubeFragment();
					}
				});

		((MainActivity)getActivity()).showPartsOnTitleBar(4);
		/*for Bluetooth status change*/
		((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity) getActivity()).setFragmentActionListener(mOnKeyDownFragmentActionListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).updateSpeakerButtonIconOnTitleBar();

		try{
			// WebView.onResume is called through reflection; any failure is only logged and the
			// WebView stays as it was.
			WebView.class.getMethod("onResume").invoke(mWebView);
		}
		catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		catch(SecurityException e){
			e.printStackTrace();
		}
		catch(IllegalAccessException e){
			e.printStackTrace();
		}
		catch(InvocationTargetException e){
			e.printStackTrace();
		}
		catch(NoSuchMethodException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		try{
			// Same reflective call for WebView.onPause while the fragment is not in the
			// foreground.
			WebView.class.getMethod("onPause").invoke(mWebView);
		}
		catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		catch(SecurityException e){
			e.printStackTrace();
		}
		catch(IllegalAccessException e){
			e.printStackTrace();
		}
		catch(InvocationTargetException e){
			e.printStackTrace();
		}
		catch(NoSuchMethodException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores portrait and closes any full-screen video before the WebView is destroyed.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(isVideoPlayerVisible){
			hideVideo(mCustomView);
			isVideoPlayerVisible = false;
		}
		mWebView.destroy();

		((MainActivity)getActivity()).hidePartsOnTitleBar(4);
		((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity) getActivity()).removeFragmentActionListener(mOnKeyDownFragmentActionListener);
	}



	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view,CustomViewCallback callback)  {
		    // Keeps the view and callback so hideVideo can later remove the view and notify the
		    // page.
		    mCustomView = view;
		    customViewCallback = callback;

		    showVideo(mCustomView);
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when the back key has already closed the video.
			if(isVideoPlayerVisible){
				hideVideo(mCustomView);
				isVideoPlayerVisible = false;
			}
		}
	}

	public void showVideo(View videoView)
	{
		mMainFrame.addView(videoView);
		if(DEBUG)Log.d(TAG, "mWebView gone");
		mWebView.setVisibility(View.GONE);
		isVideoPlayerVisible = true;
	}

	public void hideVideo(View videoView)
	{
		mMainFrame.removeView(videoView);
		if(DEBUG)Log.d(TAG, "mWebView visible");
		mWebView.setVisibility(View.VISIBLE);
		// Tells the page its full-screen view is gone; the callback is then dropped so it cannot
		// be called twice.
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}


	@Override
	public boolean receiveKeyDown(int keyCode, KeyEvent event){
		// Back closes full-screen video first, then steps back in the WebView history, then
		// returns to the menu; every back press is consumed, while other keys return false.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(isVideoPlayerVisible){
				hideVideo(mCustomView);
				isVideoPlayerVisible = false;

				if(DEBUG)Log.d(TAG, "mCustomView removeView isVideoPlayerVisible:" + isVideoPlayerVisible);
				return true;
			}
			else{
				if(mWebView.canGoBack()){
					mWebView.goBack();
					if(DEBUG)Log.d(TAG, "mWebView goBack");
					return true;
				}
				else{
					((MainActivity)getActivity()).returnMenuFragment();
					if(DEBUG)Log.d(TAG, "mWebView canGoBack:false");
					return true;
				}
			}

    	default:
    		return false;
		}
	}
}
