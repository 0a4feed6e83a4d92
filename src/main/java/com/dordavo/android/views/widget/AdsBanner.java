/*
 * A banner view that loads a list of ads for a placement id given in its XML attributes and cycles
 * through them as an image or as text. The constructor reads the id, starts ADsAsyncTask to fetch
 * the ads and binds to FMService. When the fetch finishes, it fills mList, mInterval and type,
 * then starts ShowAdAsyncTask, which steps an index on a background thread and draws that entry on
 * the UI thread. Attaching and detaching the view stop and restart that rotation through its
 * isStop flag. Tapping an ad opens an http link or, for a vote link, asks the service to play the
 * given id, logging in first if needed.
 */
package com.dordavo.android.views.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.act.Main;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.FMService;
import com.norvavel.music.fm.po.ADInfo;
import com.norvavel.music.fm.po.ADsInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.List;

import rotate3d.RotationHelper;

public class AdsBanner extends RelativeLayout {

	Context mContext;
	String pid;
	List<ADInfo> mList;
	int mInterval;
	int type;
	final static int TYPE_IMAGE = 1;
	final static int TYPE_TEXT = 2;

	/**
	 * Set once the bound service connects and null until then. If vote runs while it is still
	 * null, playFM is skipped and that dialog's result stays at its initial 1.
	 */
	FMService fmService = null;
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			fmService = ((FMService.FMBinder) service).getService();
		}
	};

	ImageView ivBanner;
	TextView tvBanner;
	ShowAdAsyncTask showTask;

	public AdsBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ads_panel, this);
		mContext = context;

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ADsPanel);
		// Index 0 is the first attribute of the ADsPanel styleable. With no id the constructor
		// returns early, so the views are never looked up, no fetch starts and no service is
		// bound.
		pid = typedArray.getString(0);

		if (TextUtils.isEmpty(pid)) {
			return;
		}

		ivBanner = (ImageView) findViewById(R.id.iv_banner);
		tvBanner = (TextView) findViewById(R.id.tv_banner);

		new ADsAsyncTask().execute();

		MainApplication.getMain().bindService(new Intent(MainApplication.getMain(), FMService.class), conn,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An AsyncTask instance can run only once, so a stopped rotation is resumed with a fresh
		// task. This covers a view that was detached and a fetch that finished before the view was
		// attached.
		if (showTask != null && showTask.isStop()) {
			showTask = new ShowAdAsyncTask();
			showTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// setStop ends the rotation loop, and cancel(true) interrupts its 30 second sleep so the
		// thread exits soon after.
		if (showTask != null) {
			showTask.setStop(true);
			showTask.cancel(true);
		}
		super.onDetachedFromWindow();
	}

	class ADsAsyncTask extends AsyncTask<String, String, ADsInfo> {
		boolean isBusying;

		@Override
		protected ADsInfo doInBackground(String... params) {
			isBusying = true;
			return new Interactive(mContext).getADsInfo(pid);
		}

		@Override
		protected void onPostExecute(ADsInfo result) {
			super.onPostExecute(result);
			// On a null result the fields keep their old values. At first mList is null, so the
			// show task that follows does nothing.
			if (result != null) {
				mInterval = result.getInterval();
				type = result.getType();
				mList = result.getList();
			}
			showTask = new ShowAdAsyncTask();
			// A null window token means the view is not attached yet. The task is only flagged as
			// stopped so that onAttachedToWindow starts it later.
			if (getWindowToken() == null) {
				showTask.setStop(true);
			} else {
				showTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			isBusying = false;
		}
	}

	class ShowAdAsyncTask extends AsyncTask<String, String, String> {
		boolean isBusying;
		int index = -1;
		volatile boolean isStop = false;

		public boolean isStop() {
			return isStop;
		}

		public void setStop(boolean isStop) {
			this.isStop = isStop;
		}

		@Override
		protected String doInBackground(String... params) {
			isBusying = true;
			// A single entry is published once with no loop. A null or empty list publishes
			// nothing.
			if (mList != null && mList.size() == 1) {
				index = 0;
				publishProgress();
			} else {
				while (!isStop && mList != null && mList.size() > 1) {
					// Index starts at -1, so the first pass shows entry 0. With 3 entries it runs
					// 0, 1, 2, 0 and so on, wrapping when it reaches the last entry.
					if (index >= 0 && index < mList.size() - 1) {
						index++;
					} else {
						index = 0;
					}
					publishProgress();
					// Both branches wait 30 seconds between entries. An interrupt is caught and
					// printed, and the loop then checks isStop again.
					if (mInterval > 0) {
						try {
							Thread.sleep(30000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Thread.sleep(30000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread and reads the index that the background loop set just before
			// publishing.
			if (type == TYPE_IMAGE) {
				final ADInfo adInfo = mList.get(index);
				if (adInfo != null) {
					// The image loads asynchronously. The views are switched only when a drawable
					// arrives, so a failed load leaves the previous ad on screen.
					new AsyncImageLoader().loadDrawable(
							adInfo.getCreative(),
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable != null) {
										tvBanner.setVisibility(View.GONE);
										ivBanner.setVisibility(View.VISIBLE);
										ivBanner.setImageDrawable(imageDrawable);
										ivBanner.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												String url = adInfo.getUrl();
												if (!TextUtils.isEmpty(url)) {
													if (url.startsWith("http://")) {
														try {
															openUrl(url);
														} catch (Exception e) {
															e.printStackTrace();
														}
													} else if (url.startsWith("vote://")) {
														int id = -1;
														try {
															id = Integer
																	.valueOf(url
																			.replace(
																					"vote://",
																					""));
														} catch (Exception e) {
														}
														// A final copy, so the login callback can use the
														// id.
														final int id1 = id;
														if (id != -1) {
															if (LoginBusiness
																	.isLogin()) {
																vote(id);
															} else {
																// The vote runs only if login reports result 1. Any
																// other result drops the request.
																new Login(
																		mContext,
																		new Login.LoginCallBack() {
																			@Override
																			public void loginCompleteDo(
																					int result) {
																				if (result == 1) {
																					vote(id1);
																				}
																			}
																		});
															}
														} else {
															Toast.makeText(
																	mContext,
																	"获取FM播放列表失败，无法播放此FM",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												}
											}
										});
									}
								}
							});
				}
			} else if (type == TYPE_TEXT) {
				// Text ads use the same click handling as image ads, but the text is shown
				// immediately with no loading step.
				final ADInfo adInfo = mList.get(index);
				if (adInfo != null) {
					ivBanner.setVisibility(View.GONE);
					tvBanner.setVisibility(View.VISIBLE);
					tvBanner.setText(adInfo.getText());
					tvBanner.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							String url = adInfo.getUrl();
							if (!TextUtils.isEmpty(url)) {
								if (url.startsWith("http://")) {
									try {
										openUrl(url);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (url.startsWith("vote://")) {
									int id = -1;
									try {
										id = Integer.valueOf(url.replace(
												"vote://", ""));
									} catch (Exception e) {
									}
									final int id1 = id;
									if (id != -1) {
										if (LoginBusiness.isLogin()) {
											vote(id);
										} else {
											new Login(mContext,
													new Login.LoginCallBack() {
														@Override
														public void loginCompleteDo(
																int result) {
															if (result == 1) {
																vote(id1);
															}
														}
													});
										}
									} else {
										Toast.makeText(mContext,
												"获取FM播放列表失败，无法播放此FM",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Wraps playFM in a TimeConsumingDialog. onExecute stores the service's result code, and
	 * onComplete maps -1, -2 and -3 to error toasts. On 1, the main screen's rlMain layout is
	 * rotated from 0 to -90 degrees.
	 */
	private void vote(final int id) {
		try {
			new TimeConsumingDialog(mContext,
					"正在获取FM信息并播放,请稍候",
					new TimeConsumingDialog.TimeConsumingCallBack() {
						// The default of 1 is what onComplete sees if onExecute never assigns a
						// result.
						int result = 1;

						@Override
						public void onTimeOut(Bundle parameters) {

						}

						@Override
						public void onExecute(Bundle parameters) {
							if (fmService != null) {
								result = fmService.playFM(id);
							}
						}

						@Override
						public void onComplete(Bundle parameters) {
							switch (result) {
							case -1:
								Toast.makeText(mContext,
										"获取FM播放列表失败，无法播放此FM",
										Toast.LENGTH_SHORT)
										.show();
								break;
							case -2:
								Toast.makeText(mContext,
										"获取当前播放歌曲失败，无法播放此FM",
										Toast.LENGTH_SHORT)
										.show();
								break;
							case -3:
								Toast.makeText(mContext,
										"获取歌曲地址失败，无法播放此FM",
										Toast.LENGTH_SHORT)
										.show();
								break;
							case 1:
								MainApplication app = (MainApplication) mContext.getApplicationContext();
								Main main = app.getMain();

								final RotationHelper helper = new RotationHelper(main, 9);

								MainApplication app1 = (MainApplication) mContext.getApplicationContext();
								helper.applyFirstRotation(app1.getMain().rlMain, 0, -90);
								break;
							default:
								break;
							}
						}
					}).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an ACTION_VIEW intent for the parsed link, using the view's own context.
	 */
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				uri);
		mContext.startActivity(intent);
	}
}
