/*
 * A LinearLayout subclass whose constructor builds and shows an AlertDialog at once, holding a
 * comment text field with submit and cancel buttons. Submit rejects blank text with a toast;
 * otherwise a TimeConsumingDialog runs a task that checks the login, logs in again with the stored
 * user name and password if needed, and posts the comment for rid. The result string that the task
 * sets in onExecute is read in onComplete, which closes the dialog and reports 1 for "ok" or 0 for
 * anything else through CommentCallBack.
 */
package com.dordavo.android.views.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

public class Comment extends LinearLayout {
    private String tag = "Comment";
    public LayoutInflater mInflater;
    private Button btnComment;
    private Button btnCancel;

    private View viewComment;
    private EditText etContent;
    private AlertDialog adbDialog;
    private Context context;
    private int rid;
    /**
     * May be null: onComplete then neither cancels the dialog nor reports, while the exception
     * path calls it without a check.
     */
    private final CommentCallBack commentCallBack;
    
    public Comment(Context context, int rid, CommentCallBack commentCallBack) {
        super(context);
        this.context = context;
        this.rid = rid;
        this.commentCallBack = commentCallBack;
        mInflater = LayoutInflater.from(context);
        viewComment = mInflater.inflate(R.layout.pr_comment, null);

        btnComment = (Button) viewComment.findViewById(R.id.pr_btn_comment);
        btnCancel = (Button) viewComment.findViewById(R.id.pr_btn_cancel);
        btnComment.setOnClickListener(commentClick);
        btnCancel.setOnClickListener(cancelClick);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("评论");
        adb.setView(viewComment);
        adb.setCancelable(true);
        // show() both displays the dialog and returns it, so merely constructing a Comment puts
        // the dialog on screen; the context must be able to host a dialog.
        adbDialog = adb.show();
        etContent = (EditText) viewComment.findViewById(R.id.pr_et_comment_content);
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only a non-null event carrying the Enter key hides the keyboard and consumes the
                // action; IME action buttons that pass a null event are left to default handling.
                if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {

                } else {
                    try {
                        // The context is cast to Activity; with any other context the cast throws,
                        // the exception is printed, and the action is still consumed.
                        InputMethodManager in = (InputMethodManager) ((Activity) Comment.this.context)
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel closes the dialog without calling commentCallBack.
            adbDialog.dismiss();
        }
    };

    private View.OnClickListener commentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Trimming is used only for the blank check; the text that is posted is the
                // untrimmed field content.
                String strContext = String.valueOf(etContent.getText()).trim();
                if (TextUtils.isEmpty(strContext)) {
                    Toast.makeText(context, R.string.pr_info_gift_content_empty,
                            Toast.LENGTH_SHORT).show();
                } else {
                    TimeConsumingDialog dialog = new TimeConsumingDialog(context, "发表评论",
                            new TimeConsumingDialog.TimeConsumingCallBack() {
                                // Shared between onExecute and onComplete; it stays "" when the
                                // re-login fails, so onComplete then reports 0.
                                String result = "";
                                @Override
                                public void onTimeOut(Bundle data) {
                                }

                                @Override
                                public void onExecute(Bundle data) {
                                    // When the stored client key is no longer valid, the comment
                                    // is posted only if loginServer succeeds, and the key is read
                                    // again after login so the new one is used.
                                    if (!new Interactive(context).validLogin(LoginBusiness
                                            .getClientKey())) {
                                        if (LoginBusiness.loginServer(context,
                                                LoginBusiness.getConfigInfo().getUserName(),
                                                LoginBusiness.getConfigInfo().getPassword())) {
                                            result = new Interactive(context).addComment(rid,
                                                    String.valueOf(etContent.getText()),
                                                    LoginBusiness.getClientKey());
                                        }
                                    } else {
                                        result = new Interactive(context).addComment(rid,
                                                String.valueOf(etContent.getText()),
                                                LoginBusiness.getClientKey());
                                    }
                                }
                                @Override
                                public void onComplete(Bundle data) {
                                    // Comparing against the literal keeps this working when
                                    // addComment returned null.
                                    if ("ok".equals(result)) {
                                        if(commentCallBack != null){
                                            adbDialog.cancel();
                                            commentCallBack.comment(1);
                                        }
                                    } else {
                                        if(commentCallBack != null){
                                            adbDialog.cancel();
                                            commentCallBack.comment(0);
                                        }
                                    }
                                }
                            });
                    dialog.execute();
                }
            } catch (Exception e) {
                // Any exception while preparing the post closes the dialog and reports 0.
                adbDialog.cancel();
                commentCallBack.comment(0);
            }
        }
    };

    /**
     * Receives 1 when the server answered "ok" and 0 for any other outcome.
     */
    public interface CommentCallBack {
        void comment(int statusCode);
    }
}
