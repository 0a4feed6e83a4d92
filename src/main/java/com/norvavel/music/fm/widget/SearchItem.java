/*
 * Builds one titled group of keyword labels for a search screen and wraps the keywords into as
 * many rows as fit the screen width. The constructor inflates the group layout, takes the title
 * and keyword array from a KeyWords object, and calls init. init measures each label and fills row
 * LinearLayouts inside the item container. Each label reports its text to the TextViewClick
 * callback given at construction. After the keywords are replaced with setmStringList, reLoad must
 * be called to rebuild the rows.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.KeyWords;

/**
 * 搜索框自定义控件
 */
public class SearchItem extends RelativeLayout {
	/**
	 * Usable width in pixels: the display width less 10. It is the limit that every row is checked
	 * against.
	 */
	private int screenWidth;// 屏幕宽度
	private int marginRight = 32;
	private int marginLeft = 32;
	private int marginTop = 30;
	/**
	 * Running width of the row being filled. It restarts at marginLeft plus marginRight (64) for
	 * each row, and the row wraps once this value reaches screenWidth.
	 */
	private int layoutMaxWidth;// 是LinearLayout的最大宽度
	private Context context;
	private LayoutInflater mLayoutInflater; // 布局显示
	private TextView titleTextView;
	private String title; // 标题模文本
	private String[] mStringList;
	private LinearLayout itemLinearLayout; // 文本linearlayout
	private String textViewString;
	private TextViewClick onTextViewClick;
	
	private int tagForSearchItem;    //为了区别list中的SearchKeyWords
	
	private boolean isHistory = false;  //是否历史搜索项

	public SearchItem(Context context, KeyWords itemText, TextViewClick textClick) {
		super(context);
		this.context = context;	
		mStringList = itemText.getKeyWords();
		onTextViewClick = textClick;
		mLayoutInflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout, so the findViewById calls below only
		// work after this line; init then needs both views and the title.
		mLayoutInflater.inflate(R.layout.search_group_item, this);
		
		itemLinearLayout = (LinearLayout) findViewById(R.id.ll_item);
		titleTextView = (TextView) findViewById(R.id.tv_search_title);
		title = itemText.getName();
		init();
	}

	/**
	 * 
	 * 文本点击事件
	 * 
	 */
	public interface TextViewClick {
		/**
		 * Receives the full text of the label that was tapped.
		 */
		public void onTextViewClick(String content);
	}

	/**
	 * 设置字段显示布局
	 */
	private TextView getTextView(String text) {
		// Creates one clickable label: blue, text size 22 in scaled units, with a 32 px gap on its
		// right.
		TextView textView = new TextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.blue_new));
		textView.setText(text);
		textView.setTextSize(22);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, marginRight, 0);
		textView.setLayoutParams(lp);
		textView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				TextView textView = (TextView) v;
				onTextViewClick.onTextViewClick(textView.getText().toString());
			}
		});
		// Turns the label black while pressed or moved and back to blue on release or cancel;
		// returning false lets the click listener still fire.
		textView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					textView.setTextColor(context.getResources().getColor(R.color.black));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					textView.setTextColor(context.getResources().getColor(R.color.blue_new));
					break;
				case MotionEvent.ACTION_DOWN:
					textView.setTextColor(context.getResources().getColor(R.color.black));
					break;
				default:
					textView.setTextColor(context.getResources().getColor(R.color.blue_new));
					break;
				}
				return false;
			}

		});
		return textView;
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		// Clears the old rows so that reLoad rebuilds without duplicates.
		itemLinearLayout.removeAllViews();
		titleTextView.setText(title);

		screenWidth = context.getResources().getDisplayMetrics().widthPixels - 10;

		// Each pass builds one row. The inner loop sets i to the last index it used, so the outer
		// i++ starts the next row at the first keyword not yet placed. Example with screenWidth
		// 1080 and widths 300, 400, 350: the first row takes 300 and 400 (running width 828), the
		// third word pushes it to 1178, so i becomes 1 and the next row starts at index 2.
		for (int i = 0; i < mStringList.length; i++) {
			layoutMaxWidth = marginRight + marginLeft;
			LinearLayout linearLayout = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, marginTop, 0, 0);
			linearLayout.setLayoutParams(lp);
			for (int j = 0; j < mStringList.length; j++) {

				// Past the end of the array: move i there so the outer loop stops.
				if (i + j >= mStringList.length) {
					i = i + j;
					break;
				}

				TextView textView = getTextView(mStringList[i + j]);

				textView.setSingleLine(true);
				// The width is measured with a Paint at the label's pixel text size, because the
				// view has not been laid out yet.
				Paint textViewPaint = new Paint();
				textViewPaint.setTextSize(textView.getTextSize());
				float textWidth = textViewPaint.measureText(textView.getText().toString());
				layoutMaxWidth += (int) textWidth;

				// 单个文本已超出屏幕宽度
				if ((int) textWidth + (marginRight + marginLeft) >= screenWidth) {
					// The keyword is too wide even alone. If other labels are already in the row,
					// it is left for the next row. As the row's first item, it is added
					// single-line with an end ellipsis and fills the row by itself.
					if (j != 0) {
						i = i + j - 1;
						layoutMaxWidth = marginRight + marginLeft;
					} else {
						textView.setSingleLine(true);
						textView.setEllipsize(TextUtils.TruncateAt.END);
						linearLayout.addView(textView);
						layoutMaxWidth += marginRight;
						i = i + j;
					}
					break;
				} else {
					// The running sum reached screenWidth, so the row ends and the next one starts
					// at this keyword.
					if (layoutMaxWidth >= screenWidth) {
						if ((i + j) != mStringList.length) {
							i = i + j - 1;
						}else {
							i = i + j;
						}
						
						layoutMaxWidth = marginRight + marginLeft;
						break;
					} else {
						// 显示在本行
						if (j + 1 == mStringList.length) {
							// Reached when j + 1 equals the array length, which only happens in a
							// row starting at index 0; i is set to the length so the outer loop
							// ends.
							i = mStringList.length;
							linearLayout.addView(textView);
							break;
						}

						// The right margin is counted only for labels that stay in the row.
						layoutMaxWidth += marginRight;
						linearLayout.addView(textView);
					}
				}
			}
			itemLinearLayout.addView(linearLayout);
		}
	}

	public int getTagForSearchItem() {
		return tagForSearchItem;
	}

	public String[] getmStringList() {
		return mStringList;
	}

	/**
	 * Rebuilds the rows from the current keyword array, for example after setmStringList.
	 */
	public void reLoad() {
		init();
		itemLinearLayout.refreshDrawableState();
	}
	
	/**
	 * 设置该searchItem是否显示历史记录
	 */
	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	/**
	 * The tag is only stored and returned here, letting callers tell SearchItems apart in a list.
	 */
	public void setTagForSearchItem(int tagForSearchItem) {
		this.tagForSearchItem = tagForSearchItem;
	}

	public void setmStringList(String[] mStringList) {
		this.mStringList = mStringList;
	}

	
}
