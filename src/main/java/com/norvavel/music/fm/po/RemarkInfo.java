/*
 * Holds one album remark as plain fields, read and written through getters and setters: a
 * recommendation text, a customization count, an image URL and a publish date kept as a String. It
 * implements Serializable, so instances can be written out and read back with Java serialization.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

public class RemarkInfo implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized RemarkInfo data fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544600564481L;
    /**
     *    专辑推荐语
     */
    private String albumStory;
    /**
     *    定制数量
     */
    private int customizeNum;
    /**
     *    推荐图片
     */
    private String imageUrl;
    /**
     *    上架日期
     */
    private String publishDate;

    public String getAlbumStory() {
        return albumStory;
    }

    public int getCustomizeNum() {
        return customizeNum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setAlbumStory(String albumStory) {
        this.albumStory = albumStory;
    }

    public void setCustomizeNum(int customizeNum) {
        this.customizeNum = customizeNum;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }
}
