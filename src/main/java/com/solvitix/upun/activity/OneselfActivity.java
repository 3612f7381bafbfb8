/*
 * Profile screen. It shows the login name stored in CacheUtil under "idCard", opens
 * UpdatePwActivity from the password row, and logs out through the exit button.
 */
package com.solvitix.upun.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseFragmentActivity;
import com.solvitix.upun.util.AppActivityManager;
import com.solvitix.upun.util.CacheUtil;

public class OneselfActivity extends BaseFragmentActivity {

    //申明登录名文字
    private TextView tv_idCard;

    //申明更新密码布局
    private RelativeLayout rl_update_div;

    //申明退出按钮
    private Button bt_oneself_exit;

    @Override
    public View initView() {
        View view = View.inflate(activity, R.layout.activity_oneself, null);

        tv_idCard = view.findViewById(R.id.tv_idCard);
        bt_oneself_exit = view.findViewById(R.id.bt_oneself_exit);
        //更新密码布局
        rl_update_div = view.findViewById(R.id.rl_update_div);

        //设置登录名
        tv_idCard.setText(CacheUtil.getString(activity, "idCard"));

        // Listeners are attached after the view lookups, since initMethod uses rl_update_div and
        // bt_oneself_exit.
        initMethod();

        return view;
    }

    private void initMethod() {
        //跳转到修改密码界面
        rl_update_div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UpdatePwActivity.class);
                startActivity(intent);
            }
        });
        //退出
        bt_oneself_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs in this order: clear the cache, finish the open screens through
                // AppActivityManager, then start LoginActivity.
                CacheUtil.clearSp(getContext());
                //关闭现已存在的所有页面
                AppActivityManager.finishAllActivity();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
