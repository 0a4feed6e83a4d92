/*
 * Shows a full-screen dialog holding a WebView that browses from a starting URL, with a title bar,
 * a back button and a loading spinner. onCreate inflates the layout, init wires the WebView
 * clients, JavaScript bridge and ProgressDialog, then the first URL is loaded. Every navigation
 * goes through loadurl, which signals the handler to show the spinner, and page completion signals
 * it to hide it. searchHistory records visited URLs so the hardware back key can step back through
 * them, and dismissing the dialog stops loading and clears the WebView's cache and history.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.widget.MyToast;

import java.util.ArrayList;

public class WebDialog extends AlertDialog {

	private WebView wv;

	private Context context;

	private String mUrl;

	/**
	 * Visited URLs in order, with the current page last; onKeyDown pops from it.
	 */
	private ArrayList<String> searchHistory;

	private Button btnBack;
	private TextView tvTitle;
	private RelativeLayout rlTop;

	public WebDialog(Context context, String url) {
		super(context);

		this.context = context;
		this.mUrl = url;
		searchHistory = new ArrayList<String>();
		try {
			LogUtil.Verbose("WebDialog", "url:" + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		// The dialog closes on the first touch event of any kind, reporting a back action to
		// isBackCallBack first; returning false lets the button process the event as well.
		btnBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isBackCallBack != null) {
					isBackCallBack.ComeBack(true);
				}
				WebDialog.this.dismiss();
				return false;
			}
		});
		wv = (WebView) findViewById(R.id.wv_ring);
		WebSettings webSettings = wv.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);

		// The application cache lives in a private app directory named cache, capped at 8 MB (1024
		// * 1024 * 8 bytes).
		String appCacheDir = context.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();

		webSettings.setAppCachePath(appCacheDir);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.requestFocus();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);

		// Page scripts see the bridge as fmInterface; it is handed the same handler that drives
		// the spinner and the top bar.
		wv.addJavascriptInterface(new JavaScriptInterface(context, wv, handler),
				"fmInterface");
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				resend.sendToTarget();
				LogUtil.Verbose("RingDialog", "onFormResubmission");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.v("WebDialog", "onReceivedError:" + errorCode);
				// Only connection- and URL-level failures swap in the bundled asset page; other
				// error codes leave the WebView's own error handling in place.
				switch (errorCode) {
				case WebViewClient.ERROR_BAD_URL:
				case WebViewClient.ERROR_CONNECT:
				case WebViewClient.ERROR_TIMEOUT:
				case WebViewClient.ERROR_FILE:
				case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				case WebViewClient.ERROR_HOST_LOOKUP:
					wv.loadUrl("file:///android_asset/index.html");
					break;
				}
			}

			// Returning true takes navigation over from the WebView: the link is appended to
			// searchHistory and loaded through loadurl so the spinner appears.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mUrl = url;
				searchHistory.add(mUrl);
				loadurl(view, mUrl);
				wv.requestFocus();
				return true;
			}
		});

		wv.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Marks that a download happened; from then on a back step closes the dialog
				// instead of loading the previous page.
				isDownLoad = true;
				new AlertDialog.Builder(context).setTitle("下载提示")
						.setMessage("是否确定下载?")
						.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(
										Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
							}
						})
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isBackCallBack != null) {
									isBackCallBack.ComeBack(true);
								}
								WebDialog.this
										.setOnDismissListener(dismissListener);
							}
						}).show();
			}
		});

		this.setOnDismissListener(dismissListener);

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Confirming right away releases the page script, and the alert text appears as a
				// toast instead of a native dialog.
				result.confirm();
				if (message != null && !TextUtils.isEmpty(message)) {
					MyToast.makeText(context, message, Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				tvTitle.setText(title);
			}
		});

		pd = new ProgressDialog(context);

		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
	}

	public void loadurl(final WebView view, final String url) {
		// Message 0 is posted from a throwaway thread, but the handler runs it on the thread that
		// created the dialog, where pd.show() executes.
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}.start();

		view.loadUrl(url);
	}

	private ProgressDialog pd;
	/**
	 * Dispatches UI changes by message code: 0 shows the spinner, 1 hides it, 2 and 3 show or hide
	 * the top bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					pd.show();
					break;
				case 1:
					pd.hide();
					break;
				case 2:
					rlTop.setVisibility(View.VISIBLE);
					break;
				case 3:
					rlTop.setVisibility(View.GONE);
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Uses wv and pd, so it relies on init having run before the dialog is dismissed.
	 */
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// 停止当前页面的加载，并清除缓存和历史
			wv.stopLoading();
			wv.clearCache(true);
			wv.clearHistory();
			if (pd.isShowing()) {
				pd.dismiss();
			}
			LogUtil.Verbose("WebDialog", "onDismiss");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_dialog);
		// Clearing the two focus flags lets the WebView take keyboard focus for page inputs; the
		// window then fills the screen, -1 being MATCH_PARENT for both width and height.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setLayout(-1, -1);
		// init must follow setContentView because it looks up views, and must precede loadurl
		// because it creates wv and pd.
		init();
		searchHistory.add(mUrl);
		loadurl(wv, mUrl);
	}

	protected boolean isDownLoad = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 改写物理按键-返回的逻辑
		boolean result = true;
		// Steps back only when more than one URL is recorded and the key is not auto-repeating.
		// Example: history [A, B] with mUrl B removes B and loads A; history [A] falls to the next
		// branch and closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchHistory.size() - 1 > 0
				&& event.getRepeatCount() == 0) {
			searchHistory.remove(mUrl);
			mUrl = searchHistory.get(searchHistory.size() - 1);
			if (!isDownLoad) {
				loadurl(wv, mUrl);
			} else {
				if (isBackCallBack != null) {
					isBackCallBack.ComeBack(true);
				}
				dismiss();
			}
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBackCallBack != null) {
				isBackCallBack.ComeBack(true);
			}
			dismiss();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private IsBackCallBack isBackCallBack;

	public void setBackCallBack(IsBackCallBack isBackCallBack) {
		this.isBackCallBack = isBackCallBack;
	}

	public interface IsBackCallBack {
		public void ComeBack(boolean isBack);
	}

}
