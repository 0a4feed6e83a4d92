/*
 * Builds and shows a folder-naming dialog directly from the constructor. When type is "1" it
 * renames the folder folderId, and for any other type it creates a new folder. The name field is
 * filtered through Utils.stringFilter on every change, and the confirm handler rejects empty or
 * already-used names before touching DBUtils. Both success paths set the sync flags in the
 * app-named preferences, broadcast "NameFolderDataFlush" and close the dialog; after any rejection
 * the dialog stays open. The LinearLayout superclass is only constructed; everything visible lives
 * in the dialog's window.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.util.Date;
import java.util.List;

public class ReNameFolderDialog extends LinearLayout {
	private Context context;
	private EditText edtSearch;
	private TextView exitBtn0;
	private TextView exitBtn1;
	private String folderId;
	private String folderName;
	private LinearLayout llPopFunction;
	private int screenWidth;
	private AlertDialog adbDialog;
	private String type = "1";

	public ReNameFolderDialog(Context context, String folderId, String folderName, String type) {
		super(context);
		this.context = context;
		this.folderId = folderId;
		this.folderName = folderName;
		this.type = type;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		adbDialog = builder.show();
		Window localWindow = adbDialog.getWindow();
		localWindow.clearFlags(131072);
		// The window's content is replaced with the custom layout after show(), so the builder
		// itself sets no view.
		localWindow.setContentView(R.layout.rename_myfolder_dialog);
		llPopFunction = (LinearLayout) localWindow.findViewById(R.id.ll_pop_function);
		screenWidth = MainApplication.getScreenWidth();
		// Panel width is two thirds of the screen, using integer division; for example, a
		// 1080-pixel screen gives 1080 * 2 / 3 = 720.
		int width = screenWidth * 2 / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		llPopFunction.setLayoutParams(params);
		edtSearch = (EditText) localWindow.findViewById(R.id.edt_search);
		edtSearch.addTextChangedListener(new TextWatcher() {
			// 记录添加字符的锚点
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// 获取编辑框的文本
				String tempStr = edtSearch.getText().toString();
				String limitStr = Utils.stringFilter(tempStr);
				if (!tempStr.equals(limitStr)) {
					// setText re-enters this watcher; the nested calls stop once stringFilter
					// returns its input unchanged.
					edtSearch.setText(limitStr);
				}

				// 光标置于末尾
				try {
					// The cursor is moved to the end after every change, including a filtered
					// replacement. Any failure here is printed rather than thrown.
					edtSearch.setSelection(edtSearch.length());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		exitBtn0 = (TextView) localWindow.findViewById(R.id.exitBtn0);
		exitBtn1 = (TextView) localWindow.findViewById(R.id.exitBtn1);
		exitBtn0.setOnClickListener(okBtn);
		exitBtn1.setOnClickListener(cancelBtn);
		// Set after the watcher is attached, so the initial name is filtered too and the cursor
		// starts at its end.
		edtSearch.setText(folderName);
	}

	View.OnClickListener cancelBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			adbDialog.cancel();
		}
	};

	View.OnClickListener okBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This trimmed local shadows the folderName field, which keeps the name passed to the
			// constructor.
			String folderName = edtSearch.getText().toString().trim();
			if (TextUtils.isEmpty(folderName)) {
				MyToast.makeText(context, "你还没有填写歌单名称哦", 2000).show();
				return;
			}

			List<FolderInfo> folders = DBUtils.queryFolderByName(context, folderName);
			// Any folder that already has this name blocks both renaming and creating, including
			// the folder being renamed; the dialog stays open for another try.
			if (folders != null && folders.size() >= 1) {
				MyToast.makeText(context, "有重复选集,请重新命名!", 2000).show();
			} else {
				if ("1".equals(type)) {
					DBUtils.updateFolderName(context, folderId, folderName);
					MyToast.makeText(context, "修改成功", 2000).show();
					SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
					// After the two blocks below, SP_DATA_SYNCHRONOUS_FRIST and
					// SP_DATA_SYNCHRONOUS_CHANAGE are both true, whatever they were before.
					boolean synchronousChanged = sp.getBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);

					boolean isFrist = sp.getBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, false);
					if (!isFrist) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
						editor.commit();
					}

					if (!synchronousChanged) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, true);
						editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
						editor.commit();
					}
					
					// Sent only after the database write and the flag updates, and just before the
					// dialog closes.
					Intent intent = new Intent("NameFolderDataFlush");
					context.sendBroadcast(intent);
					adbDialog.cancel();
				} else {
					FolderInfo info = new FolderInfo();
					int count = DBUtils.queryFolderCount(context);
					// Creation is allowed while the current count is at most 20. With 20 folders
					// it proceeds to a 21st; with 21 it shows the limit toast instead.
					if (count <= 20) {
						info.setName(folderName);
						info.setImgUrl("http://image.music.example//userface/78/09/1045978_2481.jpg");
						DBUtils.addFolder(context, info);
						MyToast.makeText(context, "添加成功", 2000).show();

						SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
						boolean synchronousChanged = sp.getBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);

						boolean isFrist = sp.getBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, false);
						if (!isFrist) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
							editor.commit();
						}

						if (!synchronousChanged) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, true);
							editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
							editor.commit();
						}

						SharedPreferences.Editor editor = sp.edit();
						// Only the create path records the change time, as milliseconds since the
						// epoch.
						editor.putLong(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE_DATE, new Date().getTime());
						editor.commit();
						// The statistics call is wrapped, so a failure there still lets the
						// broadcast and the close run.
						try {
							Statistic.getInstance(context).event("statuser", "newFolderOk", "", "新建选集确定", LoginBusiness.getTomId());
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						Intent intent = new Intent("NameFolderDataFlush");
						context.sendBroadcast(intent);
						adbDialog.cancel();
					} else {
						MyToast.makeText(context, "选集超过限制", 2000).show();
					}

				}
			}
		}
	};

}
