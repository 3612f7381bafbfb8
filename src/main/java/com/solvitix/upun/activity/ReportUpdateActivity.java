/*
 * Lets the user edit an existing report. The title, content and remark fields and a picture grid
 * are filled from a ReportDetail passed in the launching intent; the user can then remove pictures
 * or pick new ones, and the edited report is sent through ReportServiceImpl. imagesList is the one
 * list that the grid shows, that the picker returns into and that the delete buttons shrink, while
 * detailImages keeps the server pictures as they were loaded. On submit the two lists are matched
 * by file name. Server pictures no longer shown become a comma-separated delete list, and shown
 * pictures not on the server are each compressed with Luban. updateReport runs once every
 * compression callback has arrived, or right away when no new picture was added.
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
import android.text.Editable;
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
import com.solvitix.upun.entity.ReportDetail;
import com.solvitix.upun.select.ImageSelectListener;
import com.solvitix.upun.select.Mango;
import com.solvitix.upun.select.MultiplexImage;
import com.solvitix.upun.service.ReportServiceImpl;
import com.solvitix.upun.ui.selector.MultiImageSelectorActivity;
import com.solvitix.upun.util.AddressUtil;
import com.solvitix.upun.util.luban.Luban;
import com.solvitix.upun.util.luban.OnCompressListener;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description：上报更新
 */
public class ReportUpdateActivity extends BaseActivity {

    /**
     * Value of the "c_id" intent extra, 0 when absent; it is forwarded unchanged to updateReport
     * and to ReportActivity when going back.
     */
    private Integer c_id;
    private ReportDetail detail;//服务器返回的任务实体
    private GridView gv_report_update_picture;
    private ImageView iv_report_u_back;
    private TextView tv_report_update_picture;
    private EditText et_report_u_title;
    private EditText et_report_update_remark;
    private EditText et_report_u_content;
    private GridViewUpdateImgesAdpter gridViewUpdateImgesAdpter;
    private ReportServiceImpl reportService;
    private TextView tv_report_update;
    private List<String> detailImages = new ArrayList<>();//服务器返回的任务队列图片
    private ArrayList<String> imagesList = new ArrayList<>();//图片队列，用作展示
    private List<String> mCompressPicPathList = new ArrayList<>();//压缩队列,用作提交服务器

