/*
 * Fills an editable share text from the intent, then on send opens the phone's SMS screen
 * addressed to the typed number; only after that screen starts does ReportAsyncTask report to the
 * server in the background while the activity closes. Report failures are only printed.
 */
package com.dordavo.android.act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.R;

/**
 * Shares by SMS: the playing song ("musicPO", with "voteId" when it comes from a vote), or a prize
 * won ("lotteryId"). The message goes out through the phone's SMS screen; the server is told of
 * the share, of the vote share, and of the number the prize goes with.
 */
public class Share extends Activity {
	private EditText etPhone;
	private EditText etContent;
	private String voteId;
	/**
	 * 0 when the intent carries no prize; only a positive id is reported.
	 */
	private int lotteryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		etPhone = (EditText) findViewById(R.id.sh_et_phone);
		etContent = (EditText) findViewById(R.id.sh_et_content);

		MusicPO musicPO = (MusicPO) getIntent().getSerializableExtra("musicPO");
		voteId = getIntent().getStringExtra("voteId");
		lotteryId = getIntent().getIntExtra("lotteryId", 0);
		if (musicPO != null) {
			etContent.setText("我正在听 " + musicPO.getMusicName() + " - " + musicPO.getAuthorName() + "，一起来听吧");
		} else {
			// Used whenever no song is given, even if lotteryId is 0.
			etContent.setText("我在听歌时中了奖，一起来听歌抽奖吧");
		}

		findViewById(R.id.sh_btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(Share.this, "请输入好友手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
				sms.putExtra("sms_body", etContent.getText().toString());
				// With no app for smsto this throws; the user gets a toast and nothing is
				// reported.
				try {
					startActivity(sms);
				} catch (Exception e) {
					Toast.makeText(Share.this, "无法发送短信", Toast.LENGTH_SHORT).show();
					return;
				}
				// The number goes along so a prize, if any, is tied to the friend it was sent to.
				new ReportAsyncTask().execute(phone);
				finish();
			}
		});
		findViewById(R.id.sh_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class ReportAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... phone) {
			try {
				Interactive interactive = new Interactive(getApplicationContext());
				// Every send that reached the SMS screen is reported; the vote and prize reports
				// follow only when their extras were set.
				interactive.smsshare();
				if (!TextUtils.isEmpty(voteId)) {
					interactive.voteShare(voteId, 1, LoginBusiness.getTomId());
				}
				if (lotteryId > 0) {
					interactive.receiveLottery(lotteryId, phone[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
