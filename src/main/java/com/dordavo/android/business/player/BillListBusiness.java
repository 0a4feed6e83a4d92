/*
 * Manages the user's song lists: it keeps custom lists read through DBHelper in static caches,
 * adds and deletes lists in both the cache and the database, and stores a small play-state record
 * in the app's SharedPreferences. The sync pair either serialises every list with its music ids
 * into JSON for Interactive to upload, or fetches a JSON array and rebuilds the favourites list
 * (id 0) and the custom lists from it. getMusicBillList must run before the index getters,
 * checkBillNameExist or deleteAllCustomerBill, because those read only the cached musicBill list.
 * Deletions send a stop broadcast first when the list being removed is the one PlayListBusiness
 * reports as playing.
 */
package com.dordavo.android.business.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.MusicBillPO;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.po.PlayState;
import com.dordavo.android.util.DBHelper;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.TimeUtil;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐单管理业务类
 * BillListBusiness
 */
public class BillListBusiness {

    private static final String tag = "BillListBusiness";

    /**
     * Holds entries built in memory rather than read from the database; after getMusicBillList it
     * contains exactly one entry, with id 999.
     */
    private static List<MusicBillPO> musicLib = new ArrayList<MusicBillPO>();
    /**
     * Caches the custom lists in the order queryAllBill returns them. Index arguments elsewhere in
     * the class are positions in this list, and addBillInfo and deleteBillInfo update it alongside
     * the database so the two stay aligned.
     */
    private static List<MusicBillPO> musicBill = new ArrayList<MusicBillPO>();

    /**
     * Rebuilds both caches. It empties them, puts the single fixed "播放历史" entry into musicLib,
     * then copies each queryAllBill row into musicBill, taking column 0 as the id and column 1 as
     * the name. Errors are only logged, so after a failure the caches may be partly filled.
     */
    public static void getMusicBillList(Context cont)
    {
        Cursor curMusicBill=null;
        DBHelper dbHelper = DBHelper.getInstance(cont.getApplicationContext());
        try
        {
            // Calling removeAll with the list itself empties it, so repeated calls do not
            // duplicate entries.
            musicLib.removeAll(musicLib);
            musicBill.removeAll(musicBill);
            MusicBillPO music = new MusicBillPO();
            music.setBillId(999);
            music.setBillName("播放历史");
            musicLib.add(music);

            curMusicBill = dbHelper.queryAllBill();
            while (curMusicBill.moveToNext())
            {
                MusicBillPO music1 = new MusicBillPO();
                music1.setBillId(curMusicBill.getInt(0));
                music1.setBillName(curMusicBill.getString(1));
                musicBill.add(music1);
            }
            curMusicBill.close();
        }catch (Exception e) {
            LogUtil.Error(tag, "getMusicBillList:" + e.getMessage());
        }
    }

    /**
     * Builds a fresh list instead of using the cache: the favourites entry comes first, with id 0
     * and a name from a string resource, followed by every database list. The method returns null
     * if DBHelper throws before the list is created. A failure while reading rows returns only the
     * entries read so far.
     */
    public static List<MusicBillPO> getBillList(Context cont){
        List<MusicBillPO> musicBills = null;
        try
        {
            DBHelper dbHelper = DBHelper.getInstance(cont.getApplicationContext());
            Cursor curMusicBill = dbHelper.queryAllBill();
            musicBills = new ArrayList<MusicBillPO>();
            MusicBillPO music = new MusicBillPO();
            // Id 0 marks the favourites list; deleteLoveBillInfo and synDownloadPlay use the same
            // id for it.
            music.setBillId(0);
            music.setBillName(cont.getString(R.string.bill_mylovemusic));
            musicBills.add(music);
            while (curMusicBill.moveToNext())
            {
                MusicBillPO music1 = new MusicBillPO();
                music1.setBillId(curMusicBill.getInt(0));
                music1.setBillName(curMusicBill.getString(1));
                musicBills.add(music1);
            }
            curMusicBill.close();
        } catch (Exception e) {
            LogUtil.Error(tag, "getMusicBillList:" + e.getMessage());
        }
        return musicBills;
    }

    public static List<MusicBillPO> getMusicLib()
    {
        return musicLib;
    }

    public static List<MusicBillPO> getMusicBill()
    {
        return musicBill;
    }

