/*
 * Shows a list of images one per page and lets the user flip each one's selected flag, then hands
 * the whole list, deselected entries included, to PublishOrderActivity. The intent supplies the
 * list and the starting page. updateMenu reads the pager's current index to refresh the counter
 * title and toggle button after each page change or toggle. operationMenu is the callback each
 * page fragment calls on a tap to hide or show the title and bottom bar together.
 */
package com.symerio.miaosha.activity.photo_picker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symerio.androidphotopickerlibrary.utils.FileInfo;
import com.symerio.androidphotopickerlibrary.vo.ImageThumbnails;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.photoviewer.PhotoListViewerFragment;
import com.symerio.miaosha.activity.showorder.PublishOrderActivity;

import java.util.ArrayList;

/**
 * 已选图片的确认：逐张大图查看，可取消选中；确定后把图片集合（含选中状态）交回PublishOrderActivity
 */
public class SelectedImageListConfirmActivitiy extends FragmentActivity implements
        PhotoListViewerFragment.SelectedImageShowFragmentDelegate {
    private ArrayList<ImageThumbnails> imageList;
    private ViewPager pager;
    private TextView titleText;
    private Button toggleBtn;
    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image_list_confirm);
        // updateMenu indexes this list at the current page, so it needs at least one entry.
        imageList = getIntent().getParcelableArrayListExtra("extra_selected_images");
        titleText = (TextView) findViewById(R.id.confirm_selected_image_thumbnial_title);
        bottomBar = findViewById(R.id.confirm_selected_image_bottom_bar);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before setCurrentItem so the requested index has pages to land on;
        // ViewPager clamps an index past the end to the last page.
        pager.setAdapter(new ImageListPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(getIntent().getIntExtra("extra_show_img_index", 0));
        // The listener is added after the initial jump, so that jump does not trigger updateMenu;
        // the call at the end of onCreate covers it instead.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateMenu();
            }
        });
        toggleBtn = (Button) findViewById(R.id.confirm_selected_image_toggle);
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageThumbnails img = imageList.get(pager.getCurrentItem());
                // Flips the flag on the shared entry in imageList; only the labels are redrawn,
                // the page image stays as it is.
                img.setSelected(!img.isSelected());
                updateMenu();
            }
        });
        findViewById(R.id.confirm_selected_image_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedImageListConfirmActivitiy.this, PublishOrderActivity.class);
                // Every image goes back with its flag, not only the selected ones.
                intent.putParcelableArrayListExtra("extra_selected_images", imageList);
                startActivity(intent);
                finish();
            }
        });
        updateMenu();
    }

    private void updateMenu() {
        // The counter is 1-based: the third page of five shows 3/5.
        titleText.setText((pager.getCurrentItem() + 1) + "/" + imageList.size());
        boolean isSelected = imageList.get(pager.getCurrentItem()).isSelected();
        toggleBtn.setText(isSelected ? "已选中" : "未选中");
        // Text color and background switch together with the label, so the button shows one of two
        // consistent looks.
        toggleBtn.setTextColor(getResources().getColor(isSelected ? R.color.white : R.color.app_main_theme_color));
        toggleBtn.setBackgroundResource(isSelected ? R.drawable.common_red_btn_selector
                : R.drawable.common_white_btn_selector);
    }

    /**
     * 点击图片时显示或隐藏上下菜单
     */
    @Override
    public void operationMenu() {
        // The title's current visibility is the single state for both views, so the title and
        // bottom bar always stay in step.
        int visibility = titleText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        titleText.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }

    private class ImageListPagerAdapter extends FragmentStatePagerAdapter {
        public ImageListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ImageThumbnails img = imageList.get(position);
            // The big file is preferred when it exists; an image whose big file was never made
            // shows its source file instead.
            String path = FileInfo.isFileExit(img.getBigImgPath()) ? img.getBigImgPath() : img.getSourceImgPath();
            Bundle args = new Bundle();
            args.putString("extra_selected_image_url", "file://" + path);
            // FragmentStatePagerAdapter may destroy pages and call this again, so the path is
            // chosen each time a page is created.
            return PhotoListViewerFragment.newInstance(args);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }
    }
}
