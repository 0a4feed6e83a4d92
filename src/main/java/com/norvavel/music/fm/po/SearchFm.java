/*
 * Carries one search result entry as mutable fields with plain getters and setters and no logic of
 * its own. Next to the String fields it keeps three CharSequence fields that pair with tracksJson,
 * ascription and name. The class never derives one of a pair from the other or keeps them in step,
 * so callers must set each of the pair separately.
 */
package com.norvavel.music.fm.po;

public class SearchFm {
    private int id;
    private String name;
    private String bigImageUrl;
    private String imageUrl;
    private String tracks;
    private String tracksJson;
    private String username;
    private String ascription;
    /**
     * Set only by the caller; nothing ties it to the contents of tracks or tracksJson, so it can
     * disagree with them.
     */
    private int trackConut;
    /**
     * Each of these three CharSequence fields stays null until its own setter is called, even when
     * the matching String field is set.
     */
    private CharSequence tvTracksJson;
    private CharSequence tvAscription;
    private CharSequence tvName;

    public String getAscription() {
        return ascription;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getTrackConut() {
        return trackConut;
    }

    public String getTracks() {
        return tracks;
    }

    public String getTracksJson() {
        return tracksJson;
    }

    public CharSequence getTvAscription() {
        return tvAscription;
    }

    public CharSequence getTvName() {
        return tvName;
    }

    public CharSequence getTvTracksJson() {
        return tvTracksJson;
    }

    public String getUsername() {
        return username;
    }

    public void setAscription(String ascription) {
        this.ascription = ascription;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTrackConut(int trackConut) {
        this.trackConut = trackConut;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    public void setTracksJson(String tracksJson) {
        this.tracksJson = tracksJson;
    }

    public void setTvAscription(CharSequence tvAscription) {
        this.tvAscription = tvAscription;
    }

    public void setTvName(CharSequence tvName) {
        this.tvName = tvName;
    }

    public void setTvTracksJson(CharSequence tvTracksJson) {
        this.tvTracksJson = tvTracksJson;
    }

    /**
     * This is the only setter for username, so callers must use the name setUsernam.
     */
    public void setUsernam(String username) {
        this.username = username;
    }
}
