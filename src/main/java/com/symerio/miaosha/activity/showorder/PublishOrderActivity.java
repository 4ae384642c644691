/*
 * Lets the user publish a review of a purchased order: choose the order, write text, attach up to
 * three photos from an album picker or the camera, then submit. Submission runs in three network
 * steps: a create request posts the order id, text and local big-image paths; the reply lists one
 * media unit per file with an upload URL and form fields; each file is posted there, and once
 * every upload reports success a complete request closes the show and finishes the screen.
 * selectedImgList feeds both the thumbnail strip and the create body, while uploadResCreateBean
 * and the two counters track one upload batch.
 */
package com.symerio.miaosha.activity.showorder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.symerio.androidphotopickerlibrary.imgdisplayconfig.PhotoPickerImageDisplayConfig;
import com.symerio.androidphotopickerlibrary.thumbnailsloader.ImageThumbnailsBuilder;
import com.symerio.androidphotopickerlibrary.utils.DeviceInfoUtil;
import com.symerio.androidphotopickerlibrary.utils.FileInfo;
import com.symerio.androidphotopickerlibrary.vo.ImageThumbnails;
import com.symerio.androidphotopickerlibrary.vo.ScreenSizeInfo;
import com.symerio.androidphotopickerlibrary.vo.StartPhotoPickerNeedParams;
import com.symerio.miaosha.MiaoShaApplication;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;
import com.symerio.miaosha.activity.photo_picker.ImageGroupActivity;
import com.symerio.miaosha.activity.photo_picker.SelectedImageListConfirmActivitiy;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.base.loopj.postdata.CommonRequestHeaderGenerate;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.base.loopj.requestinstance.UpyunUploadFileWrap;
import com.symerio.miaosha.bean.OrdersBean;
import com.symerio.miaosha.bean.WorthBuyPriceUnitsBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.bean.showorders.ShowOrderCreationBean;
import com.symerio.miaosha.bean.showorders.ShowOrderMediaUnit;
import com.symerio.miaosha.bean.showorders.UploadFileToUpyunResponseBean;
import com.symerio.miaosha.ui.CustomProgressDialog;
import com.symerio.miaosha.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.Header;

public class PublishOrderActivity extends TopBarBaseActivity {

	/**
	 * Request code for the order-choosing screen; it differs from START_CHOOSE_IMG_FROM_CAMERA so
	 * onActivityResult can tell the two results apart.
	 */
	private final static int START_WAITING_TO_SHOW = 999;
	/**
	 * 初始图片挑选的宽度和高度
	 */
	private int pickerImgHeight;
	private int pickerImgPadding;
	private LinearLayout imgPickerContainer;
	private int imgPickerContainerHeight;
	/**
	 * Used both as the column divisor for thumbnail width and as the picker's maximum selection
	 * count; updateImgPickerContainer caps the strip with a literal 3, so these two values are
	 * kept equal.
	 */
	private int lineImgCount = 3;
	/** 选中的秒杀项 */
	private OrdersBean selectedOrderBean;
	/**
	 * Order of this list is the order of the thumbnails and of the medias sent on create; it is
	 * replaced wholesale by updateDataFromIntent and appended to by the camera path.
	 */
	private ArrayList<ImageThumbnails> selectedImgList = new ArrayList<ImageThumbnails>();
	private int screenWidth;
	/**
	 * Both display options are built in the constructor by the picker library; the first is used
	 * when a small thumbnail file exists, the second when falling back to the source image.
	 */
	private DisplayImageOptions pickerImgDisplayOption;
	private DisplayImageOptions pickerImgDisplayNoCatchOption;
	private StartPhotoPickerNeedParams startPhotoPickerNeedParams;
	private static final int START_CHOOSE_IMG_FROM_CAMERA = 1000;
	/**
	 * Set just before launching the camera and read back in onActivityResult to rebuild the
	 * photo's path, since the camera result carries no file name here.
	 */
	private String takePhotoFileName;
	/**
	 * Both counters are reset before each create request and incremented only through the
	 * synchronized plus methods from upload callbacks.
	 */
	private int uploadSuccessCount = 0;
	private int uploadFailureCount = 0;
	/**
	 * Null until a create request succeeds; it supplies the media units to upload, the expected
	 * upload count and the show id for the complete request.
	 */
	private ShowOrderCreationBean uploadResCreateBean;
	private ScreenSizeInfo screenSizeInfo;
	private CustomProgressDialog progressDialog;

