/*
 * Shows song search results for one fixed query, plus a player flag that is handed to the adapter.
 * getData fetches pages of 15 through Interactive.SearchMusic and keeps the page's list and its
 * query-correction list in fields. setAdapter builds a PlayListAdapter1 from those fields and
 * passes the corrections to an optional callback. It also relays the adapter's mask events to an
 * optional outer callback. The corrections callback is only called inside setAdapter, so it must
 * be registered before then. The mask relay reads its field when each event fires, so a later
 * registration still works.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.statistic.Statistic;

import java.util.List;

public class SearchMusicListView extends BaseListView1<MusicPO> {

    private Context mContext;
    private String sQuery;
    private LayoutInflater mLayoutInflater;
    private TextView mTextTile;
    private List<String> queryList;
    private List<MusicPO> mDataList;
    public SearchMusicListView(Context context,String query,boolean isPlayer) {
        super(context);
        mContext = context;
        sQuery = query;
        // Field initializers run right after super(), so the false default at the isPlayer
        // declaration is applied before this assignment and does not overwrite it.
        this.isPlayer=isPlayer;
        mLayoutInflater = LayoutInflater.from(context);
        View emptyView = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
        mTextTile = (TextView)emptyView.findViewById(R.id.tv_localmusic_title);
        mTextTile.setText("没有搜到相关歌曲，请换个关键字尝试下！");
        SetSpEmptyView(emptyView);
        GetDataAsync();

    }

    /**
     * The cast relies on setAdapter always returning a PlayListAdapter1. If no adapter exists yet,
     * nothing is done.
     */
    public void destroy() {
        BaseAdapter baseAdapter= GetAdapter();
        if(baseAdapter!=null)
        ((PlayListAdapter1)baseAdapter).destroy();
    }
    public interface SetMaskCallBack{
        void setMaskCallBack(Boolean j);
    }
    private SetMaskCallBack mSetMaskCallBack;
    public void setMask(SetMaskCallBack setMaskCallBack){
        mSetMaskCallBack=setMaskCallBack;
    }
    /**
     * Whatever list the implementation returns is ignored by setAdapter.
     */
    public interface SetQueryCorrectCallBack{
        List<String> setQueryCorrect(List<String> queryCorrect);
    }
    private SetQueryCorrectCallBack mSetQueryCorrectCallBack;
    public void setQuery(SetQueryCorrectCallBack setQueryCorrectCallBack){
        mSetQueryCorrectCallBack=setQueryCorrectCallBack;
    }
    @Override
    protected Page<MusicPO> getData() {
        try {
            if (sQuery != null) {
                // Asks for a fixed 15 rows per page, whatever page size the base class holds.
                Page<MusicPO> page = new Interactive(mContext).SearchMusic(sQuery, GetPageNo(), 15);
                // Unlike the selection search, a non-null empty list still counts as a result and
                // is returned. Only a null page or a null list is recorded as no result, and
                // control then falls through to return null.
                if (page!=null && page.getList()!=null){

                    // Holds only the most recently fetched page. setAdapter gives this list, not
                    // the base class's accumulated page list, to the adapter.
                    mDataList = page.getList();
                    queryList = page.getQueryCorrectList();
                    LogUtil.Verbose("queryCorrect", "queryCorrect set:" + getQueryCorrect() + "");
                    return page;
                } else {
                    try {
                        Statistic.getInstance(mContext).event("sample_user", "searchMusicNoResult", "sQuery="+sQuery, "搜索歌曲无结果", LoginBusiness.getTomId());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public List<String> getQueryCorrect(){
        return queryList;
    }
    private boolean isPlayer=false;
    @Override
    protected BaseAdapter setAdapter() {
        PlayListAdapter1 adapter = new PlayListAdapter1(mContext, mDataList, sQuery, "searchMusic");
        // Hands the corrections from the last fetch to the outer screen. The value is null if no
        // page has loaded yet.
        if (mSetQueryCorrectCallBack!=null){
            mSetQueryCorrectCallBack.setQueryCorrect(getQueryCorrect());
        }
        adapter.setPlaylistType(ShareData.PLAYLIST_TYPE_SEARCH);
        adapter.setSearchKey(sQuery);
        adapter.setMask(new PlayListAdapter1.SetMaskCallBack() {
            @Override
            public void setMaskCallBack(Boolean j) {
                if (mSetMaskCallBack!=null){
                    mSetMaskCallBack.setMaskCallBack(j);
                }
            }
        });
        // Must be set on the adapter after construction, because the adapter's constructor does
        // not take the flag.
        adapter.isPlayer=isPlayer;
        return adapter;
    }
}
