/*
 * Builds and immediately shows a song-request dialog that lets the user send a song with a short
 * message to a receiver, then reports the outcome through GiftCallBack as 1 for success or 0 for
 * failure. The constructor wires the dialog's controls. When no song or receiver is passed in, it
 * loads choices through TimeConsumingDialog: onExecute fills the lists and onComplete binds them
 * to spinners. The spinner listeners copy the chosen entries into selectedMusic and
 * selectedReceiver, which the send handler then reads. Receivers of user type 0 get an in-app
 * message over Interactive, and type 1 receivers get a text message through ToolUnits.
 */
package com.dordavo.android.views.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.home.HomeBusiness;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.FullMusicInfoList;
import com.dordavo.android.po.ComUserListItem;
import com.dordavo.android.po.EveryBodyListen;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.util.ToolUnits;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The layout gets no child views of its own here; every control lives in viewComment, which is
 * shown inside adbDialog.
 */
public class Gift extends LinearLayout {
    public LayoutInflater mInflater;

	/**
	 * 默认显示列表和选中
	 */
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Kept parallel to nameList, since both are filled in the same loop, so spinner position i
	 * names userList.get(i).
	 */
	private List<ComUserListItem> userList = new ArrayList<ComUserListItem>();
	
	/** 默认音乐加载 **/
	private ArrayList<MusicPO> musicList = new ArrayList<MusicPO>();
	/**
	 * Parallel to musicList after the name filter in the loading task, so spinner positions index
	 * both lists alike.
	 */
	private List<String> musicNameList = new ArrayList<String>();
	/**
	 * The constructor overwrites this with its music argument, so it stays null until the music
	 * spinner reports a selection when no song was passed.
	 */
	private MusicPO selectedMusic = new MusicPO();

	private String tag = "gift";

	private Context context;

	/**
	 * Shown as soon as the constructor runs; the send, cancel and empty-friends paths close it
	 * with cancel or dismiss.
	 */
	private AlertDialog adbDialog;

	/**
	 * 分享上下文
	 */
	private View viewComment;
	/**
	 * 分享按钮
	 */
	private Button btnSend;
	/**
	 * 取消按钮
	 */
	private Button btnCancel;
	/**
	 * 评论音乐列表
	 */
	private Spinner spMusics;
	/**
	 * 音乐下拉列表布局
	 */
	private LinearLayout llMusics;
	/**
	 * 分享文本
	 */
	private EditText etContent;

	/**
	 * 短信
	 */
	/**
	 * 接收者布局
	 */
	private LinearLayout llReceiver;
	private RelativeLayout rlReceiver;
	/**
	 * 接收人下拉列表
	 */
	private Spinner spReceiver;

	/**
	 * 短信接收者的手机号码
	 */
	private EditText etReceiverPhone;

	/**
	 * 短信接收者电话提示
	 */
	private TextView tvReceiverPhone;

