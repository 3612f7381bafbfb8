/*
 * Builds and submits a new work report for the c_id passed in the launching Intent. The user edits
 * a date-prefilled title, content and remark, and picks pictures through
 * MultiImageSelectorActivity once storage permission is granted. mPicPathList holds the picked
 * paths and is the same list object the grid adapter shows and deletes from, so removals in the
 * grid change what gets uploaded. On submit with no pictures, the report goes straight to
 * ReportServiceImpl.addReport. Otherwise each picture is compressed with Luban, and the upload is
 * sent from the compression callback once there is one result per picked path, with the flag field
 * letting only one submit through.
 */
package com.solvitix.upun.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.select.ImageSelectListener;
import com.solvitix.upun.select.Mango;
import com.solvitix.upun.select.MultiplexImage;
import com.solvitix.upun.service.ReportServiceImpl;
import com.solvitix.upun.ui.selector.MultiImageSelectorActivity;
import com.solvitix.upun.util.DateUtil;
import com.solvitix.upun.util.luban.Luban;
import com.solvitix.upun.util.luban.OnCompressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
* 添加工作日报
*/
public class ReportAddActivity extends BaseActivity {
    private GridView gv_share_circle_picture;//添加图片列表
    private GridViewAddImgesAdpter gridViewAddImgesAdpter;
    private ImageView iv_report_add_back;
    private TextView tv_report_add;
    private ReportServiceImpl reportService;
    private EditText et_report_add_title;
    private EditText et_report_add_content;
    private EditText et_report_add_remark;
    private int c_id;
    private TextView tv_report_add_picture;
    /**
     * Paths handed to addReport: compressed files, or original paths for pictures that failed to
     * compress, appended as callbacks arrive; it stays empty when nothing is picked.
     */
    private List<String> mCompressPicPathList = new ArrayList<>();
    /**
     * Picked picture paths; replaced by the picker's result list and shared with the grid adapter,
     * which removes from it directly.
     */
    private ArrayList<String> mPicPathList = new ArrayList<>();
    /**
     * True until the first submit that passes validation; afterwards submit taps only show the
     * repeat toast.
     */
    private boolean flag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report_add);
        Intent intent = getIntent();
        reportService = new ReportServiceImpl(ReportAddActivity.this);
        // Defaults to 0 when the extra is absent; it is sent with the report and passed back to
        // ReportActivity on back.
        c_id= intent.getIntExtra("c_id",0);
        tv_report_add = findViewById(R.id.tv_report_add);
        et_report_add_title = findViewById(R.id.et_report_add_title);
        // Prefills the title from the current date via DateUtil, so the title check passes unless
        // the user clears the field.
        et_report_add_title.setText(DateUtil.dateToString(new Date(), null));
        et_report_add_content = findViewById(R.id.et_report_add_content);
        et_report_add_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the enclosing views from intercepting this gesture so the multi-line field
                // can scroll its own text; returning false leaves normal EditText touch handling
                // in place.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        iv_report_add_back = findViewById(R.id.iv_report_add_back);
        gv_share_circle_picture = findViewById(R.id.gv_share_circle_picture);
        et_report_add_remark = findViewById(R.id.et_report_add_remark);
        et_report_add_remark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same as for the content field: keeps enclosing scrolling from taking drags on
                // the remark.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        tv_report_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et_report_add_content.getText().toString();
                String title = et_report_add_title.getText().toString();
                // Blank means null, empty or whitespace only, per StringUtils.isBlank; title is
                // checked before content, so at most one toast shows.
                if (StringUtils.isBlank(title)){
                    Toast.makeText(ReportAddActivity.this, R.string.report_add_value_title, Toast.LENGTH_SHORT).show();
                }else if (StringUtils.isBlank(content)){
                    Toast.makeText(ReportAddActivity.this,R.string.report_add_value_content,Toast.LENGTH_SHORT).show();
                }else {
                    if (flag){
                        // Cleared before any compression starts, so a second tap while compression
                        // is still running cannot send the report twice.
                        flag = false;
                        if (mPicPathList.size()>0){
                            Log.e("---", "有图片要上传---");
                            for (int i = 0; i < mPicPathList.size(); i++) {
                                // Compression runs asynchronously; the upload is not sent here but
                                // from onSuccess in compressWithLs once all results are in.
                                compressWithLs(new File(mPicPathList.get(i)),i);
                            }
                        }else {
                            String remark =null;
                            if (et_report_add_remark.getText()!=null){
                                remark = et_report_add_remark.getText().toString();
                            }
                            // With no pictures the list passed is the still-empty compressed list.
                            reportService.addReport(title,content,remark,c_id,mCompressPicPathList);
                        }
                    }else {
                        Toast.makeText(ReportAddActivity.this,R.string.report_add_repeat,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        iv_report_add_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back reopens ReportActivity with the same c_id and then closes this
                // screen.
                Intent intent = new Intent(ReportAddActivity.this,ReportActivity.class);
                intent.putExtra("c_id",c_id);
                ReportAddActivity.this.startActivity(intent);
                ReportAddActivity.this.finish();
            }
        });
        initAdapter();
        //选择图片
        tv_report_add_picture=findViewById(R.id.tv_report_add_picture);
        tv_report_add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportAddActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                // Hands the current selection to the picker under default_list.
                intent.putStringArrayListExtra("default_list", mPicPathList);
                intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                // 检测是否拥有外部存储写入权限
                if (ContextCompat.checkSelfPermission(ReportAddActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 leads to onRequestPermissionsResult, which opens the picker
                    // itself once permission is granted.
                    ActivityCompat.requestPermissions(ReportAddActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // Request code 3 is the value onActivityResult checks for.
                    startActivityForResult(intent, 3);
                }
            }
        });

    }
    /**
     * 初始化适配器
     */
    private void initAdapter() {
        gridViewAddImgesAdpter = new GridViewAddImgesAdpter(ReportAddActivity.this, mPicPathList);
        gv_share_circle_picture.setAdapter(gridViewAddImgesAdpter);
    }
    /**
     * 重写权限调用
     * 返回结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked; only the first grant result decides between opening the
        // picker and showing the denial toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(ReportAddActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putStringArrayListExtra("default_list", mPicPathList);
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
            // 判断是否拥有外部存储写入权限
            if (ContextCompat.checkSelfPermission(ReportAddActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ReportAddActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                startActivityForResult(intent, 3);
            }
        } else {
            Toast.makeText(ReportAddActivity.this, "您拒绝了相册权限，无法上传图片", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning early on null data covers the picker closing without a result, which leaves
        // the current selection unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // 获取到图片地址
            mPicPathList = data.getStringArrayListExtra("select_result");
            gridViewAddImgesAdpter.addItem(mPicPathList);
        }
    }
    /**
     * 压缩某张图片
     */
    private void compressWithLs(File file,int index) {
        // Each call compresses one file; the index goes to Luban with the listener, and the
        // callbacks below run once for that file.
        Luban.get(this)
                .load(file)
                .putGear(3)
                .setCompressListener(index,new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Appending at size() is a plain append, so paths follow callback order,
                        // not picking order. For example, with 3 picked pictures the size after
                        // each callback is 1, 2 and then 3, and only the third callback calls
                        // addReport.
                        mCompressPicPathList.add(mCompressPicPathList.size(),file.getAbsolutePath());
                        // The upload fires once, when the number of results equals the number of
                        // picked pictures.
                        if (mCompressPicPathList.size()==mPicPathList.size()){//图片加载完 上传
                            // Title, content and remark are read now, not at tap time, so edits
                            // made while compression runs are what get sent.
                            String content = et_report_add_content.getText().toString();
                            String title = et_report_add_title.getText().toString();
                            String remark =null;
                            if (et_report_add_remark.getText()!=null){
                                remark = et_report_add_remark.getText().toString();
                            }
                            reportService.addReport(title,content,remark,c_id,mCompressPicPathList);
                            flag = false;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A picture that fails to compress is uploaded as picked, and counts
                        // toward mPicPathList.size() like any other result.
                        onSuccess(file);
                    }
                }).launch();
    }

    /**
     * Grid adapter over the picked paths. Each cell loads its picture with Glide and opens a
     * full-screen Mango viewer on tap, and its delete button removes the path from the shared
     * list.
     */
    class GridViewAddImgesAdpter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * 最多选择图片的个数
         */
        private int maxImages = 9;
        private Context mContext;

        //图片路径集合
        private List<String> picDatas;

        /**
         * 为GridView提供数据的构造函数
         */
        public GridViewAddImgesAdpter(Context mContext, List<String> picDatas) {
            this.picDatas = picDatas;
            this.mContext = mContext;
            inflater = LayoutInflater.from(mContext);
        }

        public int getMaxImages() {
            return maxImages;
        }

        public void setMaxImages(int maxImages) {
            this.maxImages = maxImages;
        }

        /**
         * 重新定义图片集合
         */
        public void addItem(List<String> picDatas) {
            // Replaces the adapter's list reference instead of copying, so later changes to the
            // passed list show in the grid after the next notify.
            this.picDatas = picDatas;
            for (int i = 0; i < this.picDatas.size(); i++) {
                Log.e("fileName--", this.picDatas.get(i));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = picDatas ==null?0:  picDatas.size();
            Log.e("--", "count="+count);
            // Both branches return the list size, so maxImages does not cap the cell count; for
            // example 12 paths give 12 cells.
            if(count >= maxImages){//判断图片是否达到最大张数
                return picDatas.size();
            }else {
                return count;
            }
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return null;
            } else {
                return picDatas.get(position - 1);
            }
        }

        @Override
        public long getItemId(int postion) {
            Log.e("---", "---postion--" + postion);
            return postion;
        }
        @Override
        public View getView(final int postion, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // View recycling: a new cell is inflated only when none is offered, and its ViewHolder
            // is stored in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_publish_pic_add_img, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions outside the list get no image, no click handler and no delete button made
            // visible.
            if (picDatas != null && postion < picDatas.size()) {
                RequestOptions options = new RequestOptions();
                options.priority(Priority.HIGH);
                //使用Glide加载图片
                Glide.with(mContext).load(picDatas.get(postion)).apply(options).into(holder.ivimage);

                holder.ivimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("---", "postion==" + postion + "---" + picDatas.size());
                        // Rechecks the size at tap time because the list may have shrunk after
                        // this cell was bound.
                        if (postion < picDatas.size()) {
                            Log.e("---", "图片加大----");
                            List<MultiplexImage> infos = new ArrayList<>();
                            for (int j = 0; j < picDatas.size(); j++) {
                                // Builds the viewer list from every path so the viewer can swipe
                                // across all pictures, starting at the tapped one.
                                infos.add(new MultiplexImage(picDatas.get(j), 1));
                            }
                            Mango.setImages(infos);
                            Mango.setPosition(postion);
                            Mango.setImageSelectListener(new ImageSelectListener() {
                                @Override
                                public void select(int position) {
                                    Log.d("Mango", "select: " + position);
                                }
                            });
                            // Any exception from opening the viewer is printed and the tap does
                            // nothing more.
                            try {
                                Mango.open(ReportAddActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
                holder.btdel.setVisibility(View.VISIBLE);
                holder.btdel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("---", "删除的click事件" + picDatas.size());
                        // postion was captured when the cell was bound; notifyDataSetChanged
                        // rebinds every cell so the next delete uses fresh indices. Since this
                        // list is mPicPathList, the removed picture is also dropped from the
                        // upload.
                        picDatas.remove(postion);
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the cell's image and delete button so recycled views skip findViewById.
         */
        public class ViewHolder {
            public final ImageView ivimage;
            public final Button btdel;
            public final View root;

            public ViewHolder(View root) {
                ivimage = root.findViewById(R.id.iv_image);
                btdel = root.findViewById(R.id.bt_del);
                this.root = root;
            }
        }
    }
}
