/*
 * Host screen with a two-tab bottom bar that swaps the customer list and profile screens into
 * R.id.fl_main_content. Each tab click calls loadView. loadView first resets both tabs through
 * initStyle, then highlights the chosen tab and replaces the container content with a new instance
 * in one transaction. The first screen is loaded only on a fresh start.
 */
package com.solvitix.upun.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvitix.upun.R;

public class MainActivity extends FragmentActivity {

    //申明客户详情布局线性布局
    private LinearLayout ll_main_customer;
    //申明我的信息线性布局
    private LinearLayout ll_main_oneself;

    //申明客户详情图标
    private ImageView iv_main_customer;
    //申明我的信息图标
    private ImageView iv_main_oneself;

    //申明客户详情文字
    private TextView tv_main_customer;
    //申明我的信息文字
    private TextView tv_main_oneself;

    /**
     * Support fragment manager. It is set in onCreate before any loadView call uses it.
     */
    private FragmentManager manager;

    private String tag = "---MainActivity---";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        manager = getSupportFragmentManager();

        initView();

        //进入优先显示第一个fragment
        if (savedInstanceState == null) {
            // When savedInstanceState is present, the FragmentManager restores the previous
            // content itself, so this replace is skipped and the restored instance is kept.
            loadView(0);
        }
    }

    //根据类型切换fragment
    private void loadView(int i) {
        //将所有图标恢复为初始状态
        initStyle();
        int textcolor = ContextCompat.getColor(this, R.color.color_bottom_text_click);
        //开启事务
        FragmentTransaction transaction = manager.beginTransaction();
        // Any value other than 0 or 1 changes no content, but both tabs are still left reset by
        // initStyle and an empty transaction is committed.
        switch (i) {
            case 0:
                //客户详情
                iv_main_customer.setImageResource(R.mipmap.tab_discover_click);
                //显示选中文本颜色变色
                tv_main_customer.setTextColor(textcolor);
                // A new instance is created on every click, so state such as its page number
                // starts fresh each time this tab is chosen.
                transaction.replace(R.id.fl_main_content, new CustomerActivity());
                break;
            case 1:
                //我的信息
                iv_main_oneself.setImageResource(R.mipmap.tab_me_click);
                tv_main_oneself.setTextColor(textcolor);
                transaction.replace(R.id.fl_main_content, new OneselfActivity());
                break;
        }
        // commitAllowingStateLoss does not throw if called after the activity state is saved; a
        // change made then can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化view,控件配置项相关
     */
    private void initView() {
        //初始化底部布局
        ll_main_customer = findViewById(R.id.ll_main_customer);
        ll_main_oneself = findViewById(R.id.ll_main_oneself);
        //初始化底部图标
        iv_main_customer = findViewById(R.id.iv_main_customer);
        iv_main_oneself = findViewById(R.id.iv_main_oneself);
        //初始化底部文字
        tv_main_customer = findViewById(R.id.tv_main_customer);
        tv_main_oneself = findViewById(R.id.tv_main_oneself);

        //客户详情点击事件
        ll_main_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载客户详情并改变客户详情图标为点击状态
                loadView(0);
            }
        });
        //我的信息点击事件
        ll_main_oneself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载我的信息并改变我的信息图标为点击状态
                loadView(1);
            }
        });
    }

    /**
     * 将所有图标恢复为初始状态
     */
    private void initStyle() {
        // Resolves the unselected text color. loadView calls this first, so only the tab it styles
        // afterwards stays highlighted.
        int textcolor_init = ContextCompat.getColor(this, R.color.color_main_bottom_text_init);
        //所有图标恢复未点击时图片
        iv_main_customer.setImageResource(R.mipmap.tab_discover);
        iv_main_oneself.setImageResource(R.mipmap.tab_me);

        //所有图标字体恢复未点击时颜色
        tv_main_customer.setTextColor(textcolor_init);
        tv_main_oneself.setTextColor(textcolor_init);
    }
}
