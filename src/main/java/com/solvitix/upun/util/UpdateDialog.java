/*
 * Modal dialog telling the user a new app version is available. The constructor keeps the inflater
 * and the Version. onCreate inflates the layout, binds the title, message and two action views,
 * then fills the text from the Version, so the Version must be set before the dialog is shown.
 * Taps on cancel and confirm go through onClick to cancelUpdate and confirmUpdate.
 */
package com.solvitix.upun.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvitix.upun.R;
import com.solvitix.upun.entity.Version;

/**
 * 版本更新提示框
 */

public class UpdateDialog extends Dialog implements View.OnClickListener{

    private String TAG="----UpdateDialog----";
    private LayoutInflater inflater;
    private Version versionUpdate;

    private TextView tv_version_update_dialog_title;//标题
    private TextView tv_version_update_dialog_remark;//内容
    private TextView tv_version_update_dialog_cancel;//取消
    private TextView tv_version_update_dialog_confirm;//确定
    public UpdateDialog(@NonNull Context context, @StyleRes int themeResId, Version versionUpdate) {
        super(context, themeResId);
        Log.e(TAG,"----构造方法-------");
        inflater = LayoutInflater.from(context);
        this.versionUpdate = versionUpdate;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        Log.e(TAG,"----updateDialog------onCreate方法--"+inflater);
        View view = inflater.inflate(R.layout.layout_update_dialog, null);
        setContentView(view);
        // Only outside touches are blocked; the back key can still cancel the dialog, since
        // setCancelable is left unchanged.
        setCanceledOnTouchOutside(false);//点击Dialog外部不消失
        //btn点击
        tv_version_update_dialog_title = view.findViewById(R.id.tv_version_update_dialog_title);
        tv_version_update_dialog_remark = view.findViewById(R.id.tv_version_update_dialog_remark);
        tv_version_update_dialog_cancel = view.findViewById(R.id.tv_version_update_dialog_cancel);
        tv_version_update_dialog_confirm = view.findViewById(R.id.tv_version_update_dialog_confirm);
        tv_version_update_dialog_cancel.setOnClickListener(this);
        tv_version_update_dialog_confirm.setOnClickListener(this);
        // Must run after the findViewById calls above, because it writes into the views they bind.
        setAboutContent();//设置内容
    }
    /**
     *  设置 关于内容
     */
    private void setAboutContent() {
        tv_version_update_dialog_title.setText("版本更新");
        // Reads versionUpdate at creation time, so a null Version passed to the constructor fails
        // when the dialog is first shown.
        tv_version_update_dialog_remark.setText("星河客户管理APP升级到"+versionUpdate.getVersion());
    }

    @Override
    public void onClick(View view) {
        // Only the cancel and confirm ids are handled; any other view id does nothing.
        switch (view.getId()){
            case R.id.tv_version_update_dialog_cancel:
                cancelUpdate();
                break;
            case R.id.tv_version_update_dialog_confirm:
                confirmUpdate();
                break;
        }

    }

    /**
     * Runs on a confirm tap; its body is empty, so the tap neither starts anything nor dismisses
     * the dialog.
     */
    public  void confirmUpdate() {

    }

    /**
     * Runs on a cancel tap; with an empty body the dialog stays open after the tap.
     */
    public  void cancelUpdate() {

    }
}
