/*
 * Shows a password-change dialog as soon as the object is built, using layout rid for its content.
 * The OK handler checks the three fields in turn, and the first failure shows a toast and stops.
 * When all checks pass, it gives the server request to a TimeConsumingDialog. Its callback logs in
 * again with the stored credentials if the client key is no longer valid, then asks the server to
 * change the password. An "ok" reply updates and saves the stored password and closes the dialog.
 */
package com.dordavo.android.views.more;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

/**
 * 修改密码
 *
 */
public class ModifyPassword extends LinearLayout {

    private String TAG = "ModifyPassword";

    /**
     * Both button handlers close the dialog through this field.
     */
    private AlertDialog adbDialog;
    /** 上下文 **/
    private Context context;
    private Button btnOK;
    private Button btnCancel;

    /** 原密码 **/
    private EditText etOldPwd;
    /** 新密码 **/
    private EditText etNewPwd;
    /** 确认密码 **/
    private EditText etComfirmPwd;

    /** 布局ID **/
    private int rid;
    /** LayoutInflater **/
    public LayoutInflater mInflater;
    private View viewComment;

    /**
     * The layout rid must contain the five ids looked up below, or the listener setup throws a
     * NullPointerException.
     */
    public ModifyPassword(Context context, int rid) {
        super(context);
        this.context = context;
        this.rid = rid;
        mInflater = LayoutInflater.from(context);
        // It is inflated with no parent, because the AlertDialog, not this LinearLayout, becomes
        // its container.
        viewComment = mInflater.inflate(rid, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setView(viewComment);
        adb.setTitle(R.string.mr_setting_modify_password);
        adb.setCancelable(true); //false 应用此回退键不起作用 true 起作用
        // show() both builds and displays the dialog, so constructing this object is enough to put
        // it on screen.
        adbDialog = adb.show();

        // Views are found in viewComment rather than in this LinearLayout, which never gets
        // children.
        btnOK = (Button) viewComment.findViewById(R.id.mr_btn_ok);
        btnCancel = (Button) viewComment.findViewById(R.id.mr_btn_cancel);
        etOldPwd = (EditText) viewComment.findViewById(R.id.mr_et_old_pwd);
        etNewPwd = (EditText) viewComment.findViewById(R.id.mr_et_new_pwd);
        etComfirmPwd = (EditText) viewComment.findViewById(R.id.mr_et_comfirm_pwd);

        btnOK.setOnClickListener(btnOkOnClickListener);
        btnCancel.setOnClickListener(btnCancelOnClickListener);
    }

    private View.OnClickListener btnOkOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // String.valueOf guards a null text, and trim means an entry of only spaces counts
                // as empty and " abc " matches "abc".
                final String oldPwd = String.valueOf(etOldPwd.getText()).trim();
                final String newPwd = String.valueOf(etNewPwd.getText()).trim();
                String comfirmPwd = String.valueOf(etComfirmPwd.getText()).trim();

                // The checks run in this order: old password empty, old password not equal to the
                // stored one, new password empty, then confirmation mismatch. For example, a
                // correct old password with new "a" and confirm "b" fails only at the last check.
                if (TextUtils.isEmpty(oldPwd)) {
                    Toast.makeText(context, R.string.mr_info_old_pwd_empty, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!oldPwd.equals(LoginBusiness.getConfigInfo().getPassword())) {
                    Toast.makeText(context, R.string.mr_info_old_pwd_invalid, Toast.LENGTH_SHORT).show();
                    etOldPwd.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(context, R.string.mr_info_new_pwd_empty, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!newPwd.equals(comfirmPwd)) {
                    Toast.makeText(context, R.string.mr_info_comfirm_pwd_invalid, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    new TimeConsumingDialog(context, "正在修改密码...请稍候", new TimeConsumingDialog.TimeConsumingCallBack() {
                        // The result starts as "". If the login retry fails and modifyPassword
                        // never runs, onComplete therefore takes the empty branch and shows the
                        // generic failure toast.
                        String result = "";

                        @Override
                        public void onTimeOut(Bundle bundle) {

                        }

                        @Override
                        public void onExecute(Bundle bundle) {
                            // If the client key is no longer valid, the handler logs in again with
                            // the stored user name and password before the change. If that login
                            // fails, result stays "".
                            if (!new Interactive(context).validLogin(LoginBusiness.getClientKey())) {
                                if (LoginBusiness.loginServer(context, LoginBusiness.getConfigInfo().getUserName(),
                                        LoginBusiness.getConfigInfo().getPassword())) {
                                    // The arguments are passed new password first, then old.
                                    result = new Interactive(context).modifyPassword(newPwd, oldPwd);
                                }
                            } else {
                                result = new Interactive(context).modifyPassword(newPwd, oldPwd);
                            }
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // "ok" means success, and an empty result means failure. Any other
                            // string is shown to the user as it came back.
                            if ("ok".equals(result)) {
                                // The stored password changes only after the server confirms the
                                // change, so later local checks at the old-password step compare
                                // against the new value. saveUserInfo then keeps the change.
                                LoginBusiness.getConfigInfo().setPassword(newPwd);
                                LoginBusiness.saveUserInfo(context, LoginBusiness.getConfigInfo());
                                adbDialog.cancel();
                                Toast.makeText(context, R.string.mr_info_modify_pwd_successful, Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.isEmpty(result)) {
                                Toast.makeText(context, R.string.mr_info_modify_pwd_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }).execute();
                }
            } catch (Exception e) {
                // An exception while reading the fields or starting the request ends in the
                // generic failure toast.
                Toast.makeText(context, R.string.mr_info_modify_pwd_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener btnCancelOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                adbDialog.cancel();
            } catch (Exception e) {
                adbDialog.cancel();
            }
        }
    };
}
