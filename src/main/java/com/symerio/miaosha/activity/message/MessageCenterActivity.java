/*
 * Shows a pull-to-refresh list of push messages. It fetches private messages when an access key is
 * stored and public ones otherwise. The overrides give the inherited list logic its layout,
 * request path, signing flag and page parameter, take each response's list into miPushMsgs after
 * MiPushMessageHandle prepares every message, and bind one row per message. Tapping a row opens a
 * detail or web screen, depending on the message action. Leaving the screen first starts
 * MainActivity when it was opened from a notification.
 */
package com.symerio.miaosha.activity.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.base.RefreshingListBaseActivity;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.mipush.MiPushMessageBean;
import com.symerio.miaosha.receiver.MiPushMessageHandle;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.TimeUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 * 
 */
public class MessageCenterActivity extends RefreshingListBaseActivity{

	/**
	 * Backing list for the rows. addAll appends to it rather than replacing it, and
	 * getViewListData returns this same instance.
	 */
	private ArrayList<MiPushMessageBean> miPushMsgs = new ArrayList<MiPushMessageBean>();
	private MiPushMessageHandle msgHandle;
	/**
	 * Read from the "is_from_notification" extra; stays false when the intent or the extra is
	 * missing.
	 */
	private boolean isFromNotication;
	private ProjectSettingInfoPreUtl preUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		containerView = (LinearLayout)findViewById(R.id.list_view_container);

		Intent intent = getIntent();
		if (intent != null) {
			isFromNotication = intent.getBooleanExtra("is_from_notification", false);
		}
		// msgHandle and preUtil are assigned before loadListData, since addAll, getRequestType and
		// isRequestNeedSignParams read them.
		msgHandle = new MiPushMessageHandle();
		preUtil = ProjectSettingInfoPreUtl.getInstance();
		loadListData();
		getBackLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

	}

	private boolean isLogin(){
		// A non-empty stored access key counts as logged in. This single check picks both the
		// private or public path and whether requests are signed.
		return !StringUtil.isEmpty(preUtil.getAccessKey());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The back key is consumed (true) after back() runs; every other key goes to the
		// superclass.
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			back();
			isExit = true;
		}else{
			isExit = super.onKeyDown(keyCode, event); 
		}
		return isExit;
	} 

	private void back() {
		// Only when opened from a notification is MainActivity started with
		// FLAG_ACTIVITY_CLEAR_TOP; this screen finishes in both cases.
		if (isFromNotication) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_list;
	}

	@Override
	protected String getViewTitle() {
		return "消息中心";
	}

	@Override
	public void addListViewToContainer(View listView) {
		@SuppressWarnings("unchecked")
		PullToRefreshListView refreshListView = (PullToRefreshListView)listView;
		ListView contentView = refreshListView.getRefreshableView();
		// Rows are split by a one-pixel line in the global line colour. removeAllViews keeps
		// exactly one list in the container if this runs again.
		contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.global_line_main_color)));
		contentView.setDividerHeight(1);
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View getCovertView(int position) {
		// A fresh row is inflated on every call, with no parent and no reuse.
		View convertView = inflater.inflate(R.layout.activity_message_center_item, null);
		return  convertView;
	}

	@Override
	public void initCovertView(View convertView, int position) {

		final MiPushMessageBean msgBean = miPushMsgs.get(position);
		TextView msgTitle = (TextView)convertView.findViewById(R.id.msg_center_list_msg_title);
		// Falls back to the app name when the message has no title.
		msgTitle.setText((StringUtil.isEmpty(msgBean.getTitle()) ? getString(R.string.app_name) : msgBean.getTitle()));
		TextView msgCreateTime = (TextView)convertView.findViewById(R.id.msg_center_list_msg_push_time);
		// Creation time goes from milliseconds to whole seconds as a decimal string, e.g. 5000 ms
		// becomes "5".
		msgCreateTime.setText(TimeUtil.getStandardDate("" + (msgBean.getCreateTime().getTime() / 1000)));
		TextView msgContent = (TextView)convertView.findViewById(R.id.msg_center_list_msg_content);
		msgContent.setText(msgBean.getContent());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = null;
				String action = msgBean.getAction();
				if ("txx://killDetail".equals(action)) {
					resultIntent = msgHandle.createStartKillDetailIntent(context, msgBean, false);
				}else if (action != null && action.startsWith("http:")) {
					resultIntent = msgHandle.createStartWebViewIntent(context, msgBean, false);
				}

				if (resultIntent != null) {
					startActivity(resultIntent);
				}
			}
		});
	}

	@Override
	public String getRequestType() {
		return isLogin() ? "/mine/messages/private" : "/mine/messages/public";
	}

	@Override
	public boolean isRequestNeedSignParams() {
		return isLogin();
	}

	@Override
	public List getViewListData() {
		return miPushMsgs;
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void addAll(CommonResponseBody resultBody) {
		if (resultBody != null) {
			ArrayList<MiPushMessageBean> newMiPushMsgs = (ArrayList<MiPushMessageBean>)(resultBody.getList());
			for (MiPushMessageBean msg : newMiPushMsgs) {
				msgHandle.initParamsBean(msg);
			}
			getViewListData().addAll(newMiPushMsgs);
		}
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params= new RequestParams();
		// Always asks for page 0.
		params.put("page", 0);
		return params;
	}

}
