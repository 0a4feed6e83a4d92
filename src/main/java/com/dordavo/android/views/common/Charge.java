/*
 * Drives the pay-per-download flow: it makes sure the user is logged in, reads the account,
 * explains the cost, bills the download and then reports success through ChargeCallback.
 * downloadMusic is the entry point. A local login check leads either to the Login screen, whose
 * success calls downloadMusic again, or to a server session check with one silent re-login using
 * the stored credentials. showChargeDialog then loads the account and either bills at once or asks
 * for confirmation first. Each network step runs inside a TimeConsumingDialog whose onExecute
 * stores a result in a field that its onComplete reads, so the code relies on onComplete running
 * after onExecute.
 */
package com.dordavo.android.views.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dordavo.android.act.Recharge1;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.more.RechageBusiness;
import com.dordavo.android.po.UserAccount;
import com.norvavel.music.fm.util.LogUtil;

public class Charge {
	private static final String tag = "Charge";
	private Context context;
	private UserAccount userAccount;
	private RechageBusiness rechageBusiness;
	private ChargeCallback callback;

	/**
	 * 音乐支付接口回调
	 */
	public interface ChargeCallback {
		/**
		 * Called only after billingExec returns 1, or on confirmation when the account state is 1.
		 */
		public void onChargeSuccessful();
	}

	public Charge(Context context, Charge.ChargeCallback callback) {
		this.context = context;
		this.callback = callback;
		rechageBusiness = new RechageBusiness(context);
	}

	/**
	 * 下载
	 */
	public void downloadMusic() {
		try {
			// A local login state is not enough; the server session is checked again below.
			if (LoginBusiness.isLogin()) {
				new TimeConsumingDialog(context, "验证登录状态",
						new TimeConsumingDialog.TimeConsumingCallBack() {

							boolean result = false;

							@Override
							public void onTimeOut(Bundle data) {

							}

							@Override
							public void onExecute(Bundle data) {
								result = rechageBusiness.isLogin();
							}

							@Override
							public void onComplete(Bundle data) {
								if (result) {
									// 已经登录
									showChargeDialog();
								} else {
									// If the stored credentials fail or throw, the flow stops here
									// and shows no message.
									boolean isLogin = false;
									try {
										isLogin = LoginBusiness.loginServer(
												context, LoginBusiness
														.getConfigInfo()
														.getUserName(),
												LoginBusiness.getConfigInfo()
														.getPassword());
									} catch (Exception e) {
									}
									if (isLogin) {
										showChargeDialog();
									}
								}
							}
						}).execute();
			} else {
				new Login(context, loginComplete);
			}
		} catch (Exception e) {
			LogUtil.Error(tag, "download:" + e.getMessage());
		}
	}

	private Login.LoginCallBack loginComplete = new Login.LoginCallBack() {
		@Override
		public void loginCompleteDo(int result) {
			// Only result 1 restarts the download; any other result ends the flow.
			if (result == 1) {
				downloadMusic();
			}
		}
	};

