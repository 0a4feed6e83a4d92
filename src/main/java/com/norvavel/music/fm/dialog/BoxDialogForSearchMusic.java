/*
 * Shows a centred popup that lists Fm search results for a key. The constructor inflates the
 * layout, reads the screen size from the Activity and builds an inner PopupWindow, pop, around it;
 * initView then fills the header text and the list adapter, and show displays pop rather than this
 * PopupWindow itself. The expected order is construct, initView, optionally setOnDismissCallBack,
 * then show. The DismissCallBack hears true when pop is shown and false when the close button
 * hides it.
 */
package com.norvavel.music.fm.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.NewFmAdapter;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.AsyncImageLoader;

import java.util.List;

public class BoxDialogForSearchMusic extends PopupWindow {
	private List<Fm> fmList;
	private ListView lv;
	private NewFmAdapter adapter;

	static final String EVENT_1 = "text";
	static final String EVENT_2 = "fm";
	static final String EVENT_3 = "artist";

	protected final View anchor;
	private final Context context;
	private final LayoutInflater inflater;
	private final View root;
	private TextView searchKeyTextView;
	private RelativeLayout contentRelativeLayout;
	private PopupWindow pop;

	private int screenWidth;
	private int screenHeight;
	private DismissCallBack mDismissCallBack;

	public BoxDialogForSearchMusic(View anchor) {
		super(anchor);
		this.anchor = anchor;
		// The context is later cast to Activity, so the anchor must belong to an Activity window.
		this.context = anchor.getContext();
		inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.box_dialog_search_music, null);
		final Button closeBtn = (Button) root.findViewById(R.id.btn_close);

		searchKeyTextView = (TextView) root.findViewById(R.id.tv_search_key);
		contentRelativeLayout = (RelativeLayout) root
				.findViewById(R.id.rl_content);

		lv = (ListView) root.findViewById(R.id.lv);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
				if (mDismissCallBack != null) {
					mDismissCallBack.onDismiss(false);
				}
			}
		});
		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// The popup spans the full screen width and the screen height less
		// AsyncImageLoader.getPixels(context, 150); with a 1280-pixel screen and a 300-pixel
		// result it would be 980 high.
		pop = new PopupWindow(root, screenWidth, screenHeight
				- AsyncImageLoader.getPixels(context, 150));
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.update();
		pop.setInputMethodMode(INPUT_METHOD_NEEDED);
		pop.setTouchable(true);
		// Outside touches do not hide pop, so the close button is the only way to hide it here.
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);

	}

	public void initView(List<Fm> fmList, String key, boolean isPlayer) {

		searchKeyTextView.setText("有《" + key + "》的选集");
		this.fmList = fmList;
		// With a null list the header text still changes, but any adapter set by an earlier call
		// stays on the ListView.
		if (fmList != null) {
			adapter = new NewFmAdapter(context, fmList, "searchFm");
			adapter.isSearchMusic = true;
			adapter.isPlayer = isPlayer;
			lv.setAdapter(adapter);
		}
	}

	public void setOnDismissCallBack(DismissCallBack dismissCallBack) {
		mDismissCallBack = dismissCallBack;
	}

	public void show() {
		// root only provides the window token, and Gravity.CENTER with zero offsets centres pop on
		// screen; the callback then fires with true.
		pop.showAtLocation(root, Gravity.CENTER, 0, 0);
		if (mDismissCallBack != null) {
			mDismissCallBack.onDismiss(true);
		}
	}

	/**
	 * 弹窗显示(true)或关闭(false)时回调
	 * 
	 */
	public static interface DismissCallBack {
		public void onDismiss(boolean isShow);
	}
}
