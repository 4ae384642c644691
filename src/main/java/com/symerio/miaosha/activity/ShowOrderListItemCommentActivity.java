/*
 * Shows one show-order post with its comment list and lets the user add a comment. The post
 * arrives as a Parcelable extra, and without it the activity closes at once. The base class loads
 * comments from getRequestType with page 0, places the list in containerView through
 * addListViewToContainer, and builds rows with getCovertView and initCovertView over voList. The
 * header shows the author, time, text and up to three images that open a full-screen viewer. A new
 * comment is put at the top of the list at once and then posted; users without an access key are
 * sent to login instead.
 */
package com.symerio.miaosha.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.androidphotopickerlibrary.utils.DeviceInfoUtil;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseActivity;
import com.symerio.miaosha.activity.photoviewer.PhotoListViewerActivitiy;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.bean.ShowOrderBean;
import com.symerio.miaosha.bean.ShowOrderMediaVO;
import com.symerio.miaosha.bean.showorders.ShowOrderItemCommentBean;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.global.Globe;
import com.symerio.miaosha.util.SoftInputUtils;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.TimeUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShowOrderListItemCommentActivity extends RefreshingListBaseActivity {
    public static final String SHOW_ORDER_BEAN = "show_order_bean";
    private LayoutInflater inflater;
    /**
     * Backing list for the rows; the base class reads it through getViewListData, and new local
     * comments go in at index 0.
     */
    private ArrayList<ShowOrderItemCommentBean> voList = new ArrayList<ShowOrderItemCommentBean>();
    private ShowOrderBean orderBean;
    private EditText sendContent;
    private Button sendContentBtn;
    private LinearLayout commentInputBar;
    /**
     * Side length in px of each header thumbnail, computed in initHeaderView.
     */
    private int smallPBImgSize;
    private int pbImgPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            orderBean = (ShowOrderBean) intent.getParcelableExtra(SHOW_ORDER_BEAN);
        }
        // Returning here stops the rest of setup, which reads orderBean throughout.
        if (orderBean == null) {
            finish();
            return;
        }
        // containerView is inherited and must be set before updateListView and loadListData run.
        containerView = (LinearLayout) findViewById(R.id.list_view_container);
        inflater = LayoutInflater.from(this);
        initView();
        updateListView();
        loadListData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_order_list_item_comment;
    }

    @Override
    protected String getViewTitle() {
        return "评论详情";
    }

    private void initView() {
        sendContentBtn = (Button) findViewById(R.id.comment_send_btn);
        sendContentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentOrder();
            }
        });
        sendContent = (EditText) findViewById(R.id.comment_content);
        commentInputBar = (LinearLayout) findViewById(R.id.comment_input_bar);
    }

    private void initHeaderView(View headView) {
        pbImgPadding = getResources().getDimensionPixelSize(R.dimen.show_order_pb_image_padding);
        int screenWidth = DeviceInfoUtil.getScreenWidth(this);
        // Three thumbnails share the width with four paddings: each has a left margin, leaving one
        // padding on the right. For a 1080 px screen and 12 px padding, (1080 - 48) / 3 = 344 px
        // per image.
        smallPBImgSize = (screenWidth - pbImgPadding * 4) / 3;


        ImageView userPhoto = (ImageView) headView.findViewById(R.id.showorder_list_user_avater);
        ImgLoadUtil.displayImage(orderBean.getAvatar(), userPhoto);
        TextView userName = (TextView) headView.findViewById(R.id.showorder_list_user_name);
        userName.setText(orderBean.getNickName());
        TextView publishTime = (TextView) headView.findViewById(R.id.showorder_list_user_publish_time);
        // TimeUtil takes the time as seconds in a string, so the millisecond value is divided by
        // 1000.
        publishTime.setText(TimeUtil.getStandardDate(orderBean.getCreateTime().getTime() / 1000 + ""));
        TextView publishComment = (TextView) headView.findViewById(R.id.showorder_list_user_comment);
        publishComment.setText(orderBean.getContent());

        LinearLayout pbImgContainer = (LinearLayout) headView.findViewById(R.id.showorder_list_publish_img_container);
        if (orderBean != null) {
            List<ShowOrderMediaVO> medias = orderBean.getMedias();
            if (medias != null) {
                int pbImgs = medias.size();
                if (pbImgs > 0) {
                    int cstart = 0;
                    // At most three images are shown; with five media only the first three get
                    // views, and the viewer receives only those three URLs.
                    int cend = pbImgs > 3 ? 3 : pbImgs;
                    String[] urls = new String[cend];
                    for (int i = cstart; i < cend; i++) {
                        urls[i] = medias.get(i).getUrl();
                    }
                    for (int i = 0; i < cend; i++) {
                        ImageView orderImgView = createShowOrderImgView();
                        pbImgContainer.addView(orderImgView);
                        ShowOrderMediaVO mediaVo = medias.get(i);
                        // Each cell gets the shared URL array and its own index, so a tap opens
                        // the viewer at that image.
                        setPBImageCell(mediaVo, orderImgView, urls, i);
                    }
                }
            }
        }
    }

    private ImageView createShowOrderImgView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(smallPBImgSize, smallPBImgSize);
        lp.leftMargin = pbImgPadding;
        lp.topMargin = pbImgPadding;
        imageView.setLayoutParams(lp);
        return imageView;
    }

    private void setPBImageCell(ShowOrderMediaVO mediaVo, ImageView imgView, final String[] urls, final int position) {
        // The thumbnail loads the URL with "_200" appended, while the viewer is given the plain
        // URLs in urls.
        String finalShowUrl = mediaVo.getUrl() + "_200";
        ImgLoadUtil.displayImageWithAnimationAndNoCorner(finalShowUrl, imgView);
        //设置图片的点击事件
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent entryIntent = new Intent();
                entryIntent.setClass(getApplicationContext(), PhotoListViewerActivitiy.class);
                entryIntent.putExtra("extra_show_img_index", position);
                entryIntent.putExtra("extra_selected_images", urls);

                startActivity(entryIntent);
            }
        });
    }

    @Override
    public void addListViewToContainer(View listView) {
        PullToRefreshListView refreshListView = (PullToRefreshListView) listView;
        ListView contentView = refreshListView.getRefreshableView();

        View headView = inflater.inflate(R.layout.showorder_list_comment_header, null);
        headView.setTag(getListHeaderViewTag());
        // The header is added as not selectable, so taps on it do not count as item clicks; its
        // content is filled right after from orderBean.
        contentView.addHeaderView(headView, null, false);
        initHeaderView(headView);

        contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.global_line_main_color)));
        contentView.setDividerHeight(1);
        // Whatever the container held before is replaced by the list, which fills it.
        containerView.removeAllViews();
        containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The comment input bar is shown only once the list is in place.
        commentInputBar.setVisibility(View.VISIBLE);
    }

    @Override
    public View getCovertView(int position) {
        // A new row view is inflated on every call, with no recycling here.
        View convertView = inflater.inflate(R.layout.showorder_list_comment_item, null);
        return convertView;
    }

    @Override
    public void initCovertView(View convertView, int position) {
        // Binds the comment at this position in voList: avatar, name, time in seconds via
        // TimeUtil, and text.
        ShowOrderItemCommentBean vo = voList.get(position);
        ImageView userPhoto = (ImageView) convertView.findViewById(R.id.showorder_list_user_avater);
        ImgLoadUtil.displayImageWithAnimation(vo.getAvatar(), userPhoto);
        TextView userName = (TextView) convertView.findViewById(R.id.showorder_list_user_name);
        userName.setText(vo.getNickName());
        TextView publishTime = (TextView) convertView.findViewById(R.id.showorder_list_user_publish_time);
        publishTime.setText(TimeUtil.getStandardDate(vo.getCreateTime().getTime() / 1000 + ""));
        TextView publishComment = (TextView) convertView.findViewById(R.id.showorder_list_user_comment);
        publishComment.setText(vo.getContent());
    }

    @Override
    public View getEmptyFooterView() {
        View footerView = inflater.inflate(R.layout.common_listview_empty_footer_item, null);
        TextView title = (TextView) footerView.findViewById(R.id.listview_empty_footer_view_title);
        // Footer text inviting the first comment.
        title.setText("快来抢占沙发吧!");
        return footerView;
    }

    @Override
    public String getRequestType() {
        // Comments are listed from this path; posting in commentOrder uses the singular "/say"
        // path.
        return "/shows/" + orderBean.getShowId() + "/says";
    }

    @Override
    public List getViewListData() {
        return voList;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // The page is always 0, so only the first page is requested.
        params.put("page", 0);
        return params;
    }

    private void commentOrder() {
        String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
        // No access key means not logged in: the login screen opens and the typed text stays in
        // the field.
        if (StringUtil.isEmpty(accessKey)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), RegisterActivity.class);
            intent.putExtra("action", "login_action");
            startActivity(intent);
        } else {
            String content = sendContent.getText().toString().trim();
            // Input is trimmed first, so blank or whitespace-only text is ignored.
            if (!StringUtil.isEmpty(content)) {
                UserInfoPreUtil psip = UserInfoPreUtil.getInstance();
                ShowOrderItemCommentBean commentBean = new ShowOrderItemCommentBean();
                // The local bean is filled from the stored user profile so it shows like a server
                // comment before the request is sent.
                commentBean.setCreateTime(new Date(System.currentTimeMillis() - Globe.REQUEST_TIMESTAMP));
                commentBean.setContent(content);
                commentBean.setAvatar(psip.getUserAvater());
                commentBean.setNickName(psip.getUserNickName());
                // Inserted at the top, then the list is refreshed, the empty footer removed and
                // the view scrolled to the top, all before the request is sent, so the entry shows
                // whatever the request's result.
                voList.add(0, commentBean);
                updateListView();
                removeFooterView();
                getListView().setSelection(0);
                sendContent.setText("");
                SoftInputUtils.closeInput(this, sendContent);

                // The request body is a single "content" field serialized to JSON with Gson.
                HashMap<String, String> jsonMap = new HashMap<String, String>();
                jsonMap.put("content", content);
                Gson gson = new Gson();
                String postJson = gson.toJson(jsonMap, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                String requestType = "/shows/" + orderBean.getShowId() + "/say";
                CommonRequestWrap commentRequest = new CommonRequestWrap(this, requestType, null, true, null);
                commentRequest.postRequest(postJson);
            }
        }
    }

}
