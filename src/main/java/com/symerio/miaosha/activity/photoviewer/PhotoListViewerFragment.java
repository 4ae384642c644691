/*
 * One full-screen page that shows a single image whose URL comes from the
 * "extra_selected_image_url" argument, and forwards taps to its host. newInstance is how that
 * argument is passed in. onAttach captures the host before onCreateView wires the tap listener to
 * it.
 */
package com.symerio.miaosha.activity.photoviewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symerio.miaosha.base.imgloader.ImgLoadUtil;

/**
 * 大图查看界面中的一页：显示一张图片，点击图片交给宿主Activity处理
 */
public class PhotoListViewerFragment extends Fragment {

    /**
     * 宿主Activity需实现：点击图片时调用
     */
    public interface SelectedImageShowFragmentDelegate {
        void operationMenu();
    }

    private SelectedImageShowFragmentDelegate delegate;

    /**
     * setArguments keeps the bundle when the framework recreates the fragment, which a constructor
     * parameter would not survive.
     */
    public static Fragment newInstance(Bundle args) {
        PhotoListViewerFragment fragment = new PhotoListViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the delegate interface; any other activity causes a
        // ClassCastException on attach.
        delegate = (SelectedImageShowFragmentDelegate) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER scales the whole image to fit the page without cropping it.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.operationMenu();
            }
        });
        // displayImage uses the rounded-corner options, so corners are rounded here too.
        ImgLoadUtil.displayImage(getArguments().getString("extra_selected_image_url"), imageView);
        return imageView;
    }
}
