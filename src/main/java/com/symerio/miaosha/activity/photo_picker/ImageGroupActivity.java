/*
 * Lets the user choose images from the device's media store and hands them to
 * PublishOrderActivity. onCreate reads the picker parameters and any earlier selection from the
 * intent, fills imageList through loadImages, then shows it in a grid whose taps go to toggle.
 * selectedCount is shared state that loadImages, toggle and the confirm button label all read or
 * change. confirm makes sure each selected image has its big file, then starts
 * PublishOrderActivity with only the selected entries and finishes.
 */
package com.symerio.miaosha.activity.photo_picker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.symerio.androidphotopickerlibrary.imgdisplayconfig.PhotoPickerImageDisplayConfig;
import com.symerio.androidphotopickerlibrary.thumbnailsloader.ImageThumbnailsBuilder;
import com.symerio.androidphotopickerlibrary.utils.DeviceInfoUtil;
import com.symerio.androidphotopickerlibrary.utils.FileInfo;
import com.symerio.androidphotopickerlibrary.vo.ImageThumbnails;
import com.symerio.androidphotopickerlibrary.vo.ScreenSizeInfo;
import com.symerio.androidphotopickerlibrary.vo.StartPhotoPickerNeedParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;
import com.symerio.miaosha.activity.showorder.PublishOrderActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 相册选图：列出手机里的图片（最新的在前），点击选中或取消，最多选StartPhotoPickerNeedParams规定的张数；
 * 完成后生成上传用的大图，把选中的图片交回PublishOrderActivity（onNewIntent）
 */
public class ImageGroupActivity extends TopBarBaseActivity {
    /**
     * Must be read before loadImages, which uses its cache save path for every entry, and toggle
     * and updateConfirmText read its max count.
     */
    private StartPhotoPickerNeedParams needParams;
    private ArrayList<ImageThumbnails> imageList = new ArrayList<ImageThumbnails>();
    /**
     * Number of entries in imageList marked selected; loadImages and toggle keep it in step, and
     * toggle compares it with the max count.
     */
    private int selectedCount;
    /**
     * Cell height in pixels: a third of the screen width, for example 1080 / 3 = 360.
     */
    private int cellSize;
    private ImageGroupAdapter adapter;
    private Button confirmBtn;
    private final DisplayImageOptions displayOption = PhotoPickerImageDisplayConfig.generateDisplayImageOptionsNoCatchDisk();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        needParams = (StartPhotoPickerNeedParams) intent.getSerializableExtra("start_photo_need_params");
        // Runs before the grid and button exist; it only fills imageList and selectedCount.
        loadImages(intent.<ImageThumbnails> getParcelableArrayListExtra("extra_selected_images"));

        cellSize = DeviceInfoUtil.getScreenWidth(getApplicationContext()) / 3;
        GridView grid = (GridView) findViewById(R.id.image_group_grid);
        adapter = new ImageGroupAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes imageList directly because the adapter's count is that
                // list's size.
                toggle(imageList.get(position));
            }
        });
        confirmBtn = (Button) findViewById(R.id.image_group_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Sets the starting label; with two preselected images and a max of 9 it reads 完成(2/9).
        updateConfirmText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_group;
    }

    @Override
    protected String getViewTitle() {
        return "选择图片";
    }

    /**
     * 已选的图片保持选中；不在相册里的（如拍照的）排在最前
     */
    private void loadImages(ArrayList<ImageThumbnails> selectedList) {
        // Paths already chosen; each one is removed when found in the media store, so at the end
        // the set holds only the paths the store did not list.
        HashSet<String> selectedPaths = new HashSet<String>();
        if (selectedList != null) {
            for (ImageThumbnails img : selectedList) {
                selectedPaths.add(img.getSourceImgPath());
            }
        }
        // Only the file path column is fetched, read as column 0 below, and newest modified images
        // come first; the query may return null, which both the loop and the close guard allow
        // for.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows whose file no longer exists are skipped.
            if (FileInfo.isFileExit(path)) {
                ImageThumbnails img = new ImageThumbnails(needParams.getPickerPhotoCacheSavePath(), path);
                // remove is true only the first time a path matches, so a path listed twice by the
                // store is marked once; the entry is a new ImageThumbnails, not the object that
                // was passed in.
                if (selectedPaths.remove(path)) {
                    img.setSelected(true);
                    selectedCount++;
                }
                imageList.add(img);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Leftover paths are each inserted at index 0, so the last of them ends up first
        // (leftovers A then B give B, A, then the store images). contains does not remove, so a
        // path repeated in selectedList is added once per occurrence, and nothing here caps
        // selectedCount at the max.
        if (selectedList != null) {
            for (ImageThumbnails img : selectedList) {
                if (selectedPaths.contains(img.getSourceImgPath())) {
                    img.setSelected(true);
                    imageList.add(0, img);
                    selectedCount++;
                }
            }
        }
    }

    private void toggle(ImageThumbnails img) {
        // Deselecting is always allowed. Selecting is refused with a toast once selectedCount has
        // reached the max (for example 9 of 9), and that branch returns before the refresh because
        // nothing changed.
        if (img.isSelected()) {
            img.setSelected(false);
            selectedCount--;
        } else if (selectedCount >= needParams.getMaxSelectCount()) {
            Toast.makeText(this, "最多只能选择" + needParams.getMaxSelectCount() + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            img.setSelected(true);
            selectedCount++;
        }
        // Redraws the grid so each cell's highlight follows the new state.
        adapter.notifyDataSetChanged();
        updateConfirmText();
    }

    private void updateConfirmText() {
        confirmBtn.setText("完成(" + selectedCount + "/" + needParams.getMaxSelectCount() + ")");
    }

    private void confirm() {
        // Screen size is handed to the builder that makes the big images.
        ScreenSizeInfo screenSizeInfo = new ScreenSizeInfo(DeviceInfoUtil.getScreenWidth(getApplicationContext()),
                DeviceInfoUtil.getScreenHeight(getApplicationContext()));
        ArrayList<ImageThumbnails> selectedList = new ArrayList<ImageThumbnails>();
        // Selected entries are collected in imageList order, so leftovers from loadImages come
        // first.
        for (ImageThumbnails img : imageList) {
            if (img.isSelected()) {
                // 上传的是大图，没有就生成
                if (!FileInfo.isFileExit(img.getBigImgPath())) {
                    // Generated only when the big file is missing, so files built on an earlier
                    // confirm are reused.
                    ImageThumbnailsBuilder.getInstance().geneateImageBigThumbnailsFile(img, screenSizeInfo,
                            getApplicationContext());
                }
                selectedList.add(img);
            }
        }
        // Only the selected entries travel on; the picker then closes itself.
        Intent intent = new Intent(this, PublishOrderActivity.class);
        intent.putParcelableArrayListExtra("extra_selected_images", selectedList);
        startActivity(intent);
        finish();
    }

    private class ImageGroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its size, scale type and padding, so those are set only on
            // views created here.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageGroupActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A twentieth of the cell, for example 360 / 20 = 18 px, leaving a ring in which
                // the background color set below shows around the image.
                int padding = cellSize / 20;
                imageView.setPadding(padding, padding, padding, padding);
            }
            // Both colors are set below because a recycled view may still carry the previous
            // item's highlight.
            ImageThumbnails img = imageList.get(position);
            // 选中的图片带红框
            imageView.setBackgroundColor(img.isSelected() ? getResources().getColor(R.color.app_main_theme_color)
                    : getResources().getColor(R.color.transparent));
            ImageLoader.getInstance().displayImage("file://" + img.getSourceImgPath(), imageView, displayOption);
            return imageView;
        }
    }
}
