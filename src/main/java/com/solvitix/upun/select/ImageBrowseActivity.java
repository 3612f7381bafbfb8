/*
 * Full-screen pager that shows the images and start index stored in Mango's static fields, reading
 * them once in onCreate. Each page is a new ImageView filled by Glide and cleared when the pager
 * destroys it, and tapping any page closes the screen. On every page change the n/total label is
 * refreshed, and Mango's listener, if one is set, receives the new position. The ImageBrowseView
 * methods expose the current page, this activity as a Context, and its launch Intent.
 */
package com.solvitix.upun.select;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvitix.upun.R;
import com.solvitix.upun.select.view.ImageBrowseView;

import java.util.List;

/**
 * 全屏图片浏览，图片和起始位置来自 Mango
 */
public class ImageBrowseActivity extends FragmentActivity implements ImageBrowseView {
    private ViewPager vp_image_browse;
    private TextView tv_image_browse_index;
    private List<MultiplexImage> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_browse);
        vp_image_browse = findViewById(R.id.vp_image_browse);
        tv_image_browse_index = findViewById(R.id.tv_image_browse_index);
        // Mango's state is read only here, so its setters must be called before open; the
        // adapter's getCount calls size on this list.
        setImageBrowse(Mango.getImages(), Mango.getPosition());
    }

    @Override
    public void setImageBrowse(List<MultiplexImage> data, int selectImageIndex) {
        images = data;
        vp_image_browse.setAdapter(new BrowseAdapter());
        // Called after setAdapter because the pager needs the page count to place the index; false
        // jumps to the page without the scroll animation.
        vp_image_browse.setCurrentItem(selectImageIndex, false);
        // Set explicitly because the listener below is added after the jump and so is not told
        // about the starting page.
        showIndex(selectImageIndex);
        vp_image_browse.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
                ImageSelectListener listener = Mango.getImageSelectListener();
                if (listener != null) {
                    listener.select(position);
                }
            }
        });
    }

    //显示 n/total
    private void showIndex(int position) {
        // Converts the zero-based position to one-based; for example, position 0 of 5 images shows
        // 1/5.
        tv_image_browse_index.setText((position + 1) + "/" + images.size());
    }

    @Override
    public int getPosition() {
        return vp_image_browse.getCurrentItem();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    public Intent getDataIntent() {
        return getIntent();
    }

    class BrowseAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageBrowseActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.BLACK);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //本地路径和网络地址都交给 Glide
            Glide.with(ImageBrowseActivity.this).load(images.get(position).getPath()).into(imageView);
            //点击图片关闭
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Glide's clear cancels any pending load for the removed view and releases its
            // resource.
            container.removeView(view);
            Glide.with(ImageBrowseActivity.this).clear(view);
        }
    }
}