    /**
     * Compares the name against each cached custom list name with equals, so the match is exact
     * and case-sensitive, and a null name throws NullPointerException. musicLib entries are not
     * checked, and the result reflects only what was cached when getMusicBillList last ran.
     */
    public static boolean checkBillNameExist(String name)
    {
        boolean ret = false;
        for (int i = 0; i < musicBill.size(); i++)
        {
            if (name.equals(getBillName(i)))
            {
                return true;
            }
        }

        return ret;
    }

    /**
     * An empty list or an out-of-range index returns 0 instead of throwing; for example, index 1
     * returns 0 while musicLib holds only its single entry.
     */
    public static int getMusicLibId(int index)
    {
        if (musicLib.size() == 0 || index < 0
                || index >= musicLib.size())
        {
            return 0;
        }

        return musicLib.get(index).getBillId();
    }

    /**
     * Same bounds rule as getMusicLibId, but the out-of-range result is null.
     */
    public static String getMusicLibName(int index)
    {
        if (musicLib.size() == 0 || index < 0
                || index >= musicLib.size())
        {
            return null;
        }

        return musicLib.get(index).getBillName();
    }

    /**
     * Out-of-range positions in musicBill return 0.
     */
    public static int getBillId(int index)
    {
        if (musicBill.size() == 0 || index < 0
                || index >= musicBill.size())
        {
            return 0;
        }

        return musicBill.get(index).getBillId();
    }

    /**
     * Out-of-range positions in musicBill return null; checkBillNameExist relies on this getter.
     */
    public static String getBillName(int index)
    {
        if (musicBill.size() == 0 || index < 0
                || index >= musicBill.size())
        {
            return null;
        }

        return musicBill.get(index).getBillName();
    }

    /**
     * Deletes the custom list at this cache position and ignores any out-of-range index. If the
     * list is the one playing, a stop broadcast goes out before anything is removed. The entry is
     * taken out of the cache before delBill runs, so an exception from delBill is only logged and
     * leaves the row in the database but gone from the cache.
     */
    public static void deleteBillInfo(Context context, int index)
    {
        DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
        try
        {
            if (musicBill.size() == 0 || index < 0
                    || index >= musicBill.size())
            {
                return;
            }

            // The id is read before remove, because remove shifts the later entries down one
            // position.
            int billId = getBillId(index);
            if (billId == PlayListBusiness.getPlayingBillId())
            {
                Intent intent = new Intent("com.dordavo.musicplayerservice.stop");
                context.sendBroadcast(intent);
            }

            musicBill.remove(index);
            dbHelper.delBill(billId);
            return;
        }catch (Exception e) {
            LogUtil.Error(tag, "deleteBillInfo:" + e.getMessage());
        }
    }

    /**
     * Inserts a list by name and returns it with its database id, also appending it to the cache.
     * It returns null for a null or empty name, when addBill reports false, when the name lookup
     * finds no row, or on an exception. Duplicate names are not rejected here.
     */
    public static MusicBillPO addBillInfo(Context context, String billName)
    {
        MusicBillPO billPO = null;
        DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
        if (billName == null || billName.equals(""))
        {
            return billPO;
        }

        try
        {
            if (dbHelper.addBill(billName))
            {
                Cursor cur = dbHelper.queryBillbyName(billName);
                if (cur != null && cur.getCount() > 0)
                {
                    // When several rows share the name, the id is taken from the last row the
                    // query returns.
                    cur.moveToLast();
                    billPO = new MusicBillPO();
                    billPO.setBillId(cur.getInt(0));
                    billPO.setBillName(billName);
                    musicBill.add(billPO);
                }
                cur.close();
            }
        }catch (Exception e) {
            LogUtil.Error(tag, "addBillInfo:" + e.getMessage());
        }
        return billPO;
    }

    /**
     * Clears the contents of the favourites list through delLoveBillInfo, stopping playback first
     * if the playing list id is 0.
     */
    public static void deleteLoveBillInfo(Context context)
    {
        DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
        try
        {
            if (PlayListBusiness.getPlayingBillId() == 0)
            {
                Intent intent = new Intent("com.dordavo.musicplayerservice.stop");
                context.sendBroadcast(intent);
            }
            dbHelper.delLoveBillInfo();
        }catch (Exception e) {
            LogUtil.Error(tag, "deleteBillInfo:" + e.getMessage());
        }
    }

