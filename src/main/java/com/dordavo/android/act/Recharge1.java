/*
 * Shows the signed-in user's name, balance and monthly purchase tips, and lets the user recharge
 * by SMS. init wires the views and starts a background dialog task that checks the stored client
 * key and logs in again with saved credentials if the check fails. That task then fetches the
 * account and charge settings, and on completion refreshes the display and sorts the settings into
 * carrier fields by their yys code. The recharge button reads the SIM's IMSI, saves it to the
 * login config and picks a carrier setting by IMSI prefix. A second background task then builds
 * orders, sends one SMS per order and refetches the account. The carrier fields are filled only
 * when the first task completes.
 */
package com.dordavo.android.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.more.RechageBusiness;
import com.dordavo.android.po.ChargeSetting;
import com.dordavo.android.po.UserAccount;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.ToolUnits;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.common.TimeConsumingDialog.TimeConsumingCallBack;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 充值平台
 */
public class Recharge1 extends Activity {
	/**
	 * Log tag used by sendRechargeMessage when it calls LogUtil.
	 */
	private static final String tag = "Recharge1";
	private TextView tvUserName; // 用户名
	private TextView tvBalance; // 帐户余额
	private TextView tvService; // 服务
	private Button btnRecharge; // 充值

	/**
	 * Filled on the background thread by init's task, then read on the UI thread in onComplete to
	 * set the three carrier fields; stays null if login or the fetch fails.
	 */
	private ArrayList<ChargeSetting> chargeSettings;
	private UserAccount userAccount;
	private TimeConsumingDialog tcdGetAccount;
	/**
	 * Set from the setting whose yys is "yd"; stays null until init's task completes, or if no
	 * such setting arrives.
	 */
	private ChargeSetting mobileChargeSetting; // 移动充值编码

	private ChargeSetting telecomChargeSetting; // 电信充值编码

	private ChargeSetting unicomChargeSetting; // 联通充值编码
	/**
	 * Chosen on the UI thread by the click handler and read in the recharge task's onExecute; if
	 * it is null, the recharge reports failure.
	 */
	private ChargeSetting chargeSetting; // 充值去向

