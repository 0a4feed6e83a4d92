/*
 * Shows a dialog with one text field that either renames an existing folder or creates a new one,
 * depending on the type string given to the constructor. onCreate loads the layout, attaches a
 * watcher that passes the text through Utils.stringFilter, wires the two buttons and fills in the
 * given name. The confirm listener rejects empty or already-used names. It then writes through
 * DBUtils, raises sync flags in the SharedPreferences file named after the app, and broadcasts
 * NameFolderDataFlush before dismissing.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.util.Date;
import java.util.List;

public class RenameFolderAnthology extends AlertDialog {
	private Context context;
	private EditText edtSearch;
	private int screenWidth;
	private LinearLayout llPopFunction;
	private TextView exitBtn0;
	private TextView exitBtn1;
	private String folderName;
	private String folderId;
	// 1,修改歌单名称，其他,新建歌单
	private String type = "1";

	/**
	 * folderId is read only by the rename branch; folderName is shown in the text field once
	 * onCreate runs.
	 */
	public RenameFolderAnthology(Context context, String folderId,
			String folderName, String type) {
		super(context);
		this.context = context;
		this.folderId = folderId;
		this.folderName = folderName;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_myfolder_dialog);

		edtSearch = (EditText) findViewById(R.id.edt_search);
		// 输入框自动得到焦点
		edtSearch.setFocusable(true);
		edtSearch.requestFocus();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) (context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

		edtSearch.addTextChangedListener(new TextWatcher() {
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String str = edtSearch.getText().toString();
				// 过滤特殊字符
				String strNew = Utils.stringFilter(str);
				// The setText below calls this method again; on that second pass the text already
				// equals its filtered form, so no further setText happens and the loop ends.
				if (!str.equals(strNew)) {
					edtSearch.setText(strNew);
				}
				try {
					// Puts the cursor after the last character on every change, including after a
					// filtered replacement; the catch keeps a failed selection from closing the
					// dialog.
					edtSearch.setSelection(edtSearch.length());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		exitBtn0 = (TextView) findViewById(R.id.exitBtn0);
		exitBtn1 = (TextView) findViewById(R.id.exitBtn1);

		exitBtn0.setOnClickListener(okBtn);
		exitBtn1.setOnClickListener(cancelBtn);

		// Set after the watcher is attached, so the starting name is filtered too and the cursor
		// lands at its end.
		edtSearch.setText(folderName);
	}

	View.OnClickListener cancelBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	View.OnClickListener okBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trimmed, so a name made only of spaces counts as empty.
			String name = edtSearch.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				MyToast.makeText(context, "你还没有填写歌单名称哦", 2000).show();
			} else {
				//选集不能重名
				List<FolderInfo> fInfos = DBUtils.queryFolderByName(context, name);
				// A null result counts as no match; one or more folders returned by this name
				// block the save, and the dialog stays open.
				if (fInfos != null && fInfos.size() >= 1) {
					MyToast.makeText(context, "有重复选集,请重新命名!", 2000).show();
				} else {
					// equals is called on the literal, so a null type does not throw and takes the
					// create branch.
					if ("1".equals(type)) {
						DBUtils.updateFolderName(context, folderId, name);
						MyToast.makeText(context, "修改成功", 2000).show();
						
						//修改选集之后注册改变消息
						SharedPreferences perferences = context.getSharedPreferences(
								context.getString(R.string.app_name),
								Context.MODE_PRIVATE);
						// Whatever was stored before, both flags are true once the two blocks
						// below finish, and each commit writes synchronously.
						boolean changed = perferences.getBoolean(
								ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
						// 是否第一次修改收藏
						boolean isFist = perferences.getBoolean(
								ShareData.SP_DATA_SYNCHRONOUS_FRIST, false);
						if (!isFist) {
							SharedPreferences.Editor editor = perferences.edit();
							editor.putBoolean(
									ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
							editor.commit();
						}
						if (!changed) {
							SharedPreferences.Editor editor = perferences.edit();
							editor.putBoolean(
									ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, true);
							editor.putBoolean(
									ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
							editor.commit();
						}
						
						// The broadcast carries no extras, so the action string is the only signal
						// to listeners.
						Intent intent = new Intent("NameFolderDataFlush");
						context.sendBroadcast(intent);

						dismiss();
					} else {
						FolderInfo info = new FolderInfo();
						int maxCount = DBUtils.queryFolderCount(context);
						// Adding is allowed while the current count is at most 20. For example, a
						// count of 20 passes and a 21st folder is added, while a count of 21 shows
						// the limit message.
						if (maxCount <= 20) {
							info.setName(name);
							// New folders get a fixed default image address; the name is the only
							// value the user supplies.
							info.setImgUrl("http://image.example/userface/default.jpg");
							DBUtils.addFolder(context, info);
							MyToast.makeText(context, "添加成功", 2000).show();
							//收藏同步
							SharedPreferences perferences = context.getSharedPreferences(context.getString(R.string.app_name),
											Context.MODE_PRIVATE);
							boolean changed = perferences.getBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
							// 是否第一次修改收藏
							boolean isFist = perferences.getBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, false);
							if (!isFist) {
								SharedPreferences.Editor editor = perferences.edit();
								editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
								editor.commit();
							}
							if (!changed) {
								SharedPreferences.Editor editor = perferences.edit();
								editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, true);
								editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
								editor.commit();
							}
							
							//修改收藏之后注册改变消息
							SharedPreferences.Editor edit = perferences.edit();
							// Only the create branch stores the change time, as milliseconds since
							// the epoch.
							edit.putLong(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE_DATE, (new Date()).getTime());
							edit.commit();
							
							// Wrapped so that a statistics failure does not stop the broadcast and
							// dismiss that follow.
							try {
								Statistic.getInstance(context).event(
										"liushengji", "newFolderOk", "",
										"新建选集确定", LoginBusiness.getTomId());
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent("NameFolderDataFlush");
							context.sendBroadcast(intent);

							dismiss();
						} else {
							// The dialog stays open here, so the user can only cancel or try
							// again.
							MyToast.makeText(context, "选集超过限制", 2000).show();
						}
					}

				}
			}
		}
	};
}
