/*
 * Login screen. The button handler reads both fields and sends non-blank input to
 * LoginServiceImpl.login, otherwise it shows a toast. invalidate then opens MainActivity and
 * finishes this activity.
 */
package com.solvitix.upun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.service.LoginServiceImpl;
import com.solvitix.upun.util.ModelWrapper;
import com.solvitix.upun.util.PublicMethod;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends BaseActivity {

    //登录数据获取类
    private LoginServiceImpl loginService;

    //用户名输入框
    private EditText et_username;
    //密码输入框
    private EditText et_password;
    //登录按钮
    private Button bt_login;

    private String tag = "--LoginActivity--";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the platform throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        loginService = new LoginServiceImpl(this);

        et_password = findViewById(R.id.et_password);
        et_username = findViewById(R.id.et_username);
        bt_login = findViewById(R.id.bt_login);

        //判断网络状态
        if (PublicMethod.getType(getApplicationContext()) == -1) {
            // With no network (getType returns -1) the user is told, and the button still works
            // once the network is back.
            Toast.makeText(this, R.string.login_is_network, Toast.LENGTH_SHORT).show();
        }
        initLogin();
    }

    /**
     * 初始化登录验证相关
     */
    private void initLogin() {
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so the latest edits are used.
                String inputname = et_username.getText().toString();
                String inputpassword = et_password.getText().toString();

                // StringUtils.isBlank treats null, empty and whitespace-only text as blank, so "
                // " in either field shows the toast instead of calling login.
                if (!StringUtils.isBlank(inputname) && !StringUtils.isBlank(inputpassword)) {
                    loginService.login(inputname, inputpassword);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.username_pw_isnoll, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The model is not read: any call to invalidate counts as a finished login and navigates away.
     */
    @Override
    public void invalidate(ModelWrapper modelWrapper) {
        //跳转到主界面
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        //关闭登录界面
        finish();
    }
}
