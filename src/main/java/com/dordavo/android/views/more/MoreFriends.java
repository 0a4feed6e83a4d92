/*
 * Shows the user's friends in a paged ListView and lets the user open a friend, delete one, or
 * delete all. createThread builds three TimeConsumingDialog tasks that do the network work. In
 * each task, onExecute checks the client key with validLogin, logs in again with the stored
 * credentials if it is invalid, and then calls Interactive; onComplete then applies the result to
 * list and the adapter. onResume clears the list, resets paging, and either loads page one or
 * opens Login, whose callback loads it after a successful login. Further pages load when an upward
 * fling ends with the last row visible.
 */
package com.dordavo.android.views.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordavo.android.act.Base;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.ComUserListItem;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明:好友界面
 */
public class MoreFriends extends Base implements View.OnTouchListener, GestureDetector.OnGestureListener {
    
    /**
     * Tag for LogUtil messages from the delete tasks and the fling tracing.
     */
    private static String TAG = "moreFirends";
    /**
     * Row position chosen through the adapter's delete callback. tcodDelFriend reads the user at
     * this index in onExecute and removes the same index in onComplete, so list must not change
     * between the two.
     */
    private int deleteIndex;
    //好友列表
    private ListView lvMoreNetFriends;
    //删除全部好友
    private LinearLayout llDelAllFriends;
    //请求网络
    private Interactive interactive;
    //获取网络好友时间控件
    private TimeConsumingDialog tcodGetNetFriends;
    //删除好友时间控件
    private TimeConsumingDialog tcodDelFriend;
    //删除全部好友时间控件
    private TimeConsumingDialog tcodDelAllFriends;
    //listview手势
    private GestureDetector detector;
    //适配器
    private FriendAdapter netAdapter;
    //数据列表
    private List<ComUserListItem> list = new ArrayList<ComUserListItem>();
    //后台加载的一页数据，在主线程加入列表
    private List<ComUserListItem> loadedPage;
    //删除好友标示
    private boolean isDeleteFriendsOK = false;
    //好友列表分页
    private int pageNo = 1;
    /**
     * Page size sent with every friend-list query; together with pageNo it decides in onFling
     * whether more rows remain.
     */
    private int pageNum = 25;
    /**
     * Total friend count reported by the last loaded page. It stays 0 until a page arrives, which
     * keeps onFling from loading before the first result.
     */
    private int totalNum = 0;
    /**
     * Wires item clicks, touch handling and the delete-all button, then builds the network tasks;
     * onResume relies on tcodGetNetFriends already existing when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mr_more_friends1);
        lvMoreNetFriends = (ListView) findViewById(R.id.mr_tabs_lv_net_friends);
        lvMoreNetFriends.setOnItemClickListener(lvMoreOnItemClickListener);
        // The activity itself is the gesture listener, and onFling is the only callback in it that
        // acts.
        detector = new GestureDetector(this);
        lvMoreNetFriends.setOnTouchListener(this);
        llDelAllFriends = (LinearLayout) findViewById(R.id.mr_tabs_ll_del_all_friends);
        llDelAllFriends.setOnClickListener(delAllFriendClick);
        createThread();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each visit starts from an empty list so pages from an earlier visit are not appended to
        // again; an existing adapter is told the rows are gone.
        if(list != null){
            list.clear();
            if(netAdapter != null){
                netAdapter.notifyDataSetChanged();
            }
        }
        // Reset so the next query asks for page 1.
        pageNo = 1;
        // When not logged in, Login is shown and loginComplete starts the load afterwards.
        if(LoginBusiness.isLogin()){
            tcodGetNetFriends.execute();
        }else{
            new Login(this,loginComplete);
        }
    }
    
    //删除全部好友
    private View.OnClickListener delAllFriendClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Confirmation is only asked when there is something to delete, and the request runs
            // only from the positive button.
            if(list != null && list.size() > 0){
                AlertDialog.Builder dialog = new AlertDialog.Builder(MoreFriends.this);
                dialog.setTitle("提示");
                dialog.setMessage("确认删除所有好友？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        tcodDelAllFriends.execute();
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
            }else{
                Toast.makeText(MoreFriends.this, "没有好友，无法删除", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Callbacks from FriendAdapter rows: a delete records the row position before starting
     * tcodDelFriend, which reads it; icon clicks do nothing.
     */
    private FriendAdapter.MoreFriendAdapterCallBack moreFriendAdapterCallBack = new FriendAdapter.MoreFriendAdapterCallBack() {
        @Override
        public void onDeleteClick(int location) {
           deleteIndex = location;
            tcodDelFriend.execute();
        }

        @Override
        public void onIconClick(int location) {

        }

    };
    private Login.LoginCallBack loginComplete = new Login.LoginCallBack() {
        @Override
        public void loginCompleteDo(int loginType) {
            // Only login type 1 starts loading; any other value leaves the list empty.
            if(loginType == 1){
                tcodGetNetFriends.execute();
            }
        }
    };
    private AdapterView.OnItemClickListener lvMoreOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Adapter adapter = arg0.getAdapter();
            ComUserListItem userItem  = (ComUserListItem)adapter.getItem(arg2);
            // Only entries with user type 0 open a page; other entries ignore the click. The name
            // falls back to the user name when the nickname is null or empty, so an empty nickname
            // with user name x passes x.
            if(userItem.getUserType() == 0){
                Intent intent = new Intent();
                intent.putExtra("userId",userItem.getUserId());
                String username = userItem.getNickName();
                if(TextUtils.isEmpty(username)){
                    username = userItem.getUserName();
                }
                intent.putExtra("userName",username);
                MainApplication.getMain().jump(7, intent);
            }
        }
    };

    //创建线程
    private void createThread(){
        interactive = new Interactive(this);
        //获取我的好友列表
        tcodGetNetFriends = new TimeConsumingDialog(this, "正在获取网络好友...", new TimeConsumingDialog.TimeConsumingCallBack() {
            @Override
            public void onTimeOut(Bundle bundle) {
               Toast.makeText(MoreFriends.this, "获取网络好友超时...", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onExecute(Bundle bundle) {
                // Cleared first so a failed re-login, a null page or an exception leaves nothing
                // for onComplete to add.
                loadedPage = null;
                // If the stored client key is no longer valid, log in again with the saved
                // credentials and query only when that succeeds; otherwise the same query runs
                // directly.
                if(!interactive.validLogin(LoginBusiness.getClientKey())){
                    //登录用户
                    if(LoginBusiness.loginServer(MoreFriends.this,
                            LoginBusiness.getConfigInfo().getUserName(),
                            LoginBusiness.getConfigInfo().getPassword())) {
                        try{
                                Page<ComUserListItem> page  =  interactive.queryMyFriendList(LoginBusiness.getClientKey(),pageNo,pageNum);
                                if(page!=null){
                                    loadedPage = page.getList();
                                    totalNum = page.getTotalCount();
                                    // pageNo advances only after a page comes back, so a failed
                                    // request asks for the same page next time; with pageNum 25,
                                    // the first success moves pageNo from 1 to 2.
                                    pageNo++;
                                }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    try{
                        Page<ComUserListItem> page  =  interactive.queryMyFriendList(LoginBusiness.getClientKey(),pageNo,pageNum);
                        if(page!=null){
                            loadedPage = page.getList();
                            totalNum = page.getTotalCount();
                            pageNo++;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The page is merged here rather than in onExecute, and loadedPage is cleared so
                // it cannot be added twice.
                if(loadedPage != null){
                    list.addAll(loadedPage);
                    loadedPage = null;
                }
                // The adapter is created on the first completion and only notified afterwards.
                if(netAdapter == null){
                    netAdapter = new FriendAdapter(MoreFriends.this,list, moreFriendAdapterCallBack);
                    lvMoreNetFriends.setAdapter(netAdapter);
                } else{
                    netAdapter.notifyDataSetChanged();
                }
            }
        });
        //删除好友
        tcodDelFriend = new TimeConsumingDialog(this, "正在删除好友...", new TimeConsumingDialog.TimeConsumingCallBack() {
            @Override
            public void onTimeOut(Bundle bundle) {
                Toast.makeText(MoreFriends.this, "删除好友超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExecute(Bundle bundle) {
               try{
                    // Reset before the request so an exception or a failed re-login reports
                    // failure in onComplete.
                    isDeleteFriendsOK = false;
                    ComUserListItem user  = list.get(deleteIndex);
                    int id =  user.getUserId();
                    if(!interactive.validLogin(LoginBusiness.getClientKey())){
                        //登录用户
                        if(LoginBusiness.loginServer(MoreFriends.this,
                                LoginBusiness.getConfigInfo().getUserName(),
                                LoginBusiness.getConfigInfo().getPassword())) {
                            isDeleteFriendsOK =  interactive.deleteFriend(LoginBusiness.getClientKey(),id);
                        }
                    }else{
                        isDeleteFriendsOK =  interactive.deleteFriend(LoginBusiness.getClientKey(),id);
                    }
               }catch (Exception e){
                   LogUtil.Error(TAG,"tcodcDelFriend:executeTimeConsumingOps:"+e.getMessage());
               }
            }


            @Override
            public void onComplete(Bundle bundle) {
                if(isDeleteFriendsOK){
                    // remove with an int drops the row at deleteIndex, the same position whose
                    // user id was sent.
                    list.remove(deleteIndex);
                    netAdapter.notifyDataSetChanged();
                    Toast.makeText(MoreFriends.this, "删除好友成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(MoreFriends.this, "删除好友失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //删除全部好友
        tcodDelAllFriends = new TimeConsumingDialog(this, "正在删除全部好友...", new TimeConsumingDialog.TimeConsumingCallBack() {
            @Override
            public void onTimeOut(Bundle bundle) {
               Toast.makeText(MoreFriends.this, "删除全部好友超时", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onExecute(Bundle bundle) {
                try{
                    // Shares isDeleteFriendsOK with the single delete; the reset makes any failed
                    // attempt show the failure toast.
                    isDeleteFriendsOK = false;
                    if(!interactive.validLogin(LoginBusiness.getClientKey())){
                        //登录用户
                        if(LoginBusiness.loginServer(MoreFriends.this,
                                LoginBusiness.getConfigInfo().getUserName(),
                                LoginBusiness.getConfigInfo().getPassword())) {
                            isDeleteFriendsOK =  interactive.deleteAllFriend(LoginBusiness.getClientKey());
                        }
                    }else{
                        isDeleteFriendsOK =  interactive.deleteAllFriend(LoginBusiness.getClientKey());
                    }
                }catch (Exception e){
                    LogUtil.Error(TAG,"tcodcDelAllFriends:executeTimeConsumingOps:"+e.getMessage());
                }
            }

            @Override
            public void onComplete(Bundle bundle) {
                if(isDeleteFriendsOK){
                    // The local list is cleared only after the server reports success.
                    list.clear();
                    netAdapter.notifyDataSetChanged();
                    Toast.makeText(MoreFriends.this, "删除全部好友成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(MoreFriends.this, "删除全部好友失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Exceptions from the detector are printed, and the touch is then reported as unhandled.
        boolean result = false;
        try {
            result =  detector.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The gesture callbacks here all return false, leaving the ListView to handle its own
        // scrolling and item clicks.
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 上滑到底部时加载下一页
        LogUtil.Verbose(TAG,"pageNo:"+pageNo);
        LogUtil.Verbose(TAG,"pageNum:"+pageNum);
        LogUtil.Verbose(TAG,"totalNum:"+totalNum);
        // More rows remain while the rows requested so far are fewer than totalNum. With pageNum
        // 25 and totalNum 60, pageNo 2 gives 25 and pageNo 3 gives 50, so both load, while pageNo
        // 4 gives 75 and stops; before any page, 0 < 0 is false.
        if((pageNo - 1) * pageNum < totalNum){
            // The finger moved up by more than 20 pixels, a fling toward later rows.
            if (e1.getY() - e2.getY() > 20)
            {
                // The last visible position is zero-based, so adding one and comparing with the
                // count means the final row is on screen.
                if (lvMoreNetFriends.getLastVisiblePosition() + 1 >= lvMoreNetFriends.getCount())
                {
                    tcodGetNetFriends.execute();
                }
            }
        }
        // The result is not consumed, so the fling still reaches the list.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Scrolling is left entirely to the ListView.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Taps are not handled here; item clicks go through lvMoreOnItemClickListener.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
