package com.norvavel.music.fm.util;

import com.norvavel.music.fm.po.ChatExpressionInfo;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 * 
 */
public class StringUtils {

	/***
	 * 把表情符号转换为具体的表情图片
	 * @param list 表情符号集合
	 * @param txt  转换的对象字符串
	 * @return     转换后的字符串，其中含有img内嵌标签
	 */
	public static String chatExpressionToSign(List<ChatExpressionInfo> list,String txt){
		StringBuffer sb = new StringBuffer();
		// Each bracketed token "[...]" is looked up as an expression; all other text is kept as is.
		Pattern p = Pattern.compile("\\[[^\\[\\]]*\\]");
		Matcher m = p.matcher(txt);
		int last = 0;
		while (m.find()) {
			sb.append(txt, last, m.start());
			String str = m.group();
			boolean isE=false;
			String fileName = "";
			for(ChatExpressionInfo exp:list){
				if(exp.getText().equals(str)){
					isE=true;
					fileName = exp.getSmallImg();
					break;
				}
			}
			if(isE){
				sb.append("<img src=\""+fileName+"\"/>");
			}else{
				sb.append(str);
			}
			last = m.end();
		}
		sb.append(txt.substring(last));
		return sb.toString();
	}
}