    /**
     * Deletes every cached custom list from the database, sending a stop broadcast for each one
     * whose id matches the playing list. It then empties the cache. The loop does not modify
     * musicBill, and clear runs only after the loop, so the iteration is not disturbed. Database
     * lists that are not in the cache are left in place.
     */
    public static void deleteAllCustomerBill(Context context)
    {
        DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
        try
        {
            for(MusicBillPO bill:musicBill){
                int billId = bill.getBillId();
                if (billId == PlayListBusiness.getPlayingBillId())
                {
                    Intent intent = new Intent("com.dordavo.musicplayerservice.stop");
                    context.sendBroadcast(intent);
                }
                dbHelper.delBill(billId);
            }
            musicBill.clear();
        }catch (Exception e) {
            LogUtil.Error(tag, "deleteBillInfo:" + e.getMessage());
        }
    }

    /**
     * Marks the local device as the latest source. It saves origin "手机" and the current time,
     * formatted by TimeUtil.parseDate, under "originType" and "updateAt" in a private preferences
     * file named after the package. commit writes synchronously.
     */
    public static void setLastestLocalPlayState(Context context){
        try {
            PlayState playState = new PlayState();
            playState.setUpdatedAt(TimeUtil.parseDate(System.currentTimeMillis()));
            playState.setOriginType("手机");
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("originType",playState.getOriginType());
            editor.putString("updateAt",playState.getUpdatedAt());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same two keys from the given state; a null playState throws, and the exception is
     * caught and printed.
     */
    public static void setLocalPlayState(Context context,PlayState playState){
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("originType",playState.getOriginType());
            editor.putString("updateAt",playState.getUpdatedAt());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the two keys back. When they are absent, the defaults are the current time and "手机",
     * so a device with no stored state reports itself as just updated locally. The state field is
     * always set to 1, and null is returned only if an exception occurs.
     */
    public static PlayState getLocalPlayState(Context context){
        PlayState playState = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            playState = new PlayState();
            playState.setUpdatedAt(sharedPreferences.getString("updateAt", TimeUtil.parseDate(System.currentTimeMillis())));
            playState.setOriginType(sharedPreferences.getString("originType", "手机"));
            playState.setState(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playState;
    }

    /**
     * Serialises getBillList and uploads it with the client key and the stored play state. For
     * example, a favourites list named "我的最爱" holding ids a and b, plus a list "Run" with no
     * songs, produce
     * {"playerLists":[{"name":"我的最爱","level":1,"musicIds":"a,b"},{"name":"Run","level":2,"musicIds":""}]}.
     * If getBillList returns null or an empty list, the method returns false without contacting
     * Interactive; otherwise it returns Interactive's result.
     */
    public static boolean synUploadPlay(Context context){
        boolean ret = false;
        List<MusicBillPO> bills = getBillList(context);
        if(bills != null && bills.size() > 0){
            StringBuilder stringBuilder = new StringBuilder("{\"playerLists\":[");
            for(MusicBillPO bill:bills){
                if(bill != null && !TextUtils.isEmpty(bill.getBillName())){
                    // JSONObject.quote adds the surrounding quotes and escapes the name, so quote
                    // characters in a list name cannot break the document.
                    stringBuilder.append("{\"name\":" + JSONObject.quote(bill.getBillName()) + ",");
                    if("我的最爱".equals(bill.getBillName())){
                        stringBuilder.append("\"level\":1,");
                    }else{
                       stringBuilder.append("\"level\":2,");
                    }

                    ArrayList<String> musicIds = PlayListBusiness.getMusicIdsByBillId(context,
                            bill.getBillId());
                    // The ids are joined into one comma-separated string value, not a JSON array.
                    stringBuilder.append("\"musicIds\":\"");
                    for(String msuicId:musicIds){
                        stringBuilder.append(msuicId + ",");
                    }

                    // Drops the comma after the last id; a list with no ids keeps an empty string.
                    if(musicIds != null && musicIds.size() > 0){
                        stringBuilder.delete(stringBuilder.length() - 1,stringBuilder.length());
                    }

                    stringBuilder.append("\"},");
                }
            }

            // Removes the comma after the last list object before the array is closed.
            if(bills != null && bills.size() > 0){
                stringBuilder.delete(stringBuilder.length() - 1,stringBuilder.length());
            }
            stringBuilder.append("]}");

            // The origin and timestamp sent with the upload come from preferences, or from the
            // defaults if none were ever saved.
            PlayState playState = getLocalPlayState(context);

            ret = new Interactive(context).synUploadPlay(
                    LoginBusiness.getClientKey(),
                    stringBuilder.toString(),
                    playState.getOriginType(),
                    playState.getUpdatedAt());
        }

        return ret;
    }

    /**
     * Replaces local lists with the server's copy. It returns false only when the downloaded
     * content is empty. If parsing throws partway through, the exception is printed and the method
     * still returns true. Local favourites and cached custom lists are deleted before the JSON is
     * parsed, so malformed content leaves the lists empty or partly rebuilt.
     */
    public static boolean synDownloadPlay(Context context){
        boolean ret = true;
        try{
            String downloadContent =  new Interactive(context).synDownloadPlay(LoginBusiness.getClientKey());
            LogUtil.Verbose(tag, "downloadContent:" + downloadContent);

            if(!TextUtils.isEmpty(downloadContent)){
                /*删除播放的我的最爱以及歌单*/
                deleteLoveBillInfo(context);
                // Removes only the lists currently in the musicBill cache.
                deleteAllCustomerBill(context);

                /*解析json数据*/
                JSONArray jsonArraybills = new JSONArray(downloadContent);
                // Each element with level 1 fills the favourites list (id 0); any other level
                // creates a new custom list by name.
                for(int i = 0;i < jsonArraybills.length();i ++){
                    JSONObject jsonObjectBill = (JSONObject)jsonArraybills.get(i);
                    if(jsonObjectBill != null){
                        // getInt throws JSONException when "level" is missing or not numeric, and
                        // that stops the whole download.
                        if(jsonObjectBill.getInt("level") == 1){
                            JSONArray jsonArrayMusics = jsonObjectBill.getJSONArray("favoritesDetail");
                            if(jsonArrayMusics != null){
                                for(int j = 0;j < jsonArrayMusics.length();j ++){
                                    JSONObject jsonObjectMusic = (JSONObject)jsonArrayMusics.get(j);
                                    if(jsonObjectMusic != null){
                                        String musicId = jsonObjectMusic.getString("musicId");
                                        if(!TextUtils.isEmpty(musicId)){
                                            // Song details are stored only when FullMusicInfoList
                                            // does not already have the id, so existing entries
                                            // keep their details; the id is added to the list
                                            // either way.
                                            if(!FullMusicInfoList.isExistsFullMusicList(musicId)){
                                                MusicPO musicPO = new MusicPO();
                                                musicPO.setMusicId(musicId);
                                                musicPO.setMusicName(jsonObjectMusic.getString("musicName"));
                                                musicPO.setIconPath(jsonObjectMusic.getString("musicIcon"));
                                                musicPO.setAuthorName(jsonObjectMusic.getString("author"));
                                                musicPO.setLrcPath(jsonObjectMusic.getString("lrc"));
                                                musicPO.setMusicSource(0);
                                                musicPO.setDownState(1);
                                                FullMusicInfoList.addMusicInfo(context, musicPO);
                                            }

                                            PlayListBusiness.addMusicToBill(context,
                                                    0, musicId);
                                        }
                                    }
                                }
                            }
                        }else{
                           // A null result means the name was empty or the insert failed, so that
                           // list's songs are skipped.
                           MusicBillPO musicBillPO = addBillInfo(context,jsonObjectBill.getString("name"));
                            if(musicBillPO == null){
                                continue;
                            }
                            JSONArray jsonArrayMusics = jsonObjectBill.getJSONArray("favoritesDetail");
                            if(jsonArrayMusics != null){
                                for(int j = 0;j < jsonArrayMusics.length();j ++){
                                    JSONObject jsonObjectMusic = (JSONObject)jsonArrayMusics.get(j);
                                    if(jsonObjectMusic != null){
                                        String musicId = jsonObjectMusic.getString("musicId");
                                        if(!TextUtils.isEmpty(musicId)){
                                            if(!FullMusicInfoList.isExistsFullMusicList(musicId)){
                                                MusicPO musicPO = new MusicPO();
                                                musicPO.setMusicId(musicId);
                                                musicPO.setMusicName(jsonObjectMusic.getString("musicName"));
                                                musicPO.setIconPath(jsonObjectMusic.getString("musicIcon"));
                                                musicPO.setAuthorName(jsonObjectMusic.getString("author"));
                                                musicPO.setLrcPath(jsonObjectMusic.getString("lrc"));
                                                musicPO.setMusicSource(0);
                                                musicPO.setDownState(1);
                                                FullMusicInfoList.addMusicInfo(context, musicPO);
                                            }

                                            // Uses the id the database assigned in addBillInfo,
                                            // not one from the downloaded JSON.
                                            PlayListBusiness.addMusicToBill(context,
                                                    musicBillPO.getBillId(), musicId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                ret = false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }



}