	/**
	 * 评论音乐的Item选中事件
	 */
	private AdapterView.OnItemSelectedListener spMusicsOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (musicList != null) {
				// arg2 is the spinner position, which lines up with musicList because the adapter
				// was built from the parallel musicNameList.
				selectedMusic = musicList.get(arg2);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * 评论被接收者的Item选中事件
	 */
	private AdapterView.OnItemSelectedListener spReceiverOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (userList != null) {
				// Position lookup relies on userList and nameList having the same order.
				selectedReceiver = userList.get(arg2);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	/**
	 * 点播用户
	 */
	private ComUserListItem selectedReceiver;
	
	/**
	 * 发送按钮点击事件
	 */
	private OnClickListener sendClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
			if (selectedReceiver == null) {
				Toast.makeText(context, R.string.pr_info_no_receiver,Toast.LENGTH_SHORT).show();
			} else {
				// A type 1 receiver still carrying the default name takes its number from the
				// phone field.
				if (selectedReceiver.getUserType() == 1 && selectedReceiver.getUserName().equals(context.getString(R.string.pr_gift_receiver_name_default))) {
					selectedReceiver.setPhoneNumber(String.valueOf(etReceiverPhone.getText()));
				}
				
				
				// A number that is empty, or still equal to the default hint text, counts as
				// missing.
				if (selectedReceiver.getUserType() == 1 && (TextUtils.isEmpty(selectedReceiver.getPhoneNumber()) || selectedReceiver.getPhoneNumber().equals(context.getString(R.string.pr_gift_receiver_phone_default)))) {
					Toast.makeText(context, R.string.pr_info_gift_empty_phone_number,Toast.LENGTH_SHORT).show();
				} else {
					
					// Accepts an area code of 3 to 4 digits between slashes followed by 3 to 8
					// digits, or 13 or 18 plus nine digits with an optional leading 0; for example
					// 13812345678 passes, while 12345 fails.
					if (selectedReceiver.getUserType() == 1 && !Pattern.matches("(^/([0-9]{3,4}/)[0-9]{3,8}$)|(^0{0,1}13[0-9]{9}$)|(^0{0,1}18[0-9]{9}$)", selectedReceiver.getPhoneNumber())) {
						Toast.makeText(context, R.string.pr_info_gift_phone_number_invalid,Toast.LENGTH_SHORT).show();
					} else {
						/**
						 * 短信内容
						 */
						String strContext = String.valueOf(etContent.getText()).trim();
						// String.valueOf never yields null, and trim makes whitespace-only content
						// count as empty.
						if (strContext != null && !strContext.equals("")) {
							/**
							 * 关闭输入法
							 */
							try {
								// The keyboard is hidden before sending; a failure here is only
								// printed and does not stop the send.
								InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							/**
							 * 发送短信
							 */
							try {

								final String userName;
								/** 获取用户信息 **/
								String sendUserNickName = LoginBusiness.getUserInfo().getUserNickName();
								// The sender name falls back from nickname to user name to the
								// numeric user id.
								if (TextUtils.isEmpty(sendUserNickName)) {
									sendUserNickName = LoginBusiness.getUserInfo().getUserName();
								}
								if (TextUtils.isEmpty(sendUserNickName)) {
									sendUserNickName = String.valueOf(LoginBusiness.getUserInfo().getUserId());
								}
								String musicName = selectedMusic.getMusicName();
								// For example, a song name and an author name become "name -
								// author"; with no author the name is used alone.
								if (!TextUtils.isEmpty(selectedMusic.getAuthorName())) {
									musicName +=(" - " + selectedMusic.getAuthorName());
								} 
								
								// For friends, the song becomes an anchor whose href is the music
								// id, so the message carries a link to the track.
								if(selectedReceiver.getUserType() == 0){
									userName = "<a href=\"" + selectedMusic.getMusicId() + "\">" + musicName + "</a>";
									// The format string receives the sender, then the song, then
									// the typed text, in that order.
									final String message = String.format( context.getString(R.string.send_msg_hint_value), sendUserNickName,userName, strContext);
									new TimeConsumingDialog(context, "正在点播...请稍候", new TimeConsumingDialog.TimeConsumingCallBack() {
										String result;
										@Override
										public void onTimeOut(Bundle param) {
										}

										@Override
										public void onExecute(Bundle param) {
											// If the stored client key is not valid, the code logs
											// in again with the saved credentials before sending;
											// if that login fails, result stays null and
											// onComplete reports 0.
											boolean b = new Interactive(context).validLogin(LoginBusiness.getClientKey());
											if(b){
												// 已登录
												result = new Interactive(context).sendMsg(selectedReceiver.getUserId(), message, LoginBusiness.getClientKey());
											} else {
												// 未登录
												if (LoginBusiness.loginServer(context, LoginBusiness.getConfigInfo().getUserName(), LoginBusiness.getConfigInfo().getPassword())) {
													result = new Interactive(context).sendMsg(selectedReceiver.getUserId(), message, LoginBusiness.getClientKey());
												}
											}
										}

										@Override
										public void onComplete(Bundle param) {
											
											// Only the exact reply "ok" counts as success. The
											// dialog is closed only when a callback exists.
											if ("ok".equals(result)) {
												if (giftCallBack != null) {
													adbDialog.cancel();
													giftCallBack.gift(1);
												}
											} else {
												if (giftCallBack != null) {
													adbDialog.cancel();
													giftCallBack.gift(0);
													return;
												}
												
											}
										}
									}).execute();
								} else if(selectedReceiver.getUserType() == 1){
									userName = musicName;
									final String message = String.format( context.getString(R.string.send_msg_hint_value), sendUserNickName,userName, strContext);
									// The text-message path reports success right after handing
									// off the message, without waiting for any delivery result.
									ToolUnits.sendSmsMsg(context, selectedReceiver.getPhoneNumber(),message);
									if (giftCallBack != null) {
										giftCallBack.gift(1);
										adbDialog.cancel();
									}
								}
							} catch (Exception ex) {
								try {
									InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
								} catch (Exception exp) {
									exp.printStackTrace();
								}
								adbDialog.cancel();
								if (giftCallBack != null) {
									giftCallBack.gift(0);
								}
							}

						} else
							Toast.makeText(context,	R.string.pr_info_gift_content_empty,Toast.LENGTH_SHORT).show();
					}
				}	
			}
		}
	};

	/**
	 * 取消按钮点击事件
	 */
	private OnClickListener cancelClick = new OnClickListener() {
		public void onClick(View arg0) {
			/**
			 * 关闭输入法
			 */
			try {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Both cancel and dismiss are called, so any cancel handling runs before the window is
			// removed.
			adbDialog.cancel();
			adbDialog.dismiss();
		}
	};
	

	/**
	 * 手机号码提示信息文本框触控
	 */
	private OnTouchListener receiverOnTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
//			只有短信发送选中时手机号码提示文本框才起作用,这时候点击提示文本框时将提示文本设置为空
			try {
				// Clears the default hint on the first touch so the user can type a number;
				// returning false lets the EditText still take focus and place the cursor.
				if (!TextUtils.isEmpty(etReceiverPhone.getText().toString())) {
					if (etReceiverPhone	.getText().toString().equals(context.getString(R.string.pr_gift_receiver_phone_default))) {
						etReceiverPhone.setText("");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}
	};
	
	/**
	 * May be null; each report is guarded, and on the friend path the dialog then stays open after
	 * sending.
	 */
	private final GiftCallBack giftCallBack;

	/**
	 * 构造函数
	 */
 	public Gift(Context context, final ComUserListItem userItem, MusicPO music, final GiftCallBack giftCallBack) {
		super(context);
		this.context = context;
		this.giftCallBack = giftCallBack;
		mInflater = LayoutInflater.from(context);

		/**
		 * 评论分享初始化
		 */
		viewComment = mInflater.inflate(R.layout.pr_gift, null);
		
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("点播");
		adb.setView(viewComment);
		adb.setCancelable(true);
		// The dialog appears before any list loads, so the spinners are empty until their tasks
		// complete.
		adbDialog = adb.show();
		
		/**
		 * 控件初始化
		 */
		btnSend = (Button) viewComment.findViewById(R.id.pr_btn_send);
		btnCancel = (Button) viewComment.findViewById(R.id.pr_btn_cancel);
		spMusics = (Spinner) viewComment.findViewById(R.id.pr_sp_musics);
		llMusics = (LinearLayout) viewComment.findViewById(R.id.pr_ll_musics);
		etContent = (EditText) viewComment.findViewById(R.id.pr_et_msg);
		etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {

				// Only Enter key events hide the keyboard and are consumed. Editor actions that
				// arrive with a null event return false and get default handling.
				if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					try {
						// Casting the context to Activity throws if it is not one; the exception
						// is caught and printed, and true is still returned.
						InputMethodManager in = (InputMethodManager) ((Activity) Gift.this.context).getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return true;
				}
				return false;
			}
		});
		/**
		 * 短信初始化
		 */
		llReceiver = (LinearLayout) viewComment.findViewById(R.id.pr_ll_receiver);
		rlReceiver = (RelativeLayout) viewComment.findViewById(R.id.pr_rl_receiver);
		// The phone-entry row starts hidden.
		rlReceiver.setVisibility(View.GONE);
		spReceiver = (Spinner) viewComment.findViewById(R.id.pr_sp_receiver);
		etReceiverPhone = (EditText) viewComment.findViewById(R.id.pr_et_receiver_phone);
		tvReceiverPhone = (TextView) viewComment.findViewById(R.id.pr_tv_receiver_phone);
		
		etReceiverPhone.setOnTouchListener(receiverOnTouch);
		
		btnSend.setOnClickListener(sendClick);
		btnCancel.setOnClickListener(cancelClick);
		
		// A null song triggers loading the song list; otherwise the song selector is hidden and
		// the given song is used.
		selectedMusic = music;
		if(selectedMusic == null){
			new TimeConsumingDialog(context, "获取歌曲列表", new TimeConsumingDialog.TimeConsumingCallBack() {
				@Override
				public void onTimeOut(Bundle param) {
				}

				@Override
				public void onExecute(Bundle param) {
					/** 获取音乐列表 **/
					Map<String, MusicPO> mapList = FullMusicInfoList.getMyAllMusicInfoList();
					Iterator<MusicPO> iter = mapList.values().iterator();
					while (iter.hasNext()) {
						MusicPO musicPO = iter.next();
						// Only entries whose music source is 0 are offered.
						if ((musicPO.getMusicSource() == 0)) {
							musicList.add(musicPO);
						}
					}
					// With no qualifying local songs, the day's recommended list from HomeBusiness
					// is converted and used instead.
					if ((musicList == null) || (musicList.size() == 0)) {
						musicList = EveryBodyTwoMusic(new HomeBusiness(Gift.this.context).getDayCommandList());
					}
					// Songs with empty names are dropped from both lists together so that spinner
					// positions keep matching musicList.
					ArrayList<MusicPO> namedMusicList = new ArrayList<MusicPO>();
					for (MusicPO music : musicList) {
						if (!TextUtils.isEmpty(music.getMusicName())) {
							musicNameList.add(music.getMusicName());
							namedMusicList.add(music);
						}
					}
					musicList = namedMusicList;
				}

				@Override
				public void onComplete(Bundle param) {
					
					ArrayAdapter<String> adapterMusic = new ArrayAdapter<String>(Gift.this.context, R.layout.spinner_item, musicNameList);
					adapterMusic.setDropDownViewResource(R.layout.spinner_check_item);
					spMusics.setAdapter(adapterMusic);
					spMusics.setOnItemSelectedListener(spMusicsOnItemSelectedListener);
				}
			}).execute();
		}else{
			llMusics.setVisibility(View.GONE);
		}
		

		/**
		 * 初始化接收者
		 */
		if (userItem == null) {
			try {
				new TimeConsumingDialog(context, "正在获取好友列表", new TimeConsumingDialog.TimeConsumingCallBack() {
					boolean isUserListEmpty = false;
					@Override
					public void onTimeOut(Bundle param) {
					}
					@Override
					public void onExecute(Bundle param) {
						boolean b = new Interactive(Gift.this.context).validLogin(LoginBusiness.getClientKey());
						if (b) {
							try {
								userList = getFriendsList();
							} catch (Exception Ex) {
							}
							/**
							 * 将用户列表加入到适配器
							 */
							String name;
							// An empty or null friend list sets isUserListEmpty, which makes
							// onComplete show a toast and close the dialog.
							if (userList != null && userList.size() != 0) {
								for (ComUserListItem item : userList) {
									name = item.getNickName();
									// Falls back to the user name when the nickname is empty or is
									// the literal text "null".
									if (TextUtils.isEmpty(name) || "null".equals(name)) {
										name = item.getUserName();
									}
									nameList.add(name);
								}
							}
							else{
								isUserListEmpty = true;
							}
						} else {
							// 未登录
							if (LoginBusiness.loginServer(Gift.this.context, LoginBusiness.getConfigInfo().getUserName(), LoginBusiness.getConfigInfo().getPassword())) {
								try {
									userList = getFriendsList();
								} catch (Exception Ex) {
								}
								/**
								 * 将用户列表加入到适配器
								 */
								String name;
								if (userList != null && userList.size() != 0) {
									for (ComUserListItem item : userList) {
										name = item.getNickName();
										if (TextUtils.isEmpty(name) || "null".equals(name)) {
											name = item.getUserName();
										}
										nameList.add(name);
									}
								}
								else{
									isUserListEmpty = true;
								}
							}
						}

					}

					@Override
					public void onComplete(Bundle param) {
						if(isUserListEmpty){
							Toast.makeText(Gift.this.context, "目前没有好友，请通过歌友圈加为好友之后在进行点歌。", Toast.LENGTH_SHORT).show();
							try {
								InputMethodManager imm = (InputMethodManager) Gift.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							adbDialog.dismiss();
						}
						else{
							/**
							 * 填充下拉列表
							 */
							ArrayAdapter<String> adapterReceiver = new ArrayAdapter<String>(Gift.this.context, R.layout.spinner_item, nameList);
							adapterReceiver.setDropDownViewResource(R.layout.spinner_check_item);
							spReceiver.setAdapter(adapterReceiver);
							spReceiver.setOnItemSelectedListener(spReceiverOnItemSelectedListener);
						}
					}
				}).execute();
			} catch (Exception ex) {
			}
		} else {
			// A receiver passed in is used directly, and the receiver section is hidden.
			selectedReceiver = userItem;
			llReceiver.setVisibility(View.GONE);
		}
	}

	/*
	 * 推荐歌曲List，转换成我的歌曲的数据库类型，并添加到list中
	 */
	private ArrayList<MusicPO> EveryBodyTwoMusic( List<EveryBodyListen> dayCommandList) {
		// Each recommended item becomes a MusicPO with its track id, track name and artist list,
		// plus an empty icon path; null or empty input yields an empty list.
		ArrayList<MusicPO> pSong = new ArrayList<MusicPO>();
		if (dayCommandList != null && dayCommandList.size() > 0) {
			for (int i = 0; i < dayCommandList.size(); i++) {
				MusicPO musicPO = new MusicPO();
				musicPO.setMusicId(dayCommandList.get(i).getTrackID());
				musicPO.setMusicName(dayCommandList.get(i).getTrackName());
				musicPO.setAuthorName(dayCommandList.get(i).getArtistNameList());
				musicPO.setIconPath("");// 设置专辑图片
				pSong.add(musicPO);
			}
			return pSong;
		}
		return pSong;
	}

	/**
	 * 获取好友关系列表
	 */
	private List<ComUserListItem> getFriendsList() {

		/** 返回对象 **/
		List<ComUserListItem> list = new ArrayList<ComUserListItem>();
		try {
			/** 获取好友关系列表 **/
			Page<ComUserListItem> pageFriends = new Interactive(context).queryMyFriendList(LoginBusiness.getClientKey(), 1, 50);
			for (ComUserListItem fItem : pageFriends.getList()) {
				// Each friend is copied with user type 0 and an empty phone number, so the send
				// handler treats them as in-app receivers.
				ComUserListItem culi = new ComUserListItem(fItem.getUserId(), fItem.getUserName(), fItem.getNickName(), fItem.getPhotoPath(), 0, "");
				list.add(culi);
			}
			return list;
		} catch (Exception ex) {
			// On any failure, the entries collected so far are returned, possibly none, which
			// leads to the empty-friends path.
			return list;
		}
	}
	/**
	 * Receives 1 when the send succeeded and 0 when it failed.
	 */
	public interface GiftCallBack{
		void gift(int result);
	}
}
