/*
 * Shows a login dialog and reports the outcome through LoginCallBack. The constructor inflates the
 * login layout, shows it in an AlertDialog owned by the calling Activity, then wires its fields
 * and buttons in createLoginLayout. The login button checks input, saves the auto-login choice and
 * runs LoginBusiness.loginServer through TimeConsumingDialog. It reports 1 on success or 0 on
 * failure. Cancel reports 2, and the register link opens Register1 and dismisses the dialog
 * without a report.
 */
package com.dordavo.android.views.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.act.Register1;
import com.dordavo.android.business.more.LoginBusiness;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

public class Login extends LinearLayout {
    public LayoutInflater mInflater;
    private EditText userNameInput;
    private EditText pwdInput;
    private Button btnLogin;
    private Button btnCancel;
    private TextView register;
    private CheckBox autoLogin;
    /**
     * Shared by the button handlers so each can close the dialog.
     */
    private AlertDialog adbDialog;
    /**
     * Content view of the dialog; all field lookups go through it.
     */
    private View viewComment;

    private static String TAG = "Login";
    private Context context;

    public interface LoginCallBack {
        void loginCompleteDo(int state);//0:登录失败,1:登录成功,2:取消登录
    }

    /**
     * May be null; every report is guarded, and without it a successful login leaves the dialog
     * open.
     */
    private final LoginCallBack loginCallBack;

    /**
     * context is cast to Activity for setOwnerActivity, so passing any other Context throws
     * ClassCastException.
     */
    public Login(Context context, LoginCallBack loginCallBack) {
        super(context);
        LogUtil.Verbose(TAG, "Login");

        this.context = context;
        this.loginCallBack = loginCallBack;
        mInflater = LayoutInflater.from(context);
        viewComment = mInflater.inflate(R.layout.login, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setView(viewComment);
        adb.setTitle("登录");

        adbDialog = adb.show();
        adbDialog.setOwnerActivity((Activity) context);
        createLoginLayout();
    }

    public void createLoginLayout() {
        LogUtil.Verbose(TAG, "createLoginLayout");

        userNameInput = (EditText) viewComment.findViewById(R.id.login_userName_et);
        pwdInput = (EditText) viewComment.findViewById(R.id.login_pwd_et);

        register = (TextView) viewComment.findViewById(R.id.login_register_tv);
        // The register text is wrapped in HTML underline tags so it renders underlined.
        register.setText(Html.fromHtml("<u>" + context.getString(R.string.login_regImmediately) + "</u>"));
        register.setOnClickListener(registerClick);

        autoLogin = (CheckBox) viewComment.findViewById(R.id.login_auto_login_cb);
        // Auto-login starts checked; its value is saved only when the login button is pressed with
        // valid input.
        autoLogin.setChecked(true);

        btnLogin = (Button) viewComment.findViewById(R.id.login_login_btn);
        btnLogin.setOnClickListener(btnLoginClick);

        btnCancel = (Button) viewComment.findViewById(R.id.login_cancel_btn);
        btnCancel.setOnClickListener(btnCancelClick);
    }

    private View.OnClickListener btnLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final String userName = userNameInput.getText().toString();
                final String pwd = pwdInput.getText().toString();
                // Empty name or password shows a toast and sends no request and no callback.
                if (userName == null || userName.equals("") || pwd == null || pwd.equals("")) {
                    Toast.makeText(context, R.string.login_hint_user_null, Toast.LENGTH_SHORT).show();
                } else {

                    // Saved before the request, so the choice is kept even if the login then
                    // fails.
                    LoginBusiness.setAutoLogin(context, autoLogin.isChecked());

                    TimeConsumingDialog tcDialog = new TimeConsumingDialog(context, "正在登录,请稍候", new TimeConsumingDialog.TimeConsumingCallBack() {
                        // Carries the result from onExecute to onComplete; it stays false unless
                        // onExecute sets it, so a run that never executes reports failure.
                        boolean loginResult = false;

                        @Override
                        public void onTimeOut(Bundle arg0) {

                        }

                        @Override
                        public void onExecute(Bundle arg0) {
                            loginResult = LoginBusiness.loginServer(context, userName, pwd);
                        }

                        @Override
                        public void onComplete(Bundle arg0) {
                            if (loginResult) {
                                Toast.makeText(context, R.string.login_successful, Toast.LENGTH_SHORT).show();

                                // With a callback, the keyboard is hidden and the dialog cancelled
                                // before reporting 1.
                                if (loginCallBack != null) {
                                    try {
                                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    adbDialog.cancel();

                                    loginCallBack.loginCompleteDo(1);
                                }

                                LogUtil.Verbose(TAG, "login succes");
                            } else {

                                // On failure the dialog stays open so the user can retry, and 0 is
                                // reported.
                                if (loginCallBack != null) {
                                    loginCallBack.loginCompleteDo(0);
                                }

                                Toast.makeText(context, R.string.login_hint_user_invalid, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    tcDialog.execute();
                }
            } catch (Exception e) {

                // An exception while setting up the request also reports 0.
                if (loginCallBack != null) {
                    loginCallBack.loginCompleteDo(0);
                }

                LogUtil.Error(TAG, e.toString());
            }

        }
    };

    /**
     * Hides the keyboard, cancels the dialog and reports 2; a keyboard failure is printed and does
     * not stop the cancel.
     */
    private View.OnClickListener btnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            adbDialog.cancel();

            if (loginCallBack != null) {
                loginCallBack.loginCompleteDo(2);
            }
        }
    };


    /**
     * Creates Register1 and then dismisses the dialog; no LoginCallBack report is made on this
     * path.
     */
    private View.OnClickListener registerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new Register1(context);
            adbDialog.dismiss();
        }
    };

}
