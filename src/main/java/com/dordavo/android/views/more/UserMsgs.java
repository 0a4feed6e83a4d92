/*
 * Screen that lists the logged-in user's private messages, loaded page by page from the server
 * into one list shared with UserMsgAdapter. Four TimeConsumingDialog tasks do the work: load the
 * next page, delete one conversation, delete all messages, and mark a message read. In each,
 * onExecute talks to the server and records the outcome, and onComplete applies it to the list and
 * refreshes the adapter. deleteIndex and selectedIndex carry the row chosen in the UI into those
 * tasks, so they are set before the matching execute call. An upward fling at the bottom of the
 * list loads further pages until the server's total count is covered.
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
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.po.UserMsg;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class UserMsgs extends Base implements View.OnTouchListener, GestureDetector.OnGestureListener
{
  protected static final String TAG = "MoreUserMsgs";
  
  private ListView lvPrivateMsgs;
  private Interactive interactive;
  private LinearLayout llDelAllMsgs;
  private TimeConsumingDialog tcodInitMsgs;
  private TimeConsumingDialog tcodDelMsg;
  private TimeConsumingDialog tcodSetIsReaded;
  private TimeConsumingDialog tcodDelAllMsgs;
  private UserMsgAdapter adapter;
  /**
   * Same list object the adapter displays, so edits here show after notifyDataSetChanged.
   */
  private List<UserMsg> list = new ArrayList<UserMsg>();
  
  /**
   * Row positions chosen by the UI, read later by the delete and mark-read tasks.
   */
  private int deleteIndex;
  private int selectedIndex;
  
  private GestureDetector detector;
  /**
   * Next page to request, starting at 1 and advanced only after a page arrives.
   */
  private int pageNo = 1;
  private int pageNum = 25;
  /**
   * Server's total message count, 0 until the first page is received.
   */
  private int totalNum = 0;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.mr_more_usermsgs);
    // The activity is its own gesture listener; list touches reach the detector through onTouch.
    this.detector = new GestureDetector(this);
    this.init();
  }
  
  public void init()
  {
    this.interactive = new Interactive(this);
    this.lvPrivateMsgs = (ListView)this.findViewById(R.id.mr_lv);
    this.llDelAllMsgs = (LinearLayout)this.findViewById(R.id.mr_ll_del_all_usermsgs);
    this.lvPrivateMsgs.setOnItemClickListener(lvMoreOnItemClickListener);
    this.lvPrivateMsgs.setOnTouchListener(this);
    this.llDelAllMsgs.setOnClickListener(llDelAllMsgsOnClickListener);
    
    tcodInitMsgs = new TimeConsumingDialog(this, "获取私人消息列表中...", new TimeConsumingDialog.TimeConsumingCallBack()
    {

      @Override
      public void onTimeOut(Bundle bundle)
      {
        Toast.makeText(UserMsgs.this, "获取私人消息列表超时", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onExecute(Bundle bundle)
      {
        // If the stored client key no longer validates, the task logs in again with the saved
        // credentials before querying. A failed login leaves the list and pageNo untouched.
        if(!interactive.validLogin(LoginBusiness.getClientKey()))
        {
          if(LoginBusiness.loginServer(UserMsgs.this, LoginBusiness.getConfigInfo().getUserName(),
              LoginBusiness.getConfigInfo().getPassword()))
          {
            try
            {
              Page<UserMsg> page = interactive.queryPrivateMsg(LoginBusiness.getClientKey(),pageNo, pageNum);
              
              if(page != null)
              {
                totalNum = page.getTotalCount();
                
                list.addAll(page.getList());
                
                // Because pageNo advances only on success, a failed or empty fetch requests the
                // same page next time.
                pageNo++;
              }
            }
            catch(Exception e)
            {
              LogUtil.Error(TAG, "tcodcInitMsgs:executeTimeConsumingOps" + e.getMessage());
            }
          }
        }
        else
        {
          try
          {
            Page<UserMsg> page = interactive.queryPrivateMsg(LoginBusiness.getClientKey(), pageNo, pageNum);
            
            if(page != null)
            {
              totalNum = page.getTotalCount();
              
              list.addAll(page.getList());
              
              pageNo++;
            }
          }
          catch(Exception e)
          {
            LogUtil.Error(TAG, "tcodcInitMsgs:executeTimeConsumingOps" + e.getMessage());
          }
        }
      }

      @Override
      public void onComplete(Bundle bundle)
      {
        // The adapter is built on the first completed load. Later loads only notify it, since it
        // already holds this list.
        if(adapter == null)
        {
          adapter = new UserMsgAdapter(UserMsgs.this, list, moreUserMsgAdapterCallBack);
          lvPrivateMsgs.setAdapter(adapter);
        }
        else
        {
          adapter.notifyDataSetChanged();
        }
      }
    });
    
    this.tcodDelMsg = new TimeConsumingDialog(this, "正删除消息...", new TimeConsumingDialog.TimeConsumingCallBack()
    {
      // Reset at the start of each run so an exception or failed login reports failure.
      private boolean result;
      @Override
      public void onTimeOut(Bundle bundle)
      {
        Toast.makeText(UserMsgs.this, "删除消息超时", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onExecute(Bundle bundle)
      {
        result = false;
        try
        {
          // The deletion targets the other party: the sender, unless the logged-in user sent it,
          // in which case the receiver. That user id is what the server call receives.
          UserMsg um = list.get(deleteIndex);
          int userId = um.getSenderId();
          if(userId == LoginBusiness.getUserInfo().getUserId())
          {
            userId = um.getReceiverId();
          }
          
          if(!interactive.validLogin(LoginBusiness.getClientKey()))
          {
            if(LoginBusiness.loginServer(UserMsgs.this, LoginBusiness.getConfigInfo().getUserName(),
                LoginBusiness.getConfigInfo().getPassword()))
            {
              result = interactive.delteDialogMsg(LoginBusiness.getClientKey(), userId);
            }
          }
          else
          {
            result = interactive.delteDialogMsg(LoginBusiness.getClientKey(), userId); 
          }
        }
        catch(Exception e)
        {
          LogUtil.Error(TAG, "tcodDelMsg:onExecute:" + e.getMessage());
        }
      }

      @Override
      public void onComplete(Bundle bundle)
      {
        if(result)
        {
          // Only the row at deleteIndex is removed locally.
          list.remove(deleteIndex);
          adapter.notifyDataSetChanged();
          Toast.makeText(UserMsgs.this, "删除消息成功", Toast.LENGTH_SHORT).show();
        }
        else
        {
          Toast.makeText(UserMsgs.this, "删除消息失败", Toast.LENGTH_SHORT).show();
        }
      }
    });
    
    this.tcodDelAllMsgs = new TimeConsumingDialog(this, "正删除消息...", new TimeConsumingDialog.TimeConsumingCallBack()
    {
      private boolean result;
      @Override
      public void onTimeOut(Bundle bundle)
      {
        Toast.makeText(UserMsgs.this, "删除消息超时", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onExecute(Bundle bundle)
      {
        result = false;
        if(!interactive.validLogin(LoginBusiness.getClientKey()))
        {
          if(LoginBusiness.loginServer(UserMsgs.this, LoginBusiness.getConfigInfo().getUserName(),
              LoginBusiness.getConfigInfo().getPassword()))
          {
            result = interactive.deleteAllMsg(LoginBusiness.getClientKey());
          }
        }
        else
        {
          result = interactive.deleteAllMsg(LoginBusiness.getClientKey()); 
        }
      }

      @Override
      public void onComplete(Bundle bundle)
      {
        if(result)
        {
          list.clear();
          adapter.notifyDataSetChanged();
          Toast.makeText(UserMsgs.this, "删除全部消息成功", Toast.LENGTH_SHORT).show();
        }
        else
        {
          Toast.makeText(UserMsgs.this, "删除全部消息失败", Toast.LENGTH_SHORT).show();
        }
      }
    });
    
    tcodSetIsReaded = new TimeConsumingDialog(this, "正在设置已读状态...", new TimeConsumingDialog.TimeConsumingCallBack()
    {
      @Override
      public void onTimeOut(Bundle bundle)
      {
        Toast.makeText(UserMsgs.this, "设置已读状态超时", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onExecute(Bundle bundle)
      {
        try
        {
          // A failure here is only logged; onComplete still clears the new marker locally.
          interactive.settingNewsMsgReaded(list.get(selectedIndex).getMsgId());
        }
        catch(Exception e)
        {
          LogUtil.Error(TAG, "tcodcSetReaded:onExecute:" + e.getMessage());
        }
      }

      @Override
      public void onComplete(Bundle bundle)
      {
        list.get(selectedIndex).setNew(false);
        adapter.notifyDataSetChanged();
      }
    });
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Every resume runs the page load, appending the next page to whatever the list already holds.
    this.tcodInitMsgs.execute();
  }
  
  private View.OnClickListener llDelAllMsgsOnClickListener = new View.OnClickListener()
  {

    @Override
    public void onClick(View v)
    {
      // The confirmation appears only when there is something to delete.
      if(null != list && 0 != list.size())
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserMsgs.this);
        builder.setTitle("提示");
        builder.setMessage("确认删除所有消息？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            tcodDelAllMsgs.execute();
          }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
      }
      else
      {
        Toast.makeText(UserMsgs.this, "没有消息，无法删除", Toast.LENGTH_SHORT).show();
      }
      
    }
    
  };
  
  private UserMsgAdapter.MoreUserMsgAdapterCallBack moreUserMsgAdapterCallBack = new UserMsgAdapter.MoreUserMsgAdapterCallBack()
  {

    @Override
    public void onDelClick(int location)
    {
      // Stored before the dialog so the delete task reads the row that was tapped.
      deleteIndex = location;
      AlertDialog.Builder builder = new AlertDialog.Builder(UserMsgs.this);
      builder.setTitle("提示");
      builder.setMessage("确认删除消息？");
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          tcodDelMsg.execute();
        }
      });
      builder.setNegativeButton("取消", null);
      builder.show();
    }
    
  };
  
  private AdapterView.OnItemClickListener lvMoreOnItemClickListener = new AdapterView.OnItemClickListener()
  {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Set before the mark-read task can run, since that task reads it.
      selectedIndex = position;
      
      Intent intent = new Intent();
      UserMsg um = (UserMsg)((Adapter)parent.getAdapter()).getItem(position);
      if(um.isNew())
      {
        tcodSetIsReaded.execute();
      }
      
      int userId;
      String userName;
      // If the current user received the message, the partner is the sender; otherwise it is the
      // receiver. The name falls back from nickname to login name but not to the numeric id.
      if(um.getReceiverId() == LoginBusiness.getUserInfo().getUserId())
      {
        userId = um.getSenderId();
        userName = um.getSenderNickName();
        if(TextUtils.isEmpty(userName) || "null".equals(userName))
        {
          userName = um.getSenderName();
        }
      }
      else
      {
        userId = um.getReceiverId();
        userName = um.getReceiverNickName();
        if(TextUtils.isEmpty(userName) || "null".equals(userName))
        {
          userName = um.getReceiverName();
        }
      }
      
      intent.putExtra("userId", userId);
      intent.putExtra("userName", userName);
      
      try
      {
        // 15: 私信对话页面
        MainApplication.getMain().jump(15, intent);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    
  };

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    try
    {
      // Every listener method here returns false, so the ListView still handles the touch and
      // scrolls normally. Exceptions are printed and the touch is reported as unhandled.
      return this.detector.onTouchEvent(event);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    return false;
  }

  @Override
  public boolean onDown(MotionEvent e)
  {
    // Returning false keeps the ListView's own handling of the press intact.
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    //Where to fetch more data from server.
    LogUtil.Verbose(TAG, "pageNo:" + pageNo);
    LogUtil.Verbose(TAG, "pageNum:" + pageNum);
    LogUtil.Verbose(TAG, "totalNum:" + totalNum);
    // Continues only while earlier pages have not covered the total. For example, pageNum 25 and
    // totalNum 60: after three pages pageNo is 4, and 75 < 60 fails, so loading stops.
    if((pageNo - 1) * pageNum < totalNum)
    {
      // A start point more than 20 pixels below the end point means the finger moved upward.
      if(e1.getY() - e2.getY() > 20)
      {
        // Fetches only when the last row is on screen.
        if(lvPrivateMsgs.getLastVisiblePosition() + 1 >= lvPrivateMsgs.getCount())
        {
          tcodInitMsgs.execute();
        }
      }
    }
    // Not consuming the fling leaves the list's own fling scrolling active.
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e)
  {
    
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e)
  {
    
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e)
  {
    return false;
  }
  
}
