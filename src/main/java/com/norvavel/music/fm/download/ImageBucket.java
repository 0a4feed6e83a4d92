/*
 * Groups images into one album; count starts at 0 and nothing here sets it.
 */
package com.norvavel.music.fm.download;

import java.util.List;

/** 
 * 分组，一组中存在一组图片,也就是一个相册存在一组图片 
 *  
 * */  
public class ImageBucket {    
    public int count = 0;   
    /**相册名称**/  
    public String bucketName;   
    /**图片列表**/
    public List<ImageItem> imageList;   
}
