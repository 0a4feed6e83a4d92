package com.norvavel.music.fm.util;

import android.content.Context;
import android.widget.GridView;

/**
 * 聊天表情的一页。
 */
public class ChatExpressionGridView extends GridView {

	public ChatExpressionGridView(Context context) {
		super(context);
	}
}