	public PublishOrderActivity() {
		super();
		pickerImgDisplayOption = PhotoPickerImageDisplayConfig.generateDisplayImageOptionsNoCatchDisk();
		pickerImgDisplayNoCatchOption = PhotoPickerImageDisplayConfig.generateDisplayImageOptionsNoCatch();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first so showProgress and stopProgressDialog, called from request callbacks,
		// always find a dialog.
		progressDialog = new CustomProgressDialog(this, getString(R.string.showorder_progress_dialog_msg));

		screenSizeInfo = new ScreenSizeInfo(DeviceInfoUtil.getScreenWidth(getApplicationContext()),
				DeviceInfoUtil.getScreenHeight(getApplicationContext()));

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			selectedOrderBean = (OrdersBean) bundle.get("OrdersBean");
		}

		// Without an OrdersBean extra the order picker opens at once and its result arrives in
		// onActivityResult; otherwise the passed order is shown directly.
		if (selectedOrderBean == null) {
			startWaitingToShowActivity();
		} else {
			initSelectedSeckillContainer();
		}

		initHeaderView();

		// 初始化图片挑选器容器
		initImgPickerContainer();

		// Tapping the order card reopens the picker so the user can switch orders.
		View seckillContainer = findViewById(R.id.seckill_item_container);
		seckillContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWaitingToShowActivity();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publish_order;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.showorder_albunm_title);
	}

	private void initSelectedSeckillContainer() {
		if (selectedOrderBean != null) {
			ImageView image = (ImageView) findViewById(R.id.seckill_image);
			ImgLoadUtil.displayImage(selectedOrderBean.getImg(), image);

			TextView title = (TextView) findViewById(R.id.seckill_title);
			title.setText(selectedOrderBean.getTitle());

			TextView price = (TextView) findViewById(R.id.seckill_price);
			// A zero price falls back to the first price unit's string; for example price 0 with
			// first unit "9.9" shows "￥9.9", while an unparseable unit leaves 0 and the text
			// blank.
			float priceFloat = selectedOrderBean.getPrice();
			if (priceFloat == 0) {
				ArrayList<WorthBuyPriceUnitsBean> priceUnits = selectedOrderBean.getPriceUnits();
				if (priceUnits != null && priceUnits.size() > 0) {
					try {
						priceFloat = Float.valueOf(priceUnits.get(0).getPrice());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (priceFloat > 0) {
				price.setText("￥" + priceFloat);
			} else {
				price.setText("");
			}
		}
	}

	/**
	 * Checks run in the order order, text, images, and only the first missing item is toasted;
	 * true only when all three are present.
	 */
	private boolean isReadyForUpload() {
		boolean isReady = true;
		if (selectedOrderBean == null) {
			Toast.makeText(this, "请选择晒单商品", Toast.LENGTH_SHORT).show();
			isReady = false;
		} else {
			Editable content = ((EditText) findViewById(R.id.entry_input_box)).getText();
			if (content == null || content.length() == 0) {
				Toast.makeText(this, "写点评价吧", Toast.LENGTH_SHORT).show();
				isReady = false;
			} else if (selectedImgList == null || selectedImgList.size() == 0) {
				Toast.makeText(this, "至少晒一张照片啊", Toast.LENGTH_SHORT).show();
				isReady = false;
			}
		}
		return isReady;
	}

	/**
	 * Replaces the top bar's right image with a square text button, its side equal to the top bar
	 * height; tapping it validates and then starts the create request.
	 */
	private void initHeaderView() {
		RelativeLayout messageLayout = (RelativeLayout) findViewById(R.id.relativeLayout_pagetitle);
		messageLayout.removeView(findViewById(R.id.imageView_right));
		int height = getResources().getDimensionPixelSize(R.dimen.activity_top_bar_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView tv = new TextView(this);
		tv.setBackgroundResource(R.drawable.back_button_default_style);
		tv.setTextColor(getResources().getColor(R.color.app_main_theme_color));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setText(getResources().getString(R.string.showorder_albunm_topbar_upload));
		tv.setGravity(Gravity.CENTER);
		messageLayout.addView(tv, lp);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isReadyForUpload()) {
					createUploadResources();
				}
			}
		});
	}

	private void initImgPickerContainer() {
		screenWidth = DeviceInfoUtil.getScreenWidth(getApplicationContext());
		pickerImgPadding = getResources().getDimensionPixelSize(R.dimen.entry_picker_img_padding);
		// Width leaves room for six paddings across three cells; for example screen 1080 and
		// padding 10 give (1080-60)/3 = 340 per cell and a container height of 340+20 = 360.
		pickerImgHeight = (screenWidth - pickerImgPadding * 6) / lineImgCount;
		imgPickerContainerHeight = pickerImgHeight + pickerImgPadding * 2;
		imgPickerContainer = (LinearLayout) findViewById(R.id.entry_img_picker_container);
		RelativeLayout.LayoutParams pickerContainerLp = (RelativeLayout.LayoutParams) imgPickerContainer
				.getLayoutParams();
		// Existing layout params keep their layout rules and only get the new size; otherwise
		// fresh params place the strip below the input box with a top margin.
		if (pickerContainerLp != null) {
			pickerContainerLp.height = imgPickerContainerHeight;
			pickerContainerLp.width = screenWidth;
			imgPickerContainer.setLayoutParams(pickerContainerLp);
		} else {
			RelativeLayout.LayoutParams newPickerContainerLp = new RelativeLayout.LayoutParams(screenWidth,
					imgPickerContainerHeight);
			newPickerContainerLp.addRule(RelativeLayout.BELOW, R.id.entry_input_box);
			newPickerContainerLp.topMargin = pickerImgPadding;
			imgPickerContainer.setLayoutParams(newPickerContainerLp);
		}
		imgPickerContainer.setBackgroundResource(R.drawable.text_field);
		updateImgPickerContainer();
	}

	/**
	 * 按图片选择进行刷新UI
	 */
	private void updateImgPickerContainer() {
		// The strip is rebuilt from scratch on every change because each cell's click handler
		// captures its index at creation.
		imgPickerContainer.removeAllViews();
		int pickedCount = selectedImgList.size();
		// At most three thumbnails are shown, and the plus cell is added only when fewer than
		// three are shown: 0 images gives one plus cell, 2 gives two thumbnails and a plus, 3
		// gives three thumbnails and no plus.
		if (pickedCount > 3) {
			pickedCount = 3;
		}

		for (int i = 0; i < pickedCount; i++) {
			imgPickerContainer.addView(createPickerImageView(i));
		}
		// 操作图片选择的状态
		if (pickedCount < 3) {
			imgPickerContainer.addView(createAddIndicatorImageView(pickedCount));
		}
	}

	/**
	 * 用于创建显示已选图片的imgView
	 */
	private ImageView createPickerImageView(final int index) {
		ImageView pickerImgView = createCommonImageView(index);
		pickerImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Regenerates the small thumbnail for the tapped image, then opens the confirm
				// screen with the whole list and the tapped index.
				ImageThumbnails imgThumbnails = selectedImgList.get(index);
				ImageThumbnailsBuilder.getInstance().geneateImageSmallThumbnailsFile(imgThumbnails, screenSizeInfo,
						getApplicationContext());
				Intent entryIntent = new Intent();
				entryIntent.setClass(getApplicationContext(), SelectedImageListConfirmActivitiy.class);
				entryIntent.putExtra("extra_show_img_index", index);
				entryIntent.putExtra("extra_selected_images", selectedImgList);
				startActivity(entryIntent);
			}
		});

		// 显示图片
		ImageThumbnails imgThumbnails = selectedImgList.get(index);
		// Prefers the small thumbnail file; if it does not exist yet, the source image is loaded
		// with the second display option.
		if (FileInfo.isFileExit(imgThumbnails.getSmallImgPath())) {
			ImageLoader.getInstance().displayImage("file://" + imgThumbnails.getSmallImgPath(), pickerImgView,
					pickerImgDisplayOption);
		} else {
			ImageLoader.getInstance().displayImage("file://" + imgThumbnails.getSourceImgPath(), pickerImgView,
					pickerImgDisplayNoCatchOption);
		}
		return pickerImgView;
	}

	/**
	 * 新增加指示图片,类似于+号
	 */
	private ImageView createAddIndicatorImageView(final int index) {
		ImageView addView = createCommonImageView(index);
		addView.setImageResource(R.drawable.photo_picker_publish_show_order_imgs);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseImgFrom();
			}
		});
		return addView;
	}

	/**
	 * 创建一个通用的imgView
	 */
	private ImageView createCommonImageView(final int index) {
		ImageView imageView = new ImageView(getApplicationContext());
		LinearLayout.LayoutParams imgViewLayout = new LinearLayout.LayoutParams(pickerImgHeight, pickerImgHeight);
		// Only cells after the first get a left margin, so gaps sit between cells and the row
		// width matches the calculation above.
		if (index > 0) {
			imgViewLayout.leftMargin = pickerImgPadding;
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(imgViewLayout);
		return imageView;
	}

	/**
	 * Built lazily on first album or camera use; the cache dir gets a trailing separator so a file
	 * name can be appended directly, for example ".../cache" becomes ".../cache/" before "x.jpg"
	 * is added.
	 */
	private void initStartPhotoPickerParams() {
		startPhotoPickerNeedParams = new StartPhotoPickerNeedParams();
		startPhotoPickerNeedParams.setMaxSelectCount(lineImgCount);
		String pickerPhotoCacheSavePath = MiaoShaApplication.getInstance().getLocalStorageUtil()
				.getImageCacheAbsoluteDir();
		if (!pickerPhotoCacheSavePath.endsWith("/")) {
			pickerPhotoCacheSavePath = pickerPhotoCacheSavePath + File.separator;
		}
		startPhotoPickerNeedParams.setPickerPhotoCacheSavePath(pickerPhotoCacheSavePath);
	}

	/**
	 * Selection updates from the album and confirm screens arrive here as new intents carrying
	 * extra_selected_images.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		updateDataFromIntent(intent);
	}

	/**
	 * 处理传送过来的图片集合
	 * 
	 * @param data
	 */
	private void updateDataFromIntent(Intent data) {
		// Entries whose selected flag is false are dropped before the list replaces
		// selectedImgList, so an image deselected on the other screen disappears from the strip.
		if (data != null && data.hasExtra("extra_selected_images")) {
			ArrayList<ImageThumbnails> intentSelectedImgList = data
					.getParcelableArrayListExtra("extra_selected_images");
			for (Iterator<ImageThumbnails> iterator = intentSelectedImgList.iterator(); iterator.hasNext();) {
				ImageThumbnails imgThumb = iterator.next();
				if (!imgThumb.isSelected()) {
					iterator.remove();
				}
			}

			if (intentSelectedImgList != null) {
				selectedImgList.clear();
				selectedImgList.addAll(intentSelectedImgList);
				updateImgPickerContainer();
			}
		}
	}

	/**
	 * Clearing the counters and the previous bean keeps a stale batch from counting toward this
	 * one. The JSON body is {orderId as string, content, medias:[{contentType "image/png",
	 * extraValue big image path}]}, one media per selected image; uploadAllMedias later treats
	 * each returned unit's extraValue as a local file path.
	 */
	private void createUploadResources() {
		resetUploadCount();
		uploadResCreateBean = null;
		RequestParams params = new RequestParams();
		CommonRequestWrap createRequest = new CommonRequestWrap(this, "/shows/create", params, true,
				new CreateUploadResourcesDelegate());

		HashMap<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("orderId", String.valueOf(selectedOrderBean.getOrderId()));
		jsonMap.put("content", ((EditText) findViewById(R.id.entry_input_box)).getText().toString());
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (ImageThumbnails selectedImg : selectedImgList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("contentType", "image/png");
			map.put("extraValue", selectedImg.getBigImgPath());
			list.add(map);
		}
		jsonMap.put("medias", list);

		Gson gson = new Gson();
		String postJson = gson.toJson(jsonMap, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		createRequest.postRequest(postJson);
	}

	/**
	 * Synchronized with the other counter methods so concurrent callbacks cannot interleave. With
	 * three uploads, two successes and one failure, whichever callback comes last sees the total
	 * reach 3: if it is a success, 2 is not 3 but the batch is finished, so uploadFailure runs
	 * instead of complete.
	 */
	private synchronized void plusUploadSuccessCount() {
		uploadSuccessCount++;
		if (uploadSuccessCount == getNeedUploadCount()) {
			completeUpload(uploadResCreateBean);
		} else if (isUploadFinished()) {
			uploadFailure();
		}
	}

	private void resetUploadCount() {
		uploadSuccessCount = 0;
		uploadFailureCount = 0;
	}

	private synchronized void plusUploadFailureCount() {
		uploadFailureCount++;
		if (isUploadFinished()) {
			uploadFailure();
		}
	}

	/**
	 * The expected upload count is the number of media units in the create reply, or 0 with no
	 * reply or an empty list.
	 */
	private int getNeedUploadCount() {
		if (uploadResCreateBean != null) {
			ArrayList<ShowOrderMediaUnit> medias = uploadResCreateBean.getMediaUnit();
			if (medias != null && medias.size() > 0) {
				return medias.size();
			}
		}
		return 0;
	}

	private synchronized boolean isUploadFinished() {
		return uploadFailureCount + uploadSuccessCount == getNeedUploadCount();
	}

	private synchronized void uploadFailure() {
		stopProgressDialog();
		Toast.makeText(getApplicationContext(), "晒单失败,请重试!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 上传所有资源
	 */
	private void uploadAllMedias() {
		boolean isUploadResInvalid = false;
		ArrayList<ShowOrderMediaUnit> medias = uploadResCreateBean.getMediaUnit();
		if (medias != null) {
			int uploadCount = medias.size();
			if (uploadCount > 0) {
				for (int i = 0; i < uploadCount; i++) {
					ShowOrderMediaUnit mediaUnit = medias.get(i);
					// 校验路径有效性
					if (mediaUnit != null) {
						File uploadFile = new File(mediaUnit.getExtraValue());
						if (uploadFile != null && uploadFile.exists()) {
							continue;
						}
					}
					stopProgressDialog();
					Toast.makeText(getApplicationContext(), "第" + (i + 1) + "张图片无效请重新选择上传",
							Toast.LENGTH_SHORT).show();
					isUploadResInvalid = true;
					break;
				}

				if (!isUploadResInvalid) {
					for (ShowOrderMediaUnit mediaUnit : uploadResCreateBean.getMediaUnit()) {
						uploadMedias(mediaUnit);
					}
					return;
				}
			}
		}
		stopProgressDialog();
		Toast.makeText(getApplicationContext(), "请求失败请重新上传", Toast.LENGTH_SHORT).show();
		return;
	}

	/**
	 * 上传图片
	 * 
	 * @param mediaUnit
	 *            待上传的资源
	 */
	private void uploadMedias(final ShowOrderMediaUnit mediaUnit) {
		// If the file cannot be attached the method returns without sending.
		File myFile = new File(mediaUnit.getExtraValue());
		RequestParams params = new RequestParams();
		try {
			params.put("file", myFile);
		} catch (FileNotFoundException e) {
			return;
		}
		// 添加formParam
		for (HashMap<String, String> formParam : mediaUnit.getFormParams()) {
			params.put(formParam.get("key"), formParam.get("value"));
		}
		UpyunUploadFileWrap.postFileToUpyun(getApplicationContext(), mediaUnit.getUploadUrl(), params,
				CommonRequestHeaderGenerate.generateCommonRequestHeader(), new uploadFileRresponseHandler());
	}

	/**
	 * Turns each upload result into exactly one success or failure count.
	 */
	private class uploadFileRresponseHandler extends TextHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// A body that is empty, unparseable or has no code counts as a failed upload.
			if (!StringUtil.isEmpty(responseString)) {
				UploadFileToUpyunResponseBean responseBean = getCommonResponseBodyFromJson(responseString);
				if (responseBean != null) {
					String resultCode = responseBean.getCode();
					if (!StringUtil.isEmpty(resultCode)) {
						// Only the code string "200" counts as success; any other non-empty code
						// counts as a failure.
						if ("200".equals(resultCode)) {
							plusUploadSuccessCount();
						} else {
							if (resultCode.length() == 5) {
							} else if (resultCode.length() == 3) {
							}
							plusUploadFailureCount();
						}
						return;
					}
				}
			}
			plusUploadFailureCount();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			plusUploadFailureCount();
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
		}
	}

	/**
	 * Progress is shown at request start; success only stores the reply, and the end callback
	 * decides: with a stored reply the uploads start, otherwise the dialog closes. Since the bean
	 * was cleared before the request, a failed create always takes the closing branch.
	 */
	private class CreateUploadResourcesDelegate extends CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestServerStart(ProgressDialog progressDialog) {
			showProgress();
		}

		@Override
		public void requestServerNetWorkError() {
			Toast.makeText(getApplicationContext(), R.string.request_failure, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			uploadResCreateBean = (ShowOrderCreationBean) responseBody.getResponseObject();
		}

		@Override
		public void requestServerEnd(ProgressDialog progressDialog) {
			if (uploadResCreateBean != null) {
				uploadAllMedias();
			} else {
				stopProgressDialog();
			}
		}
	}

	/**
	 * Sent only after every media upload has succeeded; it is a PUT with no body to the show id's
	 * complete path.
	 */
	private void completeUpload(ShowOrderCreationBean showOrderCreationBean) {
		RequestParams params = new RequestParams();
		CommonRequestWrap completeRequest = new CommonRequestWrap(this,
				"/shows/" + showOrderCreationBean.getShowId() + "/complete", params, true,
				new CompleteImgUploadDelegate());
		completeRequest.putRequest(null);
	}

	/**
	 * On success the dialog closes, RESULT_OK is set and the screen finishes; every error path
	 * shows the shared failure toast.
	 */
	private class CompleteImgUploadDelegate extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			stopProgressDialog();
			Toast.makeText(PublishOrderActivity.this, "晒单成功，返现将在1个工作日内到账。", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void requestServerNetWorkError() {
			uploadFailure();
		}

		@Override
		public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
			uploadFailure();
		}

		@Override
		public void requestServerResponseError(Context cxt) {
			uploadFailure();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled picker or camera leaves the current
		// state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == START_WAITING_TO_SHOW) {
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					OrdersBean selectBean = (OrdersBean) bundle.get("OrdersBean");
					// A returned order replaces the current one only when non-null; the screen
					// finishes only if no order is selected at all.
					if (null != selectBean) {
						selectedOrderBean = selectBean;
					}
				}

				if (selectedOrderBean != null) {
					initSelectedSeckillContainer();
				} else {
					finish();
				}
			} else if (requestCode == START_CHOOSE_IMG_FROM_CAMERA) {
				if (startPhotoPickerNeedParams != null) {
					String cachePath = startPhotoPickerNeedParams.getPickerPhotoCacheSavePath();
					if (!StringUtil.isEmpty(cachePath) && !StringUtil.isEmpty(takePhotoFileName)) {
						// The camera wrote to the cache dir under takePhotoFileName, so the
						// thumbnail is rebuilt from those two values and marked selected.
						ImageThumbnails imgThumbnails = new ImageThumbnails(cachePath, cachePath + File.separator
								+ takePhotoFileName);
						imgThumbnails.setSelected(true);
						selectedImgList.add(imgThumbnails);
						// 生成大图
						if (!FileInfo.isFileExit(imgThumbnails.getBigImgPath())) {
							ImageThumbnailsBuilder.getInstance().geneateImageBigThumbnailsFile(imgThumbnails,
									screenSizeInfo, getApplicationContext());
						}
						updateImgPickerContainer();
					}
				} else {
					Toast.makeText(getApplicationContext(), "图片获取失败,请重试!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Returns null when the JSON cannot be parsed, which the upload handler counts as a failure.
	 */
	private UploadFileToUpyunResponseBean getCommonResponseBodyFromJson(String responseStr) {
		UploadFileToUpyunResponseBean responseBean = null;
		Gson gson = new Gson();
		try {
			Type type = new TypeToken<UploadFileToUpyunResponseBean>() {
			}.getType();
			responseBean = gson.fromJson(responseStr, type);
		} catch (Exception e) {
		}
		return responseBean;
	}

	/**
	 * 显示选择图片方式
	 */
	private void showChooseImgFrom() {
		final Dialog selectDialog = new Dialog(this);
		selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectDialog.setContentView(R.layout.showorder_select_dialog);
		View fromLib = selectDialog.findViewById(R.id.from_library);
		fromLib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startChooseImgFromAlbums();
				selectDialog.dismiss();
			}
		});

		View takePhoto = selectDialog.findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startChooseImgFromCamera();
				selectDialog.dismiss();
			}
		});
		selectDialog.show();
	}

	/**
	 * Passes the picker params and the current selection; the updated selection returns through
	 * onNewIntent.
	 */
	private void startChooseImgFromAlbums() {
		if (startPhotoPickerNeedParams == null) {
			initStartPhotoPickerParams();
		}
		Intent entryIntent = new Intent();
		entryIntent.setClass(getApplicationContext(), ImageGroupActivity.class);
		entryIntent.putExtra("start_photo_need_params", startPhotoPickerNeedParams);
		entryIntent.putExtra("extra_selected_images", selectedImgList);
		startActivity(entryIntent);
	}

	/**
	 * Picker params are ensured first because the capture target path is built from their cache
	 * directory.
	 */
	private void startChooseImgFromCamera() {
		if (startPhotoPickerNeedParams == null) {
			initStartPhotoPickerParams();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		DateFormat dateFormat = new DateFormat();
		// The file name has second resolution and a 24-hour "kk" field, for example
		// "20240101_151500.jpg".
		takePhotoFileName = dateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		// EXTRA_OUTPUT makes the camera app write the full photo into the cache file whose name is
		// kept in takePhotoFileName.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(startPhotoPickerNeedParams.getPickerPhotoCacheSavePath() + takePhotoFileName)));
		startActivityForResult(intent, START_CHOOSE_IMG_FROM_CAMERA);
	}

	private void startWaitingToShowActivity() {
		Intent intent = new Intent();
		intent.setClass(this, WaitingToShowActivity.class);
		startActivityForResult(intent, START_WAITING_TO_SHOW);
	}

	/**
	 * Guarded so repeated calls from several callbacks never show the dialog twice.
	 */
	public void showProgress() {
		if (null != progressDialog && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Guarded so it can be called on any failure path even when the dialog is already closed.
	 */
	public void stopProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
