/*
 * Shows the song list of one vote campaign under a header whose background, logo and vote-button
 * images come from the fetched VoteInfo. getData loads VoteInfo and the songs in one call and
 * stamps the vote name onto each song. setAdapter then uses voteInfo to title the given TextView,
 * to build the Fm album passed to PlayListAdapter1, and to start the three image loads. The vote
 * button gets its click listener only after its image arrives. A click checks for a SIM, picks an
 * operator from the IMSI prefix and, once the dialog is confirmed, sends an SMS using the matching
 * entry's channel and code.
 */
package com.norvavel.music.fm.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.ShortMsgInfo;
import com.norvavel.music.fm.po.VoteInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.ToolUnits;
import com.norvavel.music.fm.widget.MyToast;

import java.util.List;

/**
 * 热波列表
 */
public class HeatWaveMusicListView extends BaseListView1<MusicPO> {

    private Context mContext;

    private LayoutInflater mInflater;
    private ImageView ivLogo;
    private ImageView ivBg;
    private ImageView ivBtn;
    private TextView tv;
    /**
     * Set by getData and later read by setAdapter and voteClickListener.
     */
    private VoteInfo voteInfo;
    private List<MusicPO> mDataList;

    /**
     * An id of 0 makes getData return null without fetching anything.
     */
    private int id;

    public HeatWaveMusicListView(Context context, int id, TextView textView) {
        super(context);
        mContext = context;
        this.id = id;
        this.tv = textView;
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.heatwave_music_top, null);
        ivBg = (ImageView) view.findViewById(R.id.iv_bg);
        // The default picture goes through the same GetMatrixsBitmap transform as the downloaded
        // background, and it stays in place if that download yields nothing.
        ivBg.setImageBitmap(AsyncImageLoader.GetMatrixsBitmap(context,
                BitmapFactory.decodeResource(getResources(), R.drawable.default_picture)));
        AddTop(view);
        ivBtn = (ImageView) view.findViewById(R.id.iv_btn_votes);
        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        // The button starts with no listener. The button-image callback in setAdapter attaches
        // voteClickListener.
        ivBtn.setOnClickListener(null);
        GetDataAsync();
    }

    /**
     * 获取运营商短信
     */
    public ShortMsgInfo GetShortMsgInfo(List<ShortMsgInfo> list, String operator) {
        // Linear search that returns the first entry whose operator equals the key, or null if
        // none does. It calls equals on each entry's GetOperator(), so neither the list nor those
        // values may be null.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).GetOperator().equals(operator)) {
                return list.get(i);
            }
        }
        return null;
    }

    public void destroy() {
        // The cast holds because setAdapter returns a PlayListAdapter1.
        BaseAdapter adapter = GetAdapter();
        if (adapter != null) {
            ((PlayListAdapter1) adapter).destroy();
        }
    }

    @Override
    protected Page<MusicPO> getData() {
        try {
            if (id != 0) {
                final Page<MusicPO> page = new Page<MusicPO>();
                // The result is read by position: index 0 is the VoteInfo and index 1 the song
                // list, both cast unchecked.
                Object[] objects =  new Interactive(mContext).getVoteInfo(id);
                voteInfo = (VoteInfo) objects[0];
                mDataList = (List<MusicPO>) objects[1];

                if (mDataList != null) {
                    page.setNum(mDataList.size());
                    page.setList(mDataList);
                    page.setTotalCount(mDataList.size());
                    if (voteInfo != null) {
                        // Songs keep their own FM name unless the vote has a non-empty name.
                        if (!TextUtils.isEmpty(voteInfo.getName())) {
                            for (MusicPO temp : mDataList) {
                                temp.setFmName(voteInfo.getName());
                            }
                        }
                    }

                    return page;
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 投票响应点击事件
     */
    View.OnClickListener voteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a SIM, only the insert_the_SIM_card toast is shown.
            if (ToolUnits.hasSIMCard(mContext)) {

                try {
                    if (voteInfo != null) {
                        int resId = R.string.shortmsg_mobile;
                        List<ShortMsgInfo> list = voteInfo.getShortMsgList();
                        ShortMsgInfo shorInfo = null;
                        // A null or empty short-message list ends the click silently, with no
                        // toast.
                        if (list != null && list.size() > 0) {// 运营商
                            String IMSI = ToolUnits.getMobileIMSI(mContext);
                            // The IMSI prefix selects both the dialog message and the operator key
                            // looked up in the list. For example, an IMSI starting "46001" gives
                            // shortmsg_unicom and the "unicom" entry. Any unmatched prefix toasts
                            // and returns.
                            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                                resId = R.string.shortmsg_mobile;
                                shorInfo = GetShortMsgInfo(list, "mobile");
                            } else if (IMSI.startsWith("46001")) {
                                resId = R.string.shortmsg_unicom;
                                shorInfo = GetShortMsgInfo(list, "unicom");
                            } else if (IMSI.startsWith("46003")) {
                                resId = R.string.shortmsg_telecom;
                                shorInfo = GetShortMsgInfo(list, "telecom");
                            } else {
                                MyToast.makeText(mContext, R.string.shortmsg_null, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A missing entry for that operator, or one with no channel, shows
                            // shortmsg_null instead of the dialog.
                            if (shorInfo != null && shorInfo.GetChannel() != null) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                        mContext);
                                builder.setTitle(R.string.invite_title);
                                builder.setMessage(resId);
                                // Copied into a final local so the anonymous dialog listener can
                                // read it.
                                final ShortMsgInfo info = shorInfo;
                                builder.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ToolUnits.sendSmsMsg(mContext, info.GetChannel(), info.GetCode());
                                            }
                                        });
                                // Cancel adds no action of its own, so pressing it only closes the
                                // dialog.
                                builder.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                builder.show();
                            } else {
                                MyToast.makeText(mContext, R.string.shortmsg_null, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception on this path, for example while reading the IMSI, ends in the
                    // same shortmsg_null toast.
                    MyToast.makeText(mContext, R.string.shortmsg_null, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                MyToast.makeText(mContext, R.string.insert_the_SIM_card, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected BaseAdapter setAdapter() {
        try {
            // A failure here is only logged. The album setup below reads voteInfo again.
            tv.setText(voteInfo.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Fm album = new Fm();
        album.setId(voteInfo.getId());
        album.setImageUrl(voteInfo.getBg());
        album.setName(voteInfo.getName());
        // The album takes its id, image and name from the vote, with the top-or-thread flag
        // cleared.
        album.setTopOrThread(false);
        PlayListAdapter1 adapter = new PlayListAdapter1(mContext, mDataList, album);

        // 图片异步加载
        new AsyncImageLoader().loadDrawable(voteInfo.getImgBgUrl(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    Bitmap bmpSource = ((BitmapDrawable) imageDrawable).getBitmap();
                    ivBg.setImageBitmap(AsyncImageLoader.GetMatrixsBitmap(mContext, bmpSource));
                }
            }
        });
        new AsyncImageLoader().loadDrawable(voteInfo.getImgLogUrl(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    ivLogo.setImageDrawable(imageDrawable);
                }
            }
        });
        new AsyncImageLoader().loadDrawable(voteInfo.getImgBtnUrl(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    ivBtn.setImageDrawable(imageDrawable);
                    // The listener is attached only here, so the vote button responds only after
                    // its image has loaded.
                    ivBtn.setOnClickListener(voteClickListener);
                }
            }
        });
        return adapter;
    }

}