	private RechageBusiness rechageBusiness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_recharge);
		init();
	}

	private View.OnClickListener rechargeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a SIM there is no IMSI to choose a carrier from, so the flow stops here.
			if (!ToolUnits.hasSIMCard(Recharge1.this)) {
				Toast.makeText(Recharge1.this, "请插入SIM卡。", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			String imsi = ToolUnits.getMobileIMSI(Recharge1.this);

			// Rejects the literal text "null" as well as an empty IMSI.
			if (TextUtils.isEmpty(imsi) || "null".equals(imsi)) {
				return;
			}

			// The IMSI is stored in the shared config and persisted before the carrier is checked,
			// so it is saved even when the recharge later fails.
			LoginBusiness.getConfigInfo().setImsi(imsi);

			LoginBusiness.saveUserInfo(Recharge1.this, LoginBusiness
					.getConfigInfo());

			// 充值去向
			try {
				// Example: an IMSI beginning "46002" selects the mobile setting, and one beginning
				// "46003" selects the telecom setting.
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
					// 移动
					chargeSetting = mobileChargeSetting;
				} else if (imsi.startsWith("46001")) {
					// 联通
					chargeSetting = unicomChargeSetting;
				} else if (imsi.startsWith("46003")) {
					// 电信
					chargeSetting = telecomChargeSetting;
				} else {
					Toast.makeText(Recharge1.this, "运营商错误，充值失败",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(Recharge1.this, "运营商错误，充值失败",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}

			TimeConsumingDialog tcd = new TimeConsumingDialog(Recharge1.this,
					"正在充值中，请稍候...", new TimeConsumingCallBack() {
						private boolean result = true;

						@Override
						public void onTimeOut(Bundle bundle) {
						}

						@Override
						public void onExecute(Bundle bundle) {
							try {
								// The amount is divided by count, and each of the count orders
								// uses the same code. For example, amount 30 and count 3 give
								// three orders of 30 / 3 = 10. A count of 0 skips the loop and
								// leaves result true.
								if (chargeSetting != null) {
									for (int i = 0; i < chargeSetting
											.getCount(); i++) {
										int orderResult = rechageBusiness
												.buildOrder(
														chargeSetting
																.getAmount()
																/ chargeSetting
																		.getCount(),
														chargeSetting.getCode());
										// Only a buildOrder result of 1 counts as success; the new
										// order number is then passed as the SMS code for the
										// setting's channel. Any other result, or a failed send,
										// ends onExecute at once, which also skips the account
										// refetch below.
										if (orderResult == 1) {
											boolean sendMessageResult = sendRechargeMessage(
													rechageBusiness
															.getOrderNum(),
													chargeSetting.getChannel());
											if (!sendMessageResult) {
												result = false;
												return;
											}
										} else {
											result = false;
											return;
										}

									}
								} else {
									result = false;
								}

								// 从服务器取回数据
								userAccount = rechageBusiness
										.getAccountInfo(LoginBusiness
												.getUserInfo().getUserId());

							} catch (Exception e) {
								result = false;
							}
						}

						@Override
						public void onComplete(Bundle bundle) {
							// A true result means only that the SMS messages were sent, not that
							// the charge went through.
							if (result) {
								Toast.makeText(
										Recharge1.this,
										"已发送充值短信，请稍候检查是否充值成功。",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										Recharge1.this,
										R.string.mr_recharge_failed,
										Toast.LENGTH_SHORT).show();
							}

							// Refreshes the display whether the recharge succeeded or failed,
							// using whatever userAccount now holds.
							updateUserAccountInfo();
						}
					});

			tcd.execute();
		}
	};

	/**
	 * 初始化
	 */
	public void init() {
		// Created first because both background tasks call it.
		rechageBusiness = new RechageBusiness(this);

		tvUserName = (TextView) findViewById(R.id.mr_tv_username);
		tvBalance = (TextView) findViewById(R.id.mr_tv_balance);
		tvService = (TextView) findViewById(R.id.mr_tv_service);

		btnRecharge = (Button) findViewById(R.id.mr_btn_recharge);
		btnRecharge.setOnClickListener(rechargeClick);

		// 获取充值帐户等信息
		tcdGetAccount = new TimeConsumingDialog(Recharge1.this, "正在获取账户信息",
				new TimeConsumingCallBack() {

					@Override
					public void onTimeOut(Bundle bundle) {
						Toast.makeText(Recharge1.this, "获取账户信息超时",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onExecute(Bundle bundle) {
						// 检测客户端的钥匙是否过期，并重新获取
						boolean result = (new Interactive(Recharge1.this))
								.validLogin(LoginBusiness.getClientKey());

						// When the key check fails, the code logs in again with the saved username
						// and password. The account and settings are fetched only if that login
						// succeeds, so both fields stay null otherwise.
						if (!result) {
							// 校验失败时重新登录，登录成功后获取帐户信息
							result = LoginBusiness.loginServer(Recharge1.this,
									LoginBusiness.getConfigInfo().getUserName(),
									LoginBusiness.getConfigInfo().getPassword());

							if (result) {
								userAccount = rechageBusiness
										.getAccountInfo(LoginBusiness
												.getUserInfo().getUserId());

								chargeSettings = rechageBusiness
										.getChargeSettings();
							}
						} else {
							userAccount = rechageBusiness
									.getAccountInfo(LoginBusiness.getUserInfo()
											.getUserId());

							chargeSettings = rechageBusiness
									.getChargeSettings();
						}
					}

					@Override
					public void onComplete(Bundle bundle) {

						// Runs on the UI thread after onExecute, so the fields set there are
						// visible here.
						updateUserAccountInfo();

						// 查找充值代码设置信息
						if (chargeSettings != null) {
							Iterator<ChargeSetting> it = chargeSettings
									.iterator();

							ChargeSetting cs = null;

							// Matches each setting by its yys code "dx", "yd" or "lt". A later
							// entry with the same code replaces an earlier one, and other codes
							// are ignored.
							while (it.hasNext()) {
								cs = it.next();
								if ("dx".equals(cs.getYys())) {
									telecomChargeSetting = cs;
								} else if ("yd".equals(cs.getYys())) {
									mobileChargeSetting = cs;
								} else if ("lt".equals(cs.getYys())) {
									unicomChargeSetting = cs;
								}
							}
						}
					}
				});

		// Starts the fetch. The recharge button depends on the carrier fields this fetch fills.
		tcdGetAccount.execute();
	}

	/**
	 * 更新用户账户信息
	 */
	private void updateUserAccountInfo() {
		// 显示名称、余额和月计费信息
		String userName = LoginBusiness.getUserInfo().getUserNickName();
		// Falls back to the login name when there is no nickname.
		if (TextUtils.isEmpty(userName)) {
			userName = LoginBusiness.getUserInfo().getUserName();
		}
		tvUserName.setText(userName);

		if (userAccount != null) {
			tvBalance
					.setText(new StringBuilder(String.valueOf(userAccount
							.getBalance())).append("元").toString());
			
			String tips;
			// Chooses one of four tips from the paid count, the total count and the level
			// thresholds. Example with level-1 count 10, free count 2 and level-2 count 30: paid 4
			// gives "buy 6 more to get 2 free". Paid 10 with total 11 gives "1 free song left".
			// Paid 10 with total 12 falls through, and since 10 < 30 it gives "buy 20 more for
			// free downloads". Paid 30 gives "monthly cap reached".
			if(userAccount.getPayedCount() < userAccount.getLeve1Count()){
				tips = "已成功购买"+ userAccount.getPayedCount() +"首，您再购买"+ Integer.toString(userAccount.getLeve1Count() - userAccount.getPayedCount())+"首就可以免费获得"+ userAccount.getLevelFreeCount() +"首歌曲";
			}else if(userAccount.getPayedCount() == userAccount.getLeve1Count() && userAccount.getToalCount() < (userAccount.getLeve1Count()+userAccount.getLevelFreeCount()) ){
				tips = "当月免费赠送歌曲还剩" + Integer.toString(userAccount.getLeve1Count()+userAccount.getLevelFreeCount() - userAccount.getToalCount())+"首";
			}else{
				if(userAccount.getPayedCount() < userAccount.getLevel2Count()){
					tips = "已成功购买"+ Integer.toString(userAccount.getPayedCount()) +"首，您再购买"+ Integer.toString(userAccount.getLevel2Count() - userAccount.getPayedCount())+"首就可以免费下载任意歌曲";
				}else{
					tips = "当月已达消费上限，您可免费下载任意歌曲";
				}
			}
			
			tvService.setText(tips);
		} else {
			// With no account data, shows a zero balance and zero purchases instead of leaving
			// stale text.
			tvBalance.setText("0元");
			tvService.setText("已成功购买0首");
		}
	}


	/**
	 * Passes the channel and code to ToolUnits.sendSmsMsg and returns its result. Any exception is
	 * logged and the method returns false, which makes the recharge task fail.
	 */
	private boolean sendRechargeMessage(String code, String channel) {
		boolean result = false;
		try {
			result = ToolUnits.sendSmsMsg(this, channel, code);
			LogUtil.Verbose(tag, new StringBuilder("sendRechargeMessage:")
					.append(
							new StringBuilder("channel:").append(channel)
									.append("code:").append(code).toString())
					.toString());
		} catch (Exception e) {
			LogUtil.Error(tag, "sendRechargeMessage:" + e.getMessage());
		}

		return result;
	}
}