    private List<String> submitList = new ArrayList<>();//点击提交按钮的时候，需要对比，和库里原本的队列之前的差，通过图片名称对比，截取最后一个/后的字符串：
    /**
     * Guards against a double submission. The first click that passes validation clears it, and
     * each later click only shows the repeat toast.
     */
    private boolean flag = true;
    /**
     * Comma-separated names of the server pictures the user removed, e.g. "y.jpg,w.jpg"; it is
     * built during submit and sent with updateReport.
     */
    private String delFileNames = "";
    private String tag = "---ReportUpdateActivity---";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report_update);
        Intent intent = getIntent();
        c_id = intent.getIntExtra("c_id", 0);
        Bundle bundle = intent.getBundleExtra("bundle");
        // The launching intent must carry a Bundle under "bundle" that holds the ReportDetail
        // under "detail"; the text fields below are filled straight from it.
        detail = (ReportDetail) bundle.getSerializable("detail");
        reportService = new ReportServiceImpl(this);
        gv_report_update_picture = findViewById(R.id.gv_report_update_picture);
        iv_report_u_back = findViewById(R.id.iv_report_u_back);
        et_report_u_title = findViewById(R.id.et_report_u_title);
        et_report_update_remark = findViewById(R.id.et_report_update_remark);
        et_report_update_remark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //解决edittext和listview mScrollView 和listview item的滑动冲突问题
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the touch unconsumed, so the EditText still handles the
                // event itself.
                return false;
            }
        });
        et_report_u_content = findViewById(R.id.et_report_u_content);
        et_report_u_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //解决edittext和listview mScrollView 和listview item的滑动冲突问题
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Same handling as the remark field.
                return false;
            }
        });
        tv_report_update = findViewById(R.id.tv_report_update);
        et_report_u_title.setText(detail.getTitle());
        et_report_u_content.setText(detail.getContent());
        et_report_update_remark.setText(detail.getRemark());
        // Order matters here. initAdapter attaches a grid adapter over the still-empty imagesList,
        // then initImages fills imagesList from the detail and installs a new adapter; with no
        // pictures, the empty adapter from initAdapter stays.
        initView();
        initAdapter();
        initImages(detail.getImgs());
        initUpdatePic();
    }

    //=================上报图片的添加和更新相关==================
    private void initUpdatePic() {
        tv_report_update_picture = findViewById(R.id.tv_report_update_picture);
        tv_report_update_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("---","---加号---");
                Intent intent = new Intent(ReportUpdateActivity.this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 默认选择
                intent.putStringArrayListExtra("default_list", imagesList);
                // 设置模式 (多选)
                intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                // Without storage permission, a permission request is made instead of opening the
                // picker, and the picker then opens from onRequestPermissionsResult once the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(ReportUpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReportUpdateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // Request code 3 is the one onActivityResult handles. default_list pre-selects
                    // the pictures currently shown, server URLs included.
                    startActivityForResult(intent, 3);
                }

            }
        });
    }

    //相册的权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked and only the first result is read, which matches the single
        // permission asked for above.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(ReportUpdateActivity.this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", true);
            // 默认选择
            intent.putStringArrayListExtra("default_list", imagesList);
            // 设置模式 (多选)
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
            // Builds the same picker intent as initUpdatePic and repeats the permission check
            // before launching.
            if (ContextCompat.checkSelfPermission(ReportUpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ReportUpdateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                startActivityForResult(intent, 3);
            }
        } else {
            Toast.makeText(ReportUpdateActivity.this, "您拒绝了相册权限，无法上传图片", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 加载图片队列
     *
     * @param images
     */
    private void initImages(String images) {
        if (!StringUtils.isBlank(images)) {
            // Images arrive as one comma-separated string of relative paths; e.g. "a.jpg, b.jpg"
            // becomes BASE_URL+"a.jpg" and BASE_URL+"b.jpg" after trimming.
            List<String> imagesL = Arrays.asList(images.split(","));
            for (int i = 0; i < imagesL.size(); i++) {
                //绝对路径
                String imagePath = AddressUtil.BASE_URL +
                        imagesL.get(i).trim();
                Log.e("---", imagePath);
                detailImages.add(imagePath);
            }
            // imagesList starts as a copy of detailImages, so the submit diff finds no change
            // until the user deletes or picks pictures.
            imagesList.addAll(detailImages);
            // Replaces the adapter made in initAdapter; both wrap the same imagesList object.
            gridViewUpdateImgesAdpter = new GridViewUpdateImgesAdpter(this, imagesList);
            gv_report_update_picture.setAdapter(gridViewUpdateImgesAdpter);
            gridViewUpdateImgesAdpter.notifyDataSetChanged(imagesList);
        }
    }

    //=========================上报内容的提交相关================================
    private void initView() {
        tv_report_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable content = et_report_u_content.getText();
                // Content is checked before title, so only one toast shows when both are blank.
                if (StringUtils.isBlank(content.toString())) {
                    Toast.makeText(ReportUpdateActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (StringUtils.isBlank(et_report_u_title.getText().toString())) {
                        Toast.makeText(ReportUpdateActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        String remark1="";
                        if(et_report_update_remark.getText()!=null)
                            remark1=et_report_update_remark.getText().toString();
                        Log.e("---","flag="+flag);
                        // The guard is cleared before any work starts, so a second tap during
                        // compression or upload cannot submit again.
                        if(flag){
                            flag=false;
                            //找出detailImages和imagesList之间的不同之处，通过图片名称对比，截取最后一个/后的字符串：
                            //判断调整前的图片集合中，是否还存在调整后的集合中
                            for(int i=0;i<detailImages.size();i++){
                                //网络调整前的图片名称
                                String pre = detailImages.get(i);
                                // Takes the name after the last separator; e.g.
                                // BASE_URL+"upload/x.jpg" gives "x.jpg". Matching by name lets
                                // server URLs be compared with the local paths returned by the
                                // picker.
                                String prename = pre.substring(pre.lastIndexOf(File.separator)+1);
                                // This local flag shadows the submit guard field; it stays true
                                // when the server picture is not found among the shown ones.
                                boolean flag = true;
                                for(int j=0;j<imagesList.size();j++){
                                    String after = imagesList.get(j);
                                    String afername = after.substring(after.lastIndexOf(File.separator)+1);
                                    if(afername.equals(prename)){
                                        flag = false;
                                    }
                                }
                                // Names are joined with commas, with no leading comma before the
                                // first.
                                if(flag){
                                    if(delFileNames.equals(""))
                                        delFileNames = prename ;
                                    else
                                        delFileNames = delFileNames +","+ prename ;
                                }
                            }
                            Log.e("----","delFileNames="+delFileNames);
                            //添加到数据库并需要删除的文件，路径因为是本地的所以就截取最后一个/后的字符串
                            //找出imagesList比detailImages多出用户添加的图片，通过图片名称对比，在提交时单独和压缩包进行添加
                            for(int i=0;i<imagesList.size();i++){
                                String after=imagesList.get(i);
                                // Unlike the first loop, this keeps the leading separator. Both
                                // sides are cut the same way, so equal names still compare equal,
                                // e.g. "/x.jpg".
                                String afername=after.substring(after.lastIndexOf(File.separator));
                                boolean flag=true;//true说明可以用来提交服务器
                                for(int j=0;j<detailImages.size();j++){
                                    String pre=detailImages.get(j);
                                    String prename= pre.substring(pre.lastIndexOf(File.separator));
                                    if(afername.equals(prename)){
                                        flag=false;
                                    }
                                }
                                // A shown picture whose name matches no server picture counts as
                                // newly added. A local file that shares a name with a server
                                // picture is therefore treated as already uploaded.
                                if(flag){
                                    Log.e("-------","imagesList.get(i)="+imagesList.get(i));
                                    //有更新才会加入这个集合
                                    submitList.add(imagesList.get(i));
                                }

                            }
                            Log.e("---","submitList.size()="+submitList.size());
                            // Each new picture is compressed asynchronously. The upload is sent
                            // from the compress callback when the last result arrives, not here.
                            if(submitList.size()>0){//不然不会执行compressWithLs
                                for(int i=0;i<submitList.size();i++){
                                    compressWithLs(new File(submitList.get(i)),i);
                                }
                            }else{//没有更新过图片，不需要调用compressWithLs了
                                // No new pictures: the upload is sent at once with the still-empty
                                // mCompressPicPathList, carrying the text fields and delFileNames.
                                String contents = et_report_u_content.getText().toString();
                                String title = et_report_u_title.getText().toString();
                                String remark2=remark1;
                                if(et_report_update_remark.getText()!=null)
                                    remark2=et_report_update_remark.getText().toString();
                                reportService.updateReport(title, contents, detail.getId(),c_id,remark2, mCompressPicPathList,delFileNames);

                            }

                        }else{
                            Toast.makeText(ReportUpdateActivity.this,R.string.report_add_repeat, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        iv_report_u_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back starts ReportActivity with the same c_id and finishes this screen,
                // instead of relying on the back stack.
                Intent intent = new Intent(ReportUpdateActivity.this,ReportActivity.class);
                intent.putExtra("c_id",c_id);
                startActivity(intent);
                finish();
            }
        });
    }
//------------------------end-----------------------------------

    class GridViewUpdateImgesAdpter extends BaseAdapter {

        /**
         * The same list object as imagesList until onActivityResult swaps both, so removals here
         * also change what the submit diff reads.
         */
        private List<String> picDatas;
        private LayoutInflater inflater;
        private Context mContext;
        private int maxImages =9;

        public GridViewUpdateImgesAdpter(Context context, List<String> picDatas) {
            this.picDatas = picDatas;
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        public int getMaxImages() {
            return maxImages;
        }

        public void setMaxImages(int maxImages) {
            this.maxImages = maxImages;
        }

        public void notifyDataSetChanged(List<String> picDatas) {
            this.picDatas = picDatas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The result is the list size, or 0 when the list is null; the maxImages branch
            // assigns the same size again.
            int count = picDatas == null ? 0 : picDatas.size();
            if (count >= maxImages)
                count = picDatas.size();
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View recycling: a new cell inflates the layout and stores its ViewHolder as the tag,
            // and a recycled cell reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_publish_pic_add_img, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (picDatas != null && position < picDatas.size()) {
                // Glide loads both server URLs and local file paths here, at high priority.
                RequestOptions options = new RequestOptions();
                options.priority(Priority.HIGH);
                Glide.with(mContext)
                        .load(picDatas.get(position))
                        .apply(options)
                        .into(holder.ivimage);

                holder.btdel.setVisibility(View.VISIBLE);

                holder.btdel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when the cell was bound;
                        // notifyDataSetChanged rebinds the cells so their captured positions match
                        // the list again.
                        picDatas.remove(position);
                        notifyDataSetChanged();
                    }
                });

                holder.ivimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("---","postion=="+position+"---"+picDatas.size());
                        if (position<picDatas.size()) {
                            // Builds the viewer list from all current pictures and opens Mango at
                            // the tapped one; the select callback only logs.
                            List<MultiplexImage> images=new ArrayList<>();
                            for(int i=0;i<picDatas.size();i++){
                                images.add(new MultiplexImage(picDatas.get(i),1));
                            }
                            Mango.setImages(images);
                            Mango.setPosition(position);
                            Mango.setImageSelectListener(new ImageSelectListener() {
                                @Override
                                public void select(int position) {
                                    Log.d("Mango", "select: " + position);
                                }
                            });
                            // Exceptions from opening the viewer are only printed, so a failed
                            // open leaves the screen as it was.
                            try {
                                Mango.open(ReportUpdateActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public final View root;
            public final ImageView ivimage;
            public final Button btdel;


            public ViewHolder(View root) {
                ivimage = root.findViewById(R.id.iv_image);
                btdel = root.findViewById(R.id.bt_del);
                this.root = root;
            }
        }
    }

//-----------------------------end-------------------------

//----------------------initAdapter()-----------------------
    /**
     * 加载图片列表
     */
    private void initAdapter() {
        gridViewUpdateImgesAdpter = new GridViewUpdateImgesAdpter(this, imagesList);
        gv_report_update_picture.setAdapter(gridViewUpdateImgesAdpter);
    }

    //-----------------------end-------------------------

//-----------------------onActivityResult-------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early when there is no result data; after that, only request code 3 with
        // RESULT_OK is handled.
        if (data==null)
            return;
        if (requestCode == 3 && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // The picker's result replaces imagesList with a new object, and the adapter is
            // pointed at it so deletions keep acting on the list that the submit diff reads.
            imagesList = images;
            gridViewUpdateImgesAdpter.notifyDataSetChanged(imagesList);
        }
    }

    //-----------------------end-------------------------

//---------------compressWithLs(File file, int index)--------------------
    private void compressWithLs(File file,final int index) {
        // Compresses one file with Luban at gear 3 and reports through the listener; index is
        // passed to setCompressListener and appears in the log.
        Luban.get(this)
                .load(file)
                .putGear(3)
                .setCompressListener(index,new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                Log.e("----","i=="+index+"---mCompressPicPathList.size()="+mCompressPicPathList.size());
                                // Adding at size() appends, so paths are stored in the order the
                                // compressions finish, which may differ from submitList order.
                                mCompressPicPathList.add(mCompressPicPathList.size(), file.getAbsolutePath());
                                // Reaching submitList.size() marks the last result; e.g. with 3
                                // new pictures, the third callback sends the upload with all three
                                // compressed paths.
                                if (mCompressPicPathList.size() == submitList.size()) {
                                    String contents = et_report_u_content.getText().toString();
                                    String title = et_report_u_title.getText().toString();
                                    // Unlike the path with no new pictures, remark starts as null
                                    // rather than an empty string here.
                                    String remark=null;
                                    if(et_report_update_remark.getText()!=null)
                                        remark=et_report_update_remark.getText().toString();
                                    Log.e(tag,detail.getId()+"=id");
                                    reportService.updateReport(title, contents, detail.getId(),c_id,remark, mCompressPicPathList,delFileNames);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A picture that fails to compress is uploaded as picked, and
                                // counts toward submitList.size() like any other result.
                                onSuccess(file);
                            }
                        }
                ).launch();
    };
//-----------------------end-------------------------

}
