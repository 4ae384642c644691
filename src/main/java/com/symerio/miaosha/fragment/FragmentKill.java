/*
 * Home list screen. The fragment loads /main when its activity is created and on each
 * pull-to-refresh, keeps the slideshow, purchase items and guides, and shows them in one ListView
 * with a header pager, a titled block of items and a titled block of guides. The first successful
 * response for a view builds the list and its adapter, and later responses only redraw it. Each
 * item's reminder flag is read from ProjectSettingInfoPreUtl after every load and on resume.
 * Tapping a preparing item toggles that flag and sets or cancels its alarm. isRefreshing stops a
 * pull from starting a second request, and a successful login result triggers a /mine fetch.
 */
package com.symerio.miaosha.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.MineBean;
import com.symerio.miaosha.bean.WorthBuyBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.kill.KillBean;
import com.symerio.miaosha.bean.kill.MainBean;
import com.symerio.miaosha.bean.kill.SlideShowBean;
import com.symerio.miaosha.fragment.kill.KillsActivity;
import com.symerio.miaosha.fragment.kill.viewpager.FragmentKillListHeaderViewPagerWrap;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.alarm.AlarmSetUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FragmentKill extends Fragment {
	private View fragmentView;
	/**
	 * Set in onAttach only when the host activity implements FragmentKillDelegate; otherwise it
	 * stays null and tapping the guides title does nothing.
	 */
	private FragmentKillDelegate fragmentKillDelegate;//为了给jump to worthBuyFragment
    private ArrayList<SlideShowBean> slideshow;
    private ArrayList<KillBean> kills;
    private ArrayList<WorthBuyBean> guides;
    private FragmentKillListHeaderViewPagerWrap listHeaderViewPagerWrap;
    private LayoutInflater inflater;
    /**
     * View types must lie in 0..ITEM_TYPE_COUNT-1, which is what ListView expects from
     * getItemViewType.
     */
    public static final int ITEM_HEADER_VIEW_TYPE = 0;
    public static final int ITEM_TITLE_TYPE = 1;
    public static final int ITEM_KILL_TYPE = 2;
    public static final int ITEM_WORTH_BUY_TYPE = 3;
    public static final int ITEM_TYPE_COUNT = 4;
    /**
     * True from requestServerStart to requestServerEnd. Only the pull-to-refresh listener checks
     * it, so the first load from onActivityCreated is never blocked.
     */
    private boolean isRefreshing = false;
    private PullToRefreshListView refreshingListView;
    private SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Null means no list has been built for the current fragmentView; requestServerSuccess uses
     * that to choose between initListView and notifyDataSetChanged.
     */
    private MainKillAdapter mainKillAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity != null) {
            // A host that does not implement the interface is accepted: the failed cast is
            // swallowed and the delegate stays null.
            try {
                fragmentKillDelegate = (FragmentKillDelegate)activity;
            } catch (ClassCastException ignore) {
            }
        }
    }

    private boolean isActivityAttached() {
        return isAdded();
    }

    /**
     * Returns null once the fragment is detached, so callers that need a context check
     * isActivityAttached first.
     */
    private Activity getAttachActivity() {
        return isAdded() ? this.getActivity() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater is kept for the adapter's rows. The header pager wrapper is created here,
        // before any view exists, and receives the screen width in pixels.
        inflater = LayoutInflater.from(getAttachActivity());
        Resources resources = this.getResources();
        DisplayMetrics mDisplayMetrics = resources.getDisplayMetrics();
        final int widths =mDisplayMetrics.widthPixels;
        listHeaderViewPagerWrap = new FragmentKillListHeaderViewPagerWrap(this, getAttachActivity(), widths);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens until a response has filled kills. After that, each flag is re-read from
        // preferences and the rows are redrawn.
        if(kills != null) {//刷新各抢购项的提醒开关状态
            for(KillBean item : kills) {
                item.setHasOpenNotificationSet(queryNotificationOpenStatuWithKillId(item.getId()));
            }
            if(mainKillAdapter != null) {
                mainKillAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView =inflater.inflate(R.layout.fragment_kill, null);
		mainKillAdapter = null; // a new view gets its own list on the next load
		TextView title = (TextView)fragmentView.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.fragment_kill_title));
        // Runs each time a view is created, not just once per fragment.
        checkUpdate();
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The first load starts here. Because onCreateView has just cleared mainKillAdapter, its
        // response goes to initListView.
        refreshLoadData();//进行数据初始化填充
	}

    /**
     * Applies the UMeng update agent's defaults, lets it check on any network rather than only
     * Wi-Fi, and starts a check against the attached activity.
     */
    private void checkUpdate() {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(getAttachActivity());
    }

    /**
     * Sends /main with no params, and the result arrives in MainRequestWrapDelegateImpl. When the
     * fragment is detached, no request is sent.
     */
    private void refreshLoadData() {
        if(isActivityAttached()) {
            CommonRequestWrap mainRequest = new CommonRequestWrap(getAttachActivity(), "/main", null, false, new MainRequestWrapDelegateImpl());
            mainRequest.getRequest();
        }
    }

    /**
     * Built only after a view's first successful response; later responses just notify the
     * existing adapter. Any view already inside the content parent is removed first.
     */
    private void initListView() {
        if(isActivityAttached()) {
            LinearLayout contentParent = (LinearLayout) fragmentView.findViewById(R.id.content_parent);
            contentParent.removeAllViews();
            refreshingListView = (PullToRefreshListView) inflater.inflate(R.layout.common_pullrefresh_listview, null);
            ListView refreshView = refreshingListView.getRefreshableView();
            // The transparent divider, of height paddingSpace, and the matching side padding give
            // an even gap between rows and along the edges.
            refreshView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            int paddingSpace = getResources().getDimensionPixelSize(R.dimen.main_list_view_spacing_padding);
            refreshView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
            refreshView.setDividerHeight(paddingSpace);
            refreshView.setPadding(paddingSpace, 0, paddingSpace, 0);
            refreshView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            refreshingListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull made while a request is running starts no new one. Its indicator is
                    // cleared when that request's requestServerEnd calls onRefreshComplete.
                    if (!isRefreshing) {
                        refreshLoadData();
                    }
                }
            });
            mainKillAdapter = new MainKillAdapter();
            refreshView.setAdapter(mainKillAdapter);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            contentParent.addView(refreshingListView, lp);
        }
    }

    /**
     * Row layout for k items and g guides, both non-empty: 0 header, 1 items title, 2..k+1 items,
     * k+2 guides title, then k+3..k+g+2 guides. With k=3 and g=2 there are 8 rows: items at 2-4,
     * the second title at 5 and guides at 6-7. With both lists empty, only the header row remains.
     */
    private class MainKillAdapter extends BaseAdapter {
        /**
         * The title rows come from the +1 inside getKillsCount and getGuidesCount, and the header
         * from the +1 here.
         */
        @Override
        public int getCount() {
            //幻灯+头item+抢购+头item+值得买
            return getAdapterCount() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_TYPE_COUNT;
        }

        /**
         * Both title positions map to ITEM_TITLE_TYPE. The final return is reached only by
         * positions outside 0..getCount()-1. With no items, getKillsCount() is 0, so position 1 is
         * the only title and guides start at 2.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return ITEM_HEADER_VIEW_TYPE;
            } else if(position == 1 ||
                    position == getKillsCount() + 1) {
                return ITEM_TITLE_TYPE;
            } else if(position > 1 &&
                    position < getKillsCount() + 1) {
                return ITEM_KILL_TYPE;
            } else if((position > getKillsCount() + 1) &&
                    position < getAdapterCount() + 1) {
                return ITEM_WORTH_BUY_TYPE;
            }
            return ITEM_TITLE_TYPE;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Every row reports itself disabled, so the ListView fires no item clicks or selection;
         * taps reach the listeners set on row views in getView.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final int type = getItemViewType(position);
            // A layout is inflated only when no view is recycled. Since four view types are
            // reported, a recycled view always has this row's type.
            if(convertView == null) {
                switch (type) {
                    case ITEM_WORTH_BUY_TYPE:
                        convertView = inflater.inflate(R.layout.worthbuy_item, null);
                        break;
                    case ITEM_KILL_TYPE:
                        convertView = inflater.inflate(R.layout.kills_item, null);
                        break;
                    case ITEM_HEADER_VIEW_TYPE:
                        // The header view comes from the pager wrapper instead of being inflated.
                        convertView = listHeaderViewPagerWrap.getListHeaderView(inflater);
                        break;
                    case ITEM_TITLE_TYPE:
                        convertView = inflater.inflate(R.layout.fragment_kill_list_more_item, null);
                        break;
                    default:
                        convertView = inflater.inflate(R.layout.fragment_kill_list_more_item, null);
                        break;
                }
            }
            switch (type) {
                case ITEM_WORTH_BUY_TYPE:
                    // The index drops the header, the first title and getKillsCount(), which
                    // already includes the second title; with k=3, position 6 gives 6-2-4 = 0.
                    final WorthBuyBean worthBuyVo = guides.get(position - 2 - getKillsCount());
                    ItemWorthBuyInitWrap.initWorthBuyItem(worthBuyVo, convertView, getResources());
                    // Listeners are set again on every bind, because a recycled view still holds
                    // the previous row's listener and item.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isActivityAttached()) {
                                ItemWorthBuyInitWrap.initConvertViewClick(worthBuyVo, "home_recommend_item_click", getAttachActivity(), FragmentKill.this);
                            }
                        }
                    });
                    break;
                case ITEM_KILL_TYPE:
                    // Skips the header and the first title, so position 2 maps to kills.get(0).
                    final KillBean killVo = kills.get(position - 2);
                    ItemKillInitWrap.initKillItem(killVo, convertView, getResources(), formatter, getAttachActivity());
                    final RelativeLayout killTip = (RelativeLayout)convertView.findViewById(R.id.kill_relativeLayout);
                    // For a preparing item, the tip area toggles the reminder instead of opening
                    // the item.
                    if(killVo.getStatus() == 2) {//准备中：点击切换开抢提醒
                        killTip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                killTip.setEnabled(false);
                                // The alarm action is chosen from the flag before it is flipped.
                                // The flipped flag is then saved under the item id, and the row
                                // redraws with the new state.
                                if (killVo.isHasOpenNotificationSet()) {
                                    AlarmSetUtil.cancelAlarmWithTime(killVo);
                                } else {
                                    AlarmSetUtil.createAlarmWithTime(killVo);
                                }
                                killVo.setHasOpenNotificationSet(!killVo.isHasOpenNotificationSet());
                                updateNotificationOpenStatuWithKillId(killVo.getId(), killVo.isHasOpenNotificationSet());
                                killTip.setEnabled(true);
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        // For every other status, the tip area opens the item the same way a row
                        // tap does.
                        killTip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ItemKillInitWrap.initConvertViewClick(killVo, "home_kill_item_click", getAttachActivity(), FragmentKill.this);
                            }
                        });
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        if (isActivityAttached()) {
                            ItemKillInitWrap.initConvertViewClick(killVo, "home_kill_item_click", getAttachActivity(), FragmentKill.this);
                        }
                        }
                    });
                    break;
                case ITEM_TITLE_TYPE:
                    TextView moreItemTitleText = (TextView)convertView.findViewById(R.id.fragment_kill_list_more_item_title);
                    View titleTypeColorView = convertView.findViewById(R.id.title_typecolor);
                    // Position 1 is the items title only when items exist; any other title row,
                    // including position 1 when there are no items, is the guides title.
                    if(getKillsCount() > 0 && position == 1) {
                        titleTypeColorView.setBackgroundColor(getResources().getColor(R.color.app_main_theme_color));
                        moreItemTitleText.setText(R.string.fragment_kill_list_more_kill_title);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isActivityAttached()) {
                                    UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_kill_more_item_click");
                                    Intent intent = new Intent();
                                    intent.setClass(getAttachActivity(), KillsActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        titleTypeColorView.setBackgroundColor(getResources().getColor(R.color.global_greener_color));
                        moreItemTitleText.setText(R.string.fragment_kill_list_more_worth_buy_title);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            // With no delegate, the tap does nothing, and no analytics event is
                            // sent either.
                            if (fragmentKillDelegate != null) {
                                UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_recommend_more_item_click");
                                fragmentKillDelegate.jumpToWorthBuyFragment();
                            }
                            }
                        });
                    }
                    break;
            }
            return convertView;
        }
    }

    private int getAdapterCount() {
        return getKillsCount() + getGuidesCount();
    }

    /**
     * Each non-empty list counts one extra row for its title, and a null or empty list counts 0 (3
     * items give 4). Hiding a block this way also hides its title.
     */
    private int getKillsCount() {
        return kills != null && kills.size() > 0 ? kills.size() + 1 : 0;
    }

    private int getGuidesCount() {
        return guides != null && guides.size() > 0 ? guides.size() + 1 : 0;
    }

    /**
     * The preference key is the item id as a string, the same key
     * updateNotificationOpenStatuWithKillId writes.
     */
    private boolean queryNotificationOpenStatuWithKillId(int killId) {
        return ProjectSettingInfoPreUtl.getInstance().getShowNotificationWithKillId(String.valueOf(killId));
    }

    private void updateNotificationOpenStatuWithKillId(int killId, boolean statu) {
        ProjectSettingInfoPreUtl.getInstance().addShowNotificationWithKillId(String.valueOf(killId), statu);
    }

    private class MainRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
        @Override
        public void requestServerStart(ProgressDialog progressDialog) {
            // Marks the request as running so that onRefresh ignores pulls until requestServerEnd.
            isRefreshing = true;
        }

        @Override
        public void requestServerSuccess(CommonResponseBody responseBody) {
            // A null body or null MainBean leaves the earlier lists and the list view as they
            // were.
            if(responseBody != null) {
            	MainBean mainBean = (MainBean)responseBody.getResponseObject();
                if(mainBean != null) {
                	//幻灯数据
                    slideshow = mainBean.getSlideshow();
                    // The header wrapper gets the new list here. On later responses
                    // updateSlideShow is also called, after the adapter is notified.
                    listHeaderViewPagerWrap.setSlideshow(slideshow);

                	//抢购数据
                    kills = mainBean.getKills();

                	//值得买数据
                    guides = mainBean.getGuides();

                    // Flags are filled in before the rows are bound or redrawn, because the tip
                    // toggle reads isHasOpenNotificationSet.
                    if(kills != null) {
                        for(KillBean item : kills) {
                            item.setHasOpenNotificationSet(queryNotificationOpenStatuWithKillId(item.getId()));
                        }
                    }
                    // onCreateView clears the adapter, so the first usable response for each view
                    // builds the list and later ones only redraw it.
                    if(mainKillAdapter != null) {
                        mainKillAdapter.notifyDataSetChanged();
                        if(listHeaderViewPagerWrap != null) {
                            listHeaderViewPagerWrap.updateSlideShow();
                        }
                    } else {
                        initListView();
                    }
                }
            }
        }

        @Override
        public void requestServerEnd(ProgressDialog progressDialog) {
            // Stays null until a list has been built, for example when no usable response has
            // arrived yet.
            if(refreshingListView != null) {
                refreshingListView.onRefreshComplete();
            }
            isRefreshing = false;
        }
    }

    public interface FragmentKillDelegate {
        void jumpToWorthBuyFragment();
    }

    /*登录跳转**********************************start*********************************************/
    public static final int REQUEST_LOGIN_ACTION_CODE = 7777;
    /**
     * Only RESULT_OK with REQUEST_LOGIN_ACTION_CODE triggers the toast and the /mine fetch; all
     * other results are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN_ACTION_CODE) {
            Toast.makeText(getAttachActivity(), "登录成功", Toast.LENGTH_SHORT).show();
            refreshUserDetail();
        }
    }

    /**
     * The request is sent only while attached and logged in. isLogin is the negation of
     * StringUtil.isEmpty on the stored access key.
     */
    private void refreshUserDetail() {
        if(isActivityAttached()) {
            if (isLogin()) {
                RequestParams params = new RequestParams();
                CommonRequestWrap mineRequest = new CommonRequestWrap(getAttachActivity(), "/mine", params, true, new MineRequestWrapDelegateImpl());
                mineRequest.getRequest();
            }
        }
    }

    private boolean isLogin() {
        String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
        return !StringUtil.isEmpty(accessKey);
    }

    private class MineRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
        @Override
        public void requestServerSuccess(CommonResponseBody responseBody) {
            // The result is stored only while attached: the response object is cast to MineBean
            // and saved through UserInfoPreUtil.
            if(isActivityAttached()) {
                MineBean mb = (MineBean)responseBody.getResponseObject();
                UserInfoPreUtil.getInstance().addUserInfo(mb);
            }
        }
    }
    /*登录跳转**********************************end**********************************************/
}
