/*
 * Lets the user post a comment on one featured show-order entry. onCreate reads the entry id from
 * the intent and closes at once when it is missing. Otherwise the send button checks the trimmed
 * text, and if it is non-empty sendCommentContent posts it as JSON, together with the id, to the
 * comment endpoint. The request delegate shows and hides this screen's progress dialog around the
 * call, and on success it returns RESULT_OK to the caller and finishes.
 */
package com.symerio.miaosha.activity.showorder;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapWithBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResultBean;
import com.symerio.miaosha.ui.CustomProgressDialog;
import com.symerio.miaosha.util.StringUtil;

import java.util.HashMap;

/**
 * 精选晒物评论界面
 * 
 */
public class FeaturedOrderCommentActivity extends TopBarBaseActivity {

	private Button submitBtn;
	private CustomProgressDialog progressDialog;
	private EditText commentContentEdit;

	private int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is returned when the extra is absent, so it serves as the "no entry" marker; an
		// intent that actually carries -1 is rejected in the same way.
		orderId = getIntent().getIntExtra("show_order_featured_content_activity_id", -1);
		if (orderId == -1) {
			finish();
		} else {
			progressDialog = new CustomProgressDialog(this, "发送中,请稍后!");
			initViews();
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_featured_order_comment;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.featured_order_comment_view_title);
	}

	/**
	 * The isShowing guard stops a second show from stacking when the start callback repeats;
	 * stopLoadingDialog mirrors it for dismiss.
	 */
	public void showLoadingDialog() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void stopLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void initViews() {
		commentContentEdit = (EditText) findViewById(R.id.account_recharge_input_box);
		submitBtn = (Button) findViewById(R.id.send_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCommentConentInput()) {
					sendCommentContent();
				}
			}
		});
	}

	private boolean checkCommentConentInput() {
		boolean isInputContentValid = false;
		String conent = getCommentContent();
		if (StringUtil.isEmpty(conent)) {
			Toast.makeText(this, "请输入有效内容", Toast.LENGTH_SHORT).show();
			// Focus returns to the box so the user can retype; because getCommentContent trims,
			// text made only of spaces is checked after trimming.
			commentContentEdit.requestFocus();
		} else {
			isInputContentValid = true;
		}
		return isInputContentValid;
	}

	private String getCommentContent() {
		return commentContentEdit.getText().toString().trim();
	}

	/**
	 * 发送评论
	 */
	private void sendCommentContent() {
		HashMap<String, String> jsonMap = new HashMap<String, String>();
		// Example: text "nice" and orderId 15 produce a JSON object with the keys content and
		// showid, and the id is sent as the string "15".
		jsonMap.put("content", getCommentContent());
		jsonMap.put("showid", String.valueOf(orderId));
		Gson gson = new Gson();
		String jsonStr = gson.toJson(jsonMap, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		CommonRequestWrapWithBean<CommonResultBean> wrap = new CommonRequestWrapWithBean<CommonResultBean>(
				FeaturedOrderCommentActivity.this, "/excellent/comment", null, true,
				new CommentRequestWrapDelegate(), CommonResultBean.class);
		wrap.postRequest(jsonStr);
	}

	private class CommentRequestWrapDelegate extends CommonRequestWrapDelegateAbstractImpl<CommonResultBean> {

		@Override
		public void requestServerSuccess(
				CommonResponseBody<CommonResultBean> responseBody) {
			// RESULT_OK lets the launching screen tell that a comment was posted.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void requestServerStart(ProgressDialog progressDialog) {
			// The dialog passed in by the wrapper is ignored, and this screen's own
			// CustomProgressDialog is shown instead.
			showLoadingDialog();
		}

		@Override
		public void requestServerEnd(ProgressDialog progressDialog) {
			stopLoadingDialog();
		}

	}
}
