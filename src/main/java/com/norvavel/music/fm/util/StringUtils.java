package com.norvavel.music.fm.util;

import com.norvavel.music.fm.po.ChatExpressionInfo;

import java.util.Iterator;
import java.util.List;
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
		// The class matches any single '[', '.', '*' or ']', so these characters are stripped and
		// each remaining piece is rebuilt as "[piece]" for lookup.
		Pattern p = Pattern.compile("[\\[.*\\]]");
		String tmpTxt[] = p.split(txt);
		for (String str : tmpTxt) {
			boolean isE=false;
			String fileName = "";
			for(ChatExpressionInfo exp:list){
				if(exp.getText().equals("["+str+"]")){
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
		}
		return sb.toString();
	}
}
