/*
 * Turns regex matches in a string into inline images. Each matched text is looked up by reflection
 * as a field name of R.drawable, and the resource found is decoded to a bitmap and set as an
 * ImageSpan over the match. getExpressionString compiles the caller's pattern case-insensitively,
 * runs dealExpression from offset 0, and logs any exception instead of throwing it. It returns the
 * string with whatever spans were set before a failure.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.LogUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	public static void dealExpression(Context context,  
            SpannableString spannableString, Pattern patten, int start)  
            throws SecurityException, NoSuchFieldException,  
            NumberFormatException, IllegalArgumentException,  
            IllegalAccessException {

        Matcher matcher = patten.matcher(spannableString);  
        while (matcher.find()) {  
            String key = matcher.group();  
            // Each recursive call rescans from the beginning, so matches before start, which are
            // already handled, are skipped.
            if (matcher.start() < start) {  
                continue;  
            }  
            // A match that is not a drawable field name throws NoSuchFieldException, which ends
            // the whole pass.
            Field field = R.drawable.class.getDeclaredField(key);  
            int resId = Integer.parseInt(field.get(null).toString()); 
            if (resId != 0) {  
                Bitmap bitmap = BitmapFactory.decodeResource(  
                        context.getResources(),resId);  
                ImageSpan imageSpan = new ImageSpan(bitmap);  
                int end = matcher.start() + key.length();  
                spannableString.setSpan(imageSpan, matcher.start(), end,  
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
                // Each level spans one match and then recurses from its end before breaking. With
                // matches at 0–5 and 9–14, the first level spans 0–5 and recurses with start 5,
                // which skips the first match and spans 9–14. Recursion depth grows with the
                // number of matches.
                if (end < spannableString.length()) {  
                    dealExpression(context, spannableString,  patten, end);  
                }  
                break;  
            }  
        }  
    }
	/**
	 * 匹配替换
	 * @param context
	 * @param str
	 * @param spanText
	 * @return
	 */
	public static SpannableString getExpressionString(Context context,  
            String str,String spanText) {
		SpannableString spannableString = new SpannableString(str); 
		String zhengze = spanText;  
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
        	dealExpression(context, spannableString, sinaPatten, 0); 
		} catch (Exception e) {
			LogUtil.Verbose("dealExpression", e.getMessage());
		}  
        return spannableString;  
    }
}
