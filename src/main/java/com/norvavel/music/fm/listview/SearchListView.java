/*
 * Shows paged results of a selection search for one fixed query string. The constructor sets up an
 * empty view with a no-results message, then starts loading through GetDataAsync. getData fetches
 * one page through Interactive.SearchFM, using the base class's page number and page size.
 * setAdapter then wraps the base class's page list, together with the query, in a SearchFmAdapter.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.SearchFmAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.SearchFm;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.statistic.Statistic;

public class SearchListView extends BaseListView1<SearchFm> {

    private Context mContext;
    private String sQuery;
    private LayoutInflater mLayoutInflater;
    private TextView mTextTile;
    public SearchListView(Context context,String query) {
        super(context);
        mContext = context;
        sQuery = query;
        mLayoutInflater = LayoutInflater.from(context);
        View emptyView = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
        mTextTile = (TextView)emptyView.findViewById(R.id.tv_localmusic_title);
        mTextTile.setText("没有搜到相关选集，请换个关键字尝试下！");
        SetSpEmptyView(emptyView);
        GetDataAsync();
    }


    @Override
    protected Page<SearchFm> getData() {
        try {
            if (sQuery != null) {
                Page<SearchFm> page = new Interactive(mContext).SearchFM(sQuery, GetPageNo(), GetPageNum());
                // The branch for a page with rows is empty. Only a null page, a null list or a
                // zero-size list reaches the else branch, which records a no-result event. The
                // page is returned in every case, so a null from SearchFM reaches the caller as
                // null.
                if (page!=null && page.getList()!=null && page.getList().size()!=0){
                }else {
                    try {
                        // Errors from the statistics call are caught here, so a failed report
                        // never stops the page from being returned.
                        Statistic.getInstance(mContext).event("sample_user", "searchFmNoResult", "sQuery="+sQuery, "搜索选集无结果", LoginBusiness.getTomId());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return page;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the query is null or the search throws.
        return null;
    }

    @Override
    protected BaseAdapter setAdapter() {
        return new SearchFmAdapter(mContext, GetPageList() ,sQuery);
    }
}
