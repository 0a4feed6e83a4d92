/*
 * Removes a UTF-8 byte order mark in place by writing spaces over the first three bytes, so the
 * file length and all later offsets stay the same.
 */
package com.norvavel.music.fm.util;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 处理utf-8 bom格式头文件
 * 
 * 
 */
public class Utf8BomHelper {
	
	public static void replaceUtf8BOM(File file){
		byte[] bytes = new byte[3];
		if(file == null)return;
		RandomAccessFile r = null;
		try {
			r = new RandomAccessFile(file, "rw");
			int readCount = r.read(bytes);
			// An empty file returns here, and the finally block still closes it.
			if (readCount <= 0)return;
			if (-17 ==bytes[0] && -69 ==bytes[1] && -65 ==bytes[2]) {//判断头文件为utf8-bom
				r.seek(0);
				r.write(new byte[]{32,32,32});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(r!=null)
				try {
					r.close();
				} catch (Exception e) {
				}
		}
	}
}
