/*
 * Shows one saved work report read from the launching Intent: title, content, remark and its
 * pictures. The ReportDetail must arrive as the Serializable stored under key detail inside the
 * Bundle extra named bundle. Content and remark scroll inside the page's ScrollView by taking over
 * touches while a finger is down. The report's comma-separated image paths are turned into full
 * URLs with AddressUtil.BASE_URL and listed in a grid, and tapping a cell opens a full-screen
 * Mango viewer.
 */
package com.solvitix.upun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.solvitix.upun.R;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.entity.ReportDetail;
import com.solvitix.upun.select.ImageSelectListener;
import com.solvitix.upun.select.Mango;
import com.solvitix.upun.select.MultiplexImage;
import com.solvitix.upun.util.AddressUtil;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* 工作日报详情页面
*/
public class ReportDetailActivity extends BaseActivity {
    private TextView tv_report_d_title;
    private TextView tv_report_d_content;
    private TextView tv_report_d_remark;
    private ImageView iv_report_d_back;
    private GridView gv_report_picture_list;

    private GridViewDetailImgesAdpter gridViewDetailImgesAdpter;
    /**
     * Full image URLs built by initImages; also the list the grid adapter reads.
     */
    private List<String> imagesList = new ArrayList<>();
    private ScrollView sv_d_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report_detail);
        Intent intent = getIntent();
        // The bundle extra must be present and hold a detail entry; otherwise a null dereference
        // ends onCreate before any text is shown.
        ReportDetail reportDetail = (ReportDetail) intent.getBundleExtra("bundle").getSerializable("detail");
        sv_d_content = findViewById(R.id.sv_d_content);
        tv_report_d_title = findViewById(R.id.tv_report_d_title);
        tv_report_d_content = findViewById(R.id.tv_report_d_content);
        iv_report_d_back = findViewById(R.id.iv_report_d_back);
        tv_report_d_remark = findViewById(R.id.tv_report_d_remark);
        gv_report_picture_list = findViewById(R.id.gv_report_picture_list);
        tv_report_d_content.setText(reportDetail.getContent());
        // ScrollingMovementMethod lets the TextView scroll its own text when that text is taller
        // than the view.
        tv_report_d_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_report_d_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While a finger is down or moving, the ScrollView may not intercept, so drags
                // scroll the text; ACTION_UP hands intercepting back so the page can scroll again.
                if (motionEvent.getAction()==MotionEvent.ACTION_UP){
                    sv_d_content.requestDisallowInterceptTouchEvent(false);
                }else {
                    sv_d_content.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        tv_report_d_title.setText(reportDetail.getTitle());
        tv_report_d_remark.setText(reportDetail.getRemark());
        // Same scrolling scheme as the content text.
        tv_report_d_remark.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_report_d_remark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction()==MotionEvent.ACTION_UP){
                    sv_d_content.requestDisallowInterceptTouchEvent(false);
                }else {
                    sv_d_content.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        iv_report_d_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes; unlike the add screen it does not start ReportActivity.
                ReportDetailActivity.this.finish();
            }
        });

        //初始化图片
        initImages(reportDetail.getImgs());
    }

    /**
     * 初始化图片
     * @param image 逗号分隔的图片路径
     */
    private void initImages(String image) {
        // With null or blank imgs no adapter is set, and the grid stays empty.
        if (!StringUtils.isBlank(image)) {
            // split drops trailing empty strings, and trim removes spaces after commas. For
            // example, "a.jpg, b.jpg," gives two URLs: BASE_URL+"a.jpg" and BASE_URL+"b.jpg".
            List<String> images = Arrays.asList(image.split(","));
            for (int i = 0;i< images.size();i++){
                // Reuses the parameter as the loop variable; the original string is not needed
                // after the split.
                image = images.get(i);
                String url = AddressUtil.BASE_URL+image.trim();
                imagesList.add(url);
            }
            gridViewDetailImgesAdpter = new GridViewDetailImgesAdpter(this,imagesList);
            gv_report_picture_list.setAdapter(gridViewDetailImgesAdpter);
            // Passes the same list the adapter already holds, so this only triggers a refresh.
            gridViewDetailImgesAdpter.notifyDataSetChanged(imagesList);
        }
    }

    /**
     * Read-only picture grid with no add cell and no delete buttons: each cell loads one URL with
     * Glide and opens the viewer on tap.
     */
    class GridViewDetailImgesAdpter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * 最多选择图片的个数
         */
        private int maxImages = 10;
        private Context mContext;

        //图片地址集合
        private List<String> picDatas;

        public GridViewDetailImgesAdpter(Context mContext, List<String> picDatas) {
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
        public void notifyDataSetChanged(List<String> picDatas) {
            // Swaps the list reference without copying and redraws the grid.
            this.picDatas = picDatas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One cell per image, as this grid has no add cell. For example, 3 images give 3
            // cells and null gives 0.
            return picDatas ==null?0:  picDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns placeholders; getView reads picDatas directly, so drawing the grid does not
            // depend on these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int postion, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses recycled cells through the ViewHolder kept in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_report_detail_picture_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A position past the list gets no image load and no click handler.
            if (picDatas != null && postion < picDatas.size()) {
                RequestOptions options = new RequestOptions();
                options.priority(Priority.HIGH);
                //使用Glide加载图片
                Glide.with(mContext).load(picDatas.get(postion)).apply(options).into(holder.iv_report_d_image);
                // Tapping passes every URL to Mango and starts at the tapped index, so the viewer
                // can swipe through all pictures; exceptions from opening it are only printed.
                holder.iv_report_d_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("---", "postion==" + postion + "---" + picDatas.size());
                        if (postion < picDatas.size()) {
                            Log.e("---", "图片加大----");
                            List<MultiplexImage> infos = new ArrayList<>();
                            for (int j = 0; j < picDatas.size(); j++) {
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
                            try {
                                Mango.open(ReportDetailActivity.this);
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
            public final ImageView iv_report_d_image;
            public final View root;

            public ViewHolder(View root) {
                iv_report_d_image = root.findViewById(R.id.iv_report_d_image);
                this.root = root;
            }
        }
    }
}
