/*
 * Static helpers that write an InputStream or a String to a path after creating its parent
 * directories, and read a file back as a String. The UTF-8 variants use NIO channels, and there
 * are also delete and rename helpers. The save methods return 1 on success, 2 when external
 * storage reports MEDIA_REMOVED, and 3 on any exception. The read methods return an empty string
 * for a missing file or a failure.
 */
package com.dordavo.android.util;

import android.os.Environment;
import android.util.Xml;

import com.norvavel.music.fm.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 文件操作工具类
 */ 
public class FileService {
	
	public final static String TAG = "FileService";
	
	/**
	 * Buffers the whole stream in memory one byte at a time, then writes it in one call. The input
	 * stream is not closed here, so the caller keeps it.
	 */
	public static int saveMedia(String filePath,InputStream is) {
        
		int flag = 3;

        try {

        	// Only the MEDIA_REMOVED state is rejected. Other states, such as unmounted, still
        	// attempt the write and end in 3 if it fails.
        	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
        	{
        		// The parent is everything before the last '/': "/sdcard/fm/a.mp3" gives
        		// "/sdcard/fm". A path without '/' makes substring throw, so the method returns 3.
        		String path = filePath.substring(0,filePath.lastIndexOf('/'));
        		if(!new File(path).exists())
        		{
        			new File(path).mkdirs();
        		}
        		
        		File file = new File(filePath);

        		BufferedInputStream bis = new BufferedInputStream(is);

        		ByteArrayBuffer baf = new ByteArrayBuffer(50);

        		int current = 0;

        		while ((current = bis.read()) != -1) {

        			baf.append((byte) current);

        		}

        		FileOutputStream fos = new FileOutputStream(file);

        		fos.write(baf.toByteArray());

        		fos.close();

        		flag =1;


        	}else
    		{
    			flag = 2;
    		}

        } catch (Exception ex) {
            
        	LogUtil.Error(TAG, ex.toString());
        	
        	flag =3;

        }
		return flag;

    }


	public static int saveText(String filePath, String content) {

		int flag = 3;

         try {

	        	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
	        	{
	        		String path = filePath.substring(0,filePath.lastIndexOf('/'));
	        		if(!new File(path).exists())
	        		{
	        			new File(path).mkdirs();
	        		}

	        		// FileWriter truncates an existing file and encodes with the platform default
	        		// charset.
	        		FileWriter fw = new FileWriter(filePath);
	        		
	        		fw.write(content);

	        		fw.close();

	        		flag = 1;
	        	}else
        		{
        			flag = 2;
        		}

         } catch (Exception ex) {

             LogUtil.Error(TAG, ex.toString());

            flag = 3;

         }

         return flag;

	}

	public static String readText(String filePath) {

		String res = "";

		ByteArrayOutputStream baos = null;

		FileInputStream fis = null;

		try {

			if (new File(filePath).exists()) {

				fis = new FileInputStream(new File(filePath));

				baos = new ByteArrayOutputStream();

				int len = -1;

				// 缓冲区至少1字节，空文件时read才会返回-1
				byte[] buf = new byte[Math.max(fis.available(), 1)];

				while ((len = fis.read(buf)) != -1) {

					baos.write(buf, 0, len);

				}

				fis.close();

				baos.close();

				// Decodes with the platform default charset, which matches saveText rather than
				// the UTF-8 pair.
				res = baos.toString();
			}

		} catch (Exception ex) {

			 LogUtil.Error(TAG, ex.toString());

		}

		return res;

	}

	public static int saveTextUTF_8(String filePath, String content) {

		int flag = 3;

        try {

	        	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
	        	{
	        		String path = filePath.substring(0,filePath.lastIndexOf('/'));
	        		if(!new File(path).exists())
	        		{
	        			new File(path).mkdirs();
	        		}

	        		Charset chrst = Charset.forName(Xml.Encoding.UTF_8.toString());

	        		ByteBuffer writer = chrst.encode(content);

	        		File f = new File(filePath);

	        		// false means the file is overwritten, not appended to.
	        		FileOutputStream fosAtb = new FileOutputStream(f, false);

	        		FileChannel writeChannel = fosAtb.getChannel();
	        		writeChannel.write(writer);

	        		writeChannel.close();

	        		flag = 1;
	        	}else
	        	{
	        		flag = 2;
	        	}


        } catch (Exception ex) {

        	LogUtil.Error(TAG, ex.toString());

        	flag = 3;

        }

        return flag;

	}

	 public static String readTextUTF_8(String filePath) {
		 String res = "";
	        try {
	            if (!new File(filePath).exists()) {

	                return res;

	            }
	            Charset chrst = Charset.forName(Xml.Encoding.UTF_8.toString());

	            FileInputStream fis = new FileInputStream(new File(filePath));
	            try {

	            FileChannel readChannel = fis.getChannel();

	            // Sizes the buffer from available() and reads once, so the result holds only what
	            // that single read returned.
	            ByteBuffer reader = ByteBuffer.allocate(fis.available());

	            readChannel.read(reader);

	            // flip() sets the limit to the bytes read and the position to 0, so decode sees
	            // exactly the data that was read.
	            reader.flip();

	            CharBuffer charReader = chrst.decode(reader);

	            res = charReader.toString();
	            } finally {
	                fis.close();
	            }

	        } catch (Exception ex) {

	        	LogUtil.Error(TAG, ex.toString());
	           
	        }
		 return res;
	 }
	 
	 
	 public static long getFileSize(String filename)
	 {
		// Always returns -1, whatever the name. FileUtil.getFileSize reads the real length.
		return -1;
	 }
	 
	 
	 public static void deleteSDFile(String fileName)
	 {
		 File delFile = new File(fileName);
		 try {
			 LogUtil.Verbose(TAG, "delete file : " + fileName);
			 if(delFile != null)
			 {
				 if(delFile.exists())
				 {
					 // Directories are never deleted. The success message is logged after delete()
					 // whatever it returns.
					 if(!delFile.isDirectory())
					 {
						 delFile.delete();
						 LogUtil.Verbose(TAG, "delete file sucess!");
					 }
				 }
			 }
			 
		}catch (Exception e) {
			LogUtil.Error(TAG, "delete file err: " + e.getMessage());
		}
	 }

	 public static boolean rename(String oldname, String newname)
	 {
	    	try
	    	{
		    	File oldFile = new File(oldname);
		    	File newFile = new File(newname);
		    	
		    	// Returns renameTo's own result, and returns false when an exception is caught.
		    	return oldFile.renameTo(newFile);
				
	    	}catch (Exception e) {
	    		LogUtil.Verbose(TAG, e.getMessage());
			}
	    	
	    	return false;
	 }

}
