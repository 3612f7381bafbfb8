/*
 * Grid picker over the device's MediaStore images, optionally led by a camera cell, that returns
 * the chosen file paths under select_result. Intent extras turn the camera cell on or off, set
 * single or multi mode, and supply preselected paths. resultList starts from those paths and
 * drives the check marks, the done counter and the returned list. In single mode a tap or a
 * captured photo returns at once; in multi mode taps toggle selection up to maxCount, and the done
 * button or a capture returns. Back returns RESULT_CANCELED with no data.
 */
package com.solvitix.upun.ui.selector;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvitix.upun.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 从相册(和相机)选择图片，结果放在 select_result 里返回
 */
public class MultiImageSelectorActivity extends FragmentActivity {
    /** 是否显示拍照格子 boolean */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /** 默认已选 ArrayList<String> */
    public static final String EXTRA_DEFAULT_LIST = "default_list";
    /** 选择模式 int：1多选，0单选 */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /** 返回结果 ArrayList<String> */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Values of EXTRA_SELECT_MODE; when the extra is missing, the mode defaults to MODE_MULTI.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /**
     * Request code that onActivityResult matches to recognise the camera's return.
     */
    private static final int REQUEST_CAMERA = 100;

    private boolean showCamera;
    /**
     * Read once in onCreate; it drives tap handling and the visibility of the done button and the
     * checkboxes.
     */
    private int mode;
    //最多选择张数
    private final int maxCount = 9;
    //已选结果，从 default_list 开始，可能含有不在相册里的路径(如服务器图片)
    private ArrayList<String> resultList = new ArrayList<>();
    //相册图片路径，新的在前
    private List<String> images = new ArrayList<>();
    //拍照输出文件
    private File cameraFile;
    /**
     * Its label is rewritten by updateDone after every change to the selection.
     */
    private TextView bt_selector_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multi_image_selector);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_LIST);
        // The extra is optional, so a missing list leaves the selection empty.
        if (defaults != null) {
            resultList.addAll(defaults);
        }

        findViewById(R.id.iv_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        bt_selector_done = findViewById(R.id.bt_selector_done);
        bt_selector_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        //单选时点一下就返回，不需要完成按钮
        bt_selector_done.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        // Run once so the counter already counts preselected paths; for example, two defaults give
        // a label built from 2 and 9 before any tap.
        updateDone();

        // Runs synchronously on the main thread and must finish before the empty check and the
        // adapter below read images.
        loadImages();
        // The empty hint shows only when there are no photos to pick and no camera cell to tap.
        findViewById(R.id.tv_selector_empty).setVisibility(images.isEmpty() && !showCamera ? View.VISIBLE : View.GONE);
        GridView gv_selector_image = findViewById(R.id.gv_selector_image);
        gv_selector_image.setAdapter(new ImageAdapter());
        gv_selector_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell shown, grid position 0 is the camera and photo positions
                // shift by one; the adapter's getItem undoes that shift for getItemAtPosition.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    selectImage(view, (String) parent.getItemAtPosition(position));
                }
            }
        });
    }

    //查询相册图片，新的在前
    private void loadImages() {
        // Only the DATA column, the file path, is requested, and ordering by DATE_ADDED descending
        // puts the newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null; the list then stays empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Index 0 is the DATA column, the only column in the projection.
            images.add(cursor.getString(0));
        }
        cursor.close();
    }

    //点击图片：单选直接返回，多选切换勾选
    private void selectImage(View view, String path) {
        // Single mode replaces any preselected paths with this one and returns at once.
        if (mode == MODE_SINGLE) {
            resultList.clear();
            resultList.add(path);
            finishWithResult();
            return;
        }
        // An already selected path is always removed, freeing a slot, even when the limit has been
        // reached.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (resultList.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.selector_max, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            resultList.add(path);
        }
        // Updates only the tapped cell's checkbox instead of redrawing the grid; getView restores
        // the same state from resultList when cells are recycled.
        CheckBox cb = view == null ? null : view.findViewById(R.id.cb_selector_check);
        if (cb != null) {
            cb.setChecked(resultList.contains(path));
        }
        updateDone();
    }

    private void updateDone() {
        // selector_done is formatted with the selected count and the limit.
        bt_selector_done.setText(getString(R.string.selector_done, resultList.size(), maxCount));
    }

    //调用系统相机拍照
    private void openCamera() {
        // In multi mode the camera is refused when the selection is full, because onActivityResult
        // adds the photo without a limit check; single mode clears first, so it is never blocked.
        if (mode == MODE_MULTI && resultList.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.selector_max, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        // App-specific pictures directory; mkdirs makes sure it exists before the camera writes
        // into it.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file name comes from the current time, to the second, in the yyyyMMdd_HHmmss
        // pattern.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        // onActivityResult takes the photo path from this field rather than from the returned
        // Intent.
        cameraFile = new File(dir, name);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full image into this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        try {
            // Catching this means a device with no camera app gets a toast instead of a crash.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.selector_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍好的照片加入结果并直接返回
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Single mode returns only the new photo, while multi mode appends it to the existing
            // choices.
            if (mode == MODE_SINGLE) {
                resultList.clear();
            }
            resultList.add(cameraFile.getAbsolutePath());
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(resultList));
        setResult(RESULT_OK, data);
        finish();
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera when it is enabled; for example, 20 photos give 21
            // cells.
            return showCamera ? images.size() + 1 : images.size();
        }

        @Override
        public Object getItem(int position) {
            if (showCamera) {
                // The camera cell has no path, so it maps to null; every other position maps to
                // the image one index earlier.
                return position == 0 ? null : images.get(position - 1);
            }
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, the camera cell and the photo cell, so a convertView is only
            // recycled within its own type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(MultiImageSelectorActivity.this);
            // The camera cell has no per-position content, so a recycled one is returned
            // unchanged.
            if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_multi_image_selector_camera, parent, false);
                }
                return convertView;
            }
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_multi_image_selector, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = (String) getItem(position);
            // Loaded as a File because the entries are filesystem paths from the DATA column.
            Glide.with(MultiImageSelectorActivity.this).load(new File(path)).into(holder.iv_selector_image);
            holder.cb_selector_check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            // Set on every bind because a recycled cell still carries the checked state of its
            // previous path.
            holder.cb_selector_check.setChecked(resultList.contains(path));
            return convertView;
        }
    }

    /**
     * Caches a photo cell's two child views in its tag, so binding skips findViewById.
     */
    static class ViewHolder {
        final ImageView iv_selector_image;
        final CheckBox cb_selector_check;

        ViewHolder(View root) {
            iv_selector_image = root.findViewById(R.id.iv_selector_image);
            cb_selector_check = root.findViewById(R.id.cb_selector_check);
        }
    }
}
