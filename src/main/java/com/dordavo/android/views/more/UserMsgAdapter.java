/*
 * Binds a list of UserMsg records to list rows. Each row shows "sender@receiver", the
 * HTML-rendered content, the send time and a marker for new messages. Row views are reused through
 * a ViewHolder kept in the view's tag. Each row's delete area carries its current position as a
 * tag, so the one shared delClick listener can report the chosen row to
 * MoreUserMsgAdapterCallBack. The constructor keeps the caller's list reference rather than a
 * copy, so the owner changes that list and then calls notifyDataSetChanged.
 */
package com.dordavo.android.views.more;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.UserMsg;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class UserMsgAdapter extends BaseAdapter
{
  private LayoutInflater mInflater;
  /**
   * The constructor replaces this empty list with the caller's list.
   */
  private List<UserMsg> list = new ArrayList<UserMsg>();
  private Context context;
  private MoreUserMsgAdapterCallBack moreUserMsgAdapterCallBack;
  
  public UserMsgAdapter(Context context, List<UserMsg> list, MoreUserMsgAdapterCallBack moreUserMsgAdapterCallBack)
  {
    this.context = context;
    this.list = list;
    this.moreUserMsgAdapterCallBack = moreUserMsgAdapterCallBack;
    this.mInflater = LayoutInflater.from(this.context);
  }
  
  public int getCount()
  {
    return this.list.size();
  }

  public Object getItem(int position)
  {
    // Returns null only when the list is empty; a position past the end of a non-empty list still
    // reaches List.get and throws.
    return 0 != this.list.size() ? this.list.get(position) : null;
  }

  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if(convertView == null)
    {
      // Inflation with a null parent and a tag set to the holder happens only for new views;
      // recycled views take the else branch.
      convertView = this.mInflater.inflate(R.layout.mr_usermsg_list_adapter, null);
      holder = new ViewHolder();
      holder.tvMsgContent = (TextView)convertView.findViewById(R.id.mr_tv_msg_content);
      holder.tvMsgTitle = (TextView)convertView.findViewById(R.id.mr_tv_msg_title);
      holder.tvSendTime = (TextView)convertView.findViewById(R.id.mr_tv_msg_sendtime);
      holder.tvMsgNew = (TextView)convertView.findViewById(R.id.mr_tv_msg_new);
      holder.llDel = (LinearLayout)convertView.findViewById(R.id.mr_ll_msg_del);
      // The listener is attached once per inflated view, but the position it reads is refreshed on
      // every bind below.
      holder.llDel.setOnClickListener(delClick);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    
    //添加判断是否发送着为自己
    String sender;
    int senderId = list.get(position).getSenderId();
    // The logged-in user shows as the fixed self label. Anyone else falls back from nickname to
    // login name to numeric id, and the literal text "null" counts as empty. For example, nickname
    // "null" and an empty name for id 1024 give "1024".
    if(senderId == LoginBusiness.getUserInfo().getUserId())
    {
      sender = "我";
    }
    else
    {
      sender = this.list.get(position).getSenderNickName();
      if(TextUtils.isEmpty(sender) || sender.equals("null"))
      {
        sender = this.list.get(position).getSenderName();
      }
      
      if(TextUtils.isEmpty(sender) || sender.equals("null"))
      {
        sender = String.valueOf(senderId);
      }
    }
    
    //添加判断是否接受着为自己
    String receiver;
    int receiverId = list.get(position).getReceiverId();
    if(receiverId == LoginBusiness.getUserInfo().getUserId())
    {
      receiver = "我";
    }
    else
    {
      receiver = list.get(position).getReceiverNickName();
      if(TextUtils.isEmpty(receiver) || receiver.equals("null"))
      {
        receiver = this.list.get(position).getReceiverName();
      }
      
      if(TextUtils.isEmpty(receiver) || receiver.equals("null"))
      {
        receiver = String.valueOf(receiverId);
      }
    }
    
    String content = this.list.get(position).getContent();
    
    //自己分享歌曲的消息，按发送者的格式重新组织内容
    try
    {
      String strMusic;
      String strContent;
      
      // Only messages containing a link are reformatted. The sender name is cut out between the
      // fixed prefix and the marker text. When it matches the current user's login name, nickname
      // or id, the content is rebuilt from the link and the text after the leave-message marker
      // using the send_msg_hint_value_sender template. A missing sender marker makes indexOf
      // return -1 and substring throw. The catch absorbs that, and because content is reassigned
      // only at the end, it stays unchanged.
      int beginIndex = content.indexOf("<a href=\"");
      if(beginIndex >= 0)
      {
        // Uses only the prefix length, not a search, so this relies on the content starting with
        // that prefix.
        int beginIndexSender = "你的朋友：".length();
        int endIndexSender = content.indexOf(" 从 Tom");
        String strSender = content.substring(beginIndexSender, endIndexSender);
        if(!TextUtils.isEmpty(strSender) &&
            (strSender.equals(LoginBusiness.getUserInfo().getUserName()) || 
             strSender.equals(LoginBusiness.getUserInfo().getUserNickName()) || 
             strSender.equals(String.valueOf(LoginBusiness.getUserInfo().getUserId()))))
        {
          int endmusicIndex = content.indexOf("</a>");
          // Adding the tag length keeps the closing tag. For example, a link starting at 10 with
          // "</a>" at 50 gives substring(10, 54).
          strMusic = content.substring(beginIndex, endmusicIndex + "</a>".length());
          strContent = content.substring(content.indexOf("并留言：")+"并留言：".length());
          content = String.format(this.context.getString(R.string.send_msg_hint_value_sender),
              LoginBusiness.getUserInfo().getUserNickName(), receiver, strMusic, strContent);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    String sendtime = this.list.get(position).getSendTime();
    Boolean isNew = this.list.get(position).isNew();
    
    LogUtil.Verbose("MoreUserMsgAdapter", "content:" + content);
    
    holder.tvMsgTitle.setText(sender + "@" + receiver);
    holder.tvMsgContent.setText(Html.fromHtml(content));
    holder.tvSendTime.setText(sendtime);
    holder.tvMsgNew.setVisibility(isNew?View.VISIBLE:View.GONE);
    // Rewritten on every bind because a recycled row may now show a different position.
    holder.llDel.setTag(position);

    return convertView;
  }
  
  /**
   * Returns the input unchanged only when it contains no link. Otherwise, and for null input (its
   * exception is caught), it returns an empty string.
   */
  private String getMsgContent(String oldcontet)
  {
    String newContent = "";
    try
    {
      
      int beginIndex = oldcontet.indexOf("<a href=\"");
      if(beginIndex < 0)
      {
        newContent = oldcontet;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    
    return newContent;
  }
  
  private View.OnClickListener delClick = new View.OnClickListener()
  {

    @Override
    public void onClick(View v)
    {
      // Reads the position stored on the delete area during getView.
      int location = Integer.parseInt(v.getTag().toString());
      moreUserMsgAdapterCallBack.onDelClick(location);
    }
    
  };
  
  static class ViewHolder
  {
    TextView tvMsgTitle;
    TextView tvMsgContent;
    TextView tvSendTime;
    TextView tvMsgNew;
    LinearLayout llDel;
  }
  
  /**
   * Implemented by the owning screen to confirm and perform deletion of the row at the given
   * position.
   */
  public interface MoreUserMsgAdapterCallBack
  {
    public void onDelClick(int location);
  }
}
