/*
 * Validates the three password fields and, if the checks pass, sends a password change through
 * UserServiceImpl. The back icon just closes the screen.
 */
package com.solvitix.upun.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.service.UserServiceImpl;

public class UpdatePwActivity extends BaseActivity{
    private UserServiceImpl service;//控制类
    private ImageView iv_update_pw_back;
    private EditText et_old_pw,et_new_pw,et_new_confim_pw;
    private Button bt_update_password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_pw);
        service = new UserServiceImpl(this);
        initView();
    }
    //初始化组件
    private void initView(){
        iv_update_pw_back = findViewById(R.id.iv_update_pw_back);
        et_old_pw = findViewById(R.id.et_old_pw);
        et_new_pw = findViewById(R.id.et_new_pw);
        et_new_confim_pw = findViewById(R.id.et_new_confim_pw);
        bt_update_password = findViewById(R.id.bt_update_password);
        //确认修改密码
        bt_update_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any of the three fields is empty, a toast is shown and nothing is sent.
                if(TextUtils.isEmpty(et_old_pw.getText())||TextUtils.isEmpty(et_new_pw.getText())||TextUtils.isEmpty(et_new_confim_pw.getText())){
                    Toast.makeText(UpdatePwActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                String new_pw = et_new_pw.getText().toString();
                String old_pw = et_old_pw.getText().toString();
                String new_confim_pw = et_new_confim_pw.getText().toString();
                // The confirmation must equal the new password exactly. The old password is not
                // compared with the new one here.
                if(!new_confim_pw.equals(new_pw)){
                    Toast.makeText(UpdatePwActivity.this,"两次密码不一致",Toast.LENGTH_SHORT).show();
                    return;
                }
               // The arguments are in the order new, old, confirmation, which is not the order the
               // fields are read above.
               service.updatePassword(new_pw,old_pw,new_confim_pw);
            }
        });
        //返回
        iv_update_pw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Closes the screen without confirmation; typed values are discarded.
               finish();
            }
        });
    }
}
