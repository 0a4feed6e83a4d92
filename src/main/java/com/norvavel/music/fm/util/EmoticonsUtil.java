package com.norvavel.music.fm.util;

import android.content.Context;

import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情: a message carries each emoticon as its sign; the chat shows it as an image, written as
 * an HTML img tag whose src is the image name.
 */
public class EmoticonsUtil {

	/**
	 * 解析表情列表 (R.array.emoticons, "sign,image" each)
	 */
	public static List<Emoticon> analysisEmoticons(Context context) {
		List<Emoticon> list = new ArrayList<Emoticon>();
		for (String item : context.getResources().getStringArray(R.array.emoticons)) {
			String[] parts = item.split(",");
			list.add(new Emoticon(parts[0], parts[1]));
		}
		return list;
	}

	/**
	 * 表情图片转为符号: "a<img src=\"smile.png\">" gives "a[微笑]".
	 */
	public static String emoticonsToSign(List<Emoticon> list, String html) {
		for (Emoticon emoticon : list) {
			html = html.replace("<img src=\"" + emoticon.getImageName() + "\">", emoticon.getSign());
		}
		return html;
	}

	/**
	 * 符号转为表情图片: "a[微笑]" gives "a<img src=\"smile.png\"/>".
	 */
	public static String SignToEmoticons(List<Emoticon> list, String text) {
		for (Emoticon emoticon : list) {
			text = text.replace(emoticon.getSign(), "<img src=\"" + emoticon.getImageName() + "\"/>");
		}
		return text;
	}
}