	private void showChargeDialog() {
		// Any exception thrown while building or starting the account dialog is discarded and not
		// logged.
		try {
			new TimeConsumingDialog(context, "获取用户账户",
					new TimeConsumingDialog.TimeConsumingCallBack() {

						@Override
						public void onTimeOut(Bundle data) {

						}

						@Override
						public void onExecute(Bundle data) {
							// The account is fetched for the user who is logged in now; a null
							// account is handled the same way as an empty balance.
							userAccount = new RechageBusiness(context)
									.getAccountInfo(LoginBusiness.getUserInfo()
											.getUserId());
						}

						@Override
						public void onComplete(Bundle data) {
							if (userAccount == null) {
								showNoAmountDialog();
							} else {
								// State 1 bills at once without asking. A billingExec result of 1
								// reports success, 2 shows the balance prompt, and any other value
								// ends the flow silently.
								if (userAccount.getState() == 1) {
									new TimeConsumingDialog(context,
											"正在加入下载列表...请稍候",
											new TimeConsumingDialog.TimeConsumingCallBack() {

												int result = 0;

												@Override
												public void onTimeOut(
														Bundle data) {

												}

												@Override
												public void onExecute(
														Bundle data) {
													result = rechageBusiness
															.billingExec();
												}

												@Override
												public void onComplete(
														Bundle data) {
													if (result == 1) {
														if (callback != null) {
															callback.onChargeSuccessful();
														}
													} else if (result == 2) {
														showNoAmountDialog();
													}
												}
											}).execute();
								} else {
									String msg = "";
									// The tiers are tested in this order: below the first purchase
									// level, exactly at it with free songs left, at or above the
									// second level, and otherwise between the two levels. For
									// example, with a first level of 10, 3 free songs and 7
									// purchases, the message says 3 more purchases earn 3 free
									// songs; at 10 purchases and 11 downloads, it says 10 + 3 - 11
									// = 2 free songs remain.
									if (userAccount.getPayedCount() < userAccount
											.getLeve1Count()) {
										msg = "下载将从您的个人帐户中扣取2至3元,"
												+ "您已成功购买"
												+ userAccount.getPayedCount()
												+ "首，您再购买"
												+ Integer
														.toString(userAccount
																.getLeve1Count()
																- userAccount
																		.getPayedCount())
												+ "首就可以免费获得"
												+ userAccount
														.getLevelFreeCount()
												+ "首歌曲";
									} else if (userAccount.getPayedCount() == userAccount
											.getLeve1Count()
											&& userAccount.getToalCount() < userAccount
													.getLeve1Count()
													+ userAccount
															.getLevelFreeCount()) {
										msg = "当月免费赠送歌曲还剩"
												+ Integer
														.toString(userAccount
																.getLeve1Count()
																+ userAccount
																		.getLevelFreeCount()
																- userAccount
																		.getToalCount())
												+ "首";
									} else if (userAccount.getPayedCount() >= userAccount
											.getLevel2Count()) {
										// At or above the second level the download is billed
										// right away, and the return skips the confirmation dialog
										// below.
										new TimeConsumingDialog(context,
												"正在加入下载列表...请稍候",
												new TimeConsumingDialog.TimeConsumingCallBack() {
													int result = 0;

													@Override
													public void onTimeOut(
															Bundle data) {

													}

													@Override
													public void onExecute(
															Bundle data) {
														result = rechageBusiness
																.billingExec();
													}

													@Override
													public void onComplete(
															Bundle data) {
														if (result == 1) {
															if (callback != null) {
																callback.onChargeSuccessful();
															}
														} else if (result == 2) {
															showNoAmountDialog();
														}
													}
												}).execute();
										return;
									} else {
										// Between the two levels the message counts the purchases
										// left to reach the second level; a level of 20 with 12
										// purchases gives 8.
										msg = "下载将从您的个人帐户中扣取2至3元,"
												+ "您已成功购买"
												+ Integer.toString(userAccount
														.getPayedCount())
												+ "首，您再购买"
												+ Integer
														.toString(userAccount
																.getLevel2Count()
																- userAccount
																		.getPayedCount())
												+ "首就可以免费下载任意歌曲";
									}

									// The positive button goes on to billing; the negative button
									// and a back press only close the dialog.
									AlertDialog.Builder adb = new AlertDialog.Builder(
											context);
									adb.setTitle("帐户提示");
									adb.setCancelable(true);
									adb.setMessage(msg);
									adb.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													if (userAccount.getState() == 1) {
														if (callback != null) {
															callback.onChargeSuccessful();
														}
													} else {
														new TimeConsumingDialog(
																context,
																"正在扣费...请稍候",
																new TimeConsumingDialog.TimeConsumingCallBack() {
																	int result = 0;

																	@Override
																	public void onTimeOut(
																			Bundle data) {

																	}

																	@Override
																	public void onExecute(
																			Bundle data) {
																		// Handled the same way as immediate billing: 1
																		// reports success and 2 shows the balance prompt.
																		result = rechageBusiness
																				.billingExec();
																	}

																	@Override
																	public void onComplete(
																			Bundle data) {
																		if (result == 1) {
																			if (callback != null) {
																				callback.onChargeSuccessful();
																			}
																		} else if (result == 2) {
																			showNoAmountDialog();
																		}
																	}
																}).execute();
													}
												}
											});
									adb.setNegativeButton("取消", null);
									adb.show();
								}
							}
						}
					}).execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Tells the user the balance is too low; its only button opens the Recharge1 activity through
	 * the stored context.
	 */
	private void showNoAmountDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("帐户提示");
		adb.setCancelable(true);
		adb.setMessage("您的余额不足，请到个人帐户页面进行充值！");
		adb.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setClass(context, Recharge1.class);
				context.startActivity(intent);
			}
		});
		adb.show();
	}
}
