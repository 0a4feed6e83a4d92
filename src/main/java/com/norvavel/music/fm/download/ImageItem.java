package com.norvavel.music.fm.download;

import java.io.Serializable;

/** 
 * 图片搜索返回的实体 
 *  
 * */
public class ImageItem implements Serializable { 
    /**图片id**/
    public String imageId;    
    /**图片缩略图路径**/
    public String thumbnailPath;     
    /**原图路径**/
    public String imagePath;  
    /**是否是选中图片**/
    public boolean isSelected = false;
}
