/*
 * Flash-sale list screen for one list type, built on RefreshingListBaseFragment. The type comes
 * from the "arg" argument and is sent as the "type" parameter of a request to /kills. addAll gives
 * each received kill the reminder flag stored in preferences before appending it to voList. Each
 * row is inflated fresh, bound through ItemKillInitWrap and given click handlers: on upcoming
 * kills the button toggles an alarm and the saved flag, on other kills it opens the detail screen,
 * and a tap on the whole row opens the detail screen with an event id chosen by list type. The
 * first load starts in onActivityCreated.
 */
package com.symerio.miaosha.fragment.kill;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseFragment;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.kill.KillBean;
import com.symerio.miaosha.fragment.ItemKillInitWrap;
import com.symerio.miaosha.util.alarm.AlarmSetUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 用途：秒杀列表页，按类型加载并展示秒杀商品
 */
public class FragmentKillsContent extends RefreshingListBaseFragment {
    public static final int REQUEST_CODE_FOR_PROFILE = 100;

    /**
     * Backing list for every row. getViewListData hands this same list to the base class, and
     * addAll only appends to it.
     */
    private ArrayList<KillBean> voList = new ArrayList<KillBean>();

    private String requestType;

    /**
     * Format for the start time of upcoming kills, for example 14:00:00 in "14:00:00 准时开抢".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

    public FragmentKillsContent() {
    }


    public static FragmentKillsContent newInstance(Bundle args) {

        FragmentKillsContent myFragment = new FragmentKillsContent();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Needs arguments: a fragment created without newInstance(args) has null arguments and
        // fails here.
        requestType = args.getString("arg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        reloadFragmentListData();
    }

    @Override
    public View getFragmentView() {
        containerView = (RelativeLayout) inflater.inflate(
                R.layout.fragment_common_list, null);
        return containerView;
    }

    @Override
    public void addListViewToContainer(View listView) {
        // The styling needs resources, so it runs only while attached; the list is put into the
        // container either way.
        if (isActivityAttached()) {
            int paddingSpace = getResources().getDimensionPixelSize(
                    R.dimen.main_list_view_spacing_padding);
            PullToRefreshListView refreshListView = (PullToRefreshListView) listView;
            ListView contentView = refreshListView.getRefreshableView();
            // A transparent divider as tall as the side padding gives the same gap between rows as
            // at the sides.
            contentView.setDivider(new ColorDrawable(
                    getResources().getColor(R.color.transparent)));
            contentView.setDividerHeight(paddingSpace);

            contentView.setPadding(paddingSpace, 0, paddingSpace, 0);
            // Draws the scrollbar over the right padding rather than inside the rows' area.
            contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }
        // Clears the container first, so calling this again replaces the list instead of stacking
        // a second one.
        containerView.removeAllViews();
        containerView.addView(listView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public List getViewListData() {
        return voList;
    }

    @Override
    public void addAll(CommonResponseBody resultBody) {
        // Assumes the body's list holds KillBean items. Reading each reminder flag from
        // preferences by id means a reloaded list keeps reminders set earlier.
        ArrayList<KillBean> kills = (ArrayList<KillBean>) resultBody.getList();
        for (KillBean killBean : kills) {
            killBean.setHasOpenNotificationSet(queryNotificationOpenStatuWithKillId(killBean.getId()));
        }
        voList.addAll(kills);
    }

    @Override
    public View getCovertView(int position) {

        // A new row is inflated for every position, with no parent; initCovertView then fills it.
        View convertView = inflater.inflate(R.layout.kills_item, null);
        return convertView;
    }

    @Override
    public void initCovertView(View convertView, int position) {
        final KillBean killVo = voList.get(position);
        ItemKillInitWrap.initKillItem(killVo, convertView, getResources(), formatter, getAttachActivity());

        final RelativeLayout killTip = (RelativeLayout) convertView.findViewById(R.id.kill_relativeLayout);
        // 2: 即将开始，点击切换开抢提醒
        if (killVo.getStatus() == 2) {
            killTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //禁止在 设置完成前，点击
                    killTip.setEnabled(false);

                    // Order matters: the alarm is changed according to the old flag, then the flag
                    // is flipped and saved. For example, a kill with no reminder gets an alarm,
                    // and both its flag and its preference become true.
                    if (killVo.isHasOpenNotificationSet()) {
                        AlarmSetUtil.cancelAlarmWithTime(killVo);
                    } else {
                        AlarmSetUtil.createAlarmWithTime(killVo);
                    }
                    killVo.setHasOpenNotificationSet(!killVo.isHasOpenNotificationSet());
                    // Saved by id so that addAll restores it on the next load. The list refresh
                    // after this redraws the button as 已设置提醒 or 提醒我.
                    updateNotificationOpenStatuWithKillId(killVo.getId(), killVo.isHasOpenNotificationSet());

                    killTip.setEnabled(true);

                    //立即刷新布局，以此呈现 已经被设置的排版
                    updateListView();
                }
            });
        } else {
            killTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a running, ended or sold-out kill, the button opens the detail screen
                    // with the home event id.
                    ItemKillInitWrap.initConvertViewClick(killVo, "home_kill_item_click", getAttachActivity(), FragmentKillsContent.this);
                }
            });
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityAttached()) {
                    //按列表类型区分统计事件
                    String curEventId = " kill_limit_today_list_item_click";
                    if (KillsActivity.TYPES[0].equals(requestType)) {
                        curEventId = " kill_limit_ended_list_item_click";
                    } else if (KillsActivity.TYPES[1].equals(requestType)) {
                        curEventId = " kill_limit_today_list_item_click";
                    } else if (KillsActivity.TYPES[2].equals(requestType)) {
                        curEventId = " kill_limit_tomorrow_list_item_click";
                    }
                    ItemKillInitWrap.initConvertViewClick(killVo, curEventId, getAttachActivity(), FragmentKillsContent.this);

                }
            }
        });
    }


    @Override
    public String getRequestType() {
        return "/kills";
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // Every request asks for page 0 with this fragment's type.
        params.put("page", 0);
        params.put("type", requestType);

        return params;
    }


    /**
     * Both preference helpers pass the id as a string, for example 42 as "42", so reads and writes
     * use the same key.
     */
    private boolean queryNotificationOpenStatuWithKillId(int killId) {
        return ProjectSettingInfoPreUtl.getInstance().getShowNotificationWithKillId(String.valueOf(killId));
    }

    private void updateNotificationOpenStatuWithKillId(int killId, boolean statu) {
        ProjectSettingInfoPreUtl.getInstance().addShowNotificationWithKillId(String.valueOf(killId), statu);
    }

}
