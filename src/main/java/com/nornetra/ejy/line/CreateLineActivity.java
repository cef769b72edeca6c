/*
 * Runs the form for creating a group trip: the user picks a cover image, a start date, departure
 * and destination cities and category tags, and enters the name, headcount, leader phone,
 * introduction and notes. Text watchers copy each edit box into a field as it is typed, and popups
 * and child activities fill the rest. The cover passes through a chain: camera, recommended image
 * or album, then the crop screen, then an upload whose returned reference is kept in imgSmall.
 * These steps are linked by request codes in onActivityResult and by message codes in handler.
 * Submit checks every field in submitNext and hands a FormatInfo to the next screen; when that
 * screen returns 1018, the form is reset.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.data.FormatInfo;
import com.nornetra.ejy.gallery.CropImageUIActy;
import com.nornetra.ejy.gallery.RecommendImgActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.model.City;
import com.nornetra.ejy.model.GetFormatTypeList;
import com.nornetra.ejy.model.Tag;
import com.nornetra.ejy.usercenter.CreateGuidesActivity;
import com.nornetra.ejy.usercenter.FormationLabelsActivity;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.FormatDateUtil;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageUtil;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.InnerScrollView;
import com.nornetra.ejy.widget.KCalendar;
import com.nornetra.utils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “创建编队”界面
 */
public class CreateLineActivity extends BaseActivity implements View.OnClickListener {

	private View mainView,dateView,cityView;
	private PopupWindow popupWindow,popupWindow2,popupWindow3;
	private TextView mTvStartTime,mTvDeparture,mTvDestination;
	public TextView tvLabel;
	private ImageView mImgCover;
	private EditText mEdtFormatName,mEdtNumber,mEdtLeaderPhone,mEdtRemarks,mEdtAttention;
	private TextView tvDate;
	private KCalendar calendar;
	private ScrollView svParent;
	private InnerScrollView svEdtBg,svAttentionBg;
	private LinearLayout rollBg,rollAttentionBg;
	private FormatInfo basicInfo;
	private AreaSelectAdapter areaAdapter;
	private CitySelectAdapter cityAdapter;
	private ListView listView,subListView;
	/**
	 * Every category tag the server offers, filled by getFormatTypeList. It is sent to the label
	 * picker together with the tags already chosen.
	 */
	public ArrayList<Tag> allFormatTypes = new ArrayList<Tag>();
	/**
	 * The tags the user has chosen, as returned by the label picker. label and labelKey are built
	 * from this list.
	 */
	public ArrayList<Tag> formatTypes = new ArrayList<Tag>();
	public Uri photoUri;
	/**
	 * imgSmall holds the server reference of the uploaded cover. It stays empty until an upload
	 * succeeds, and submitNext refuses to continue without it.
	 */
	public String picPath,imgUrl="",userId,imgSmall,formatName,startDate="",startPlace;
	public String label,labelKey,endPlace,refPrice="0",leaderPhone,remarks="",attention="";
	/**
	 * The cities shown in the right-hand list of the city popup. The area click handler refills
	 * it, and CitySelectAdapter reads it directly.
	 */
	public List<City> mSelectCities= new ArrayList<City>();
	/**
	 * Mirrors the headcount box. An empty box gives 0, which submitNext rejects, and so is a value
	 * of 1.
	 */
	public int upperLimit = 10;
	/**
	 * Area names read from the cache. Once the city popup is built, index 0 holds the hot-cities
	 * entry, so each later index matches a row of the left list.
	 */
	private ArrayList<String> provinces = new ArrayList<String>();
	private ArrayList<City> areaCities = new ArrayList<City>();
	private ArrayList<City> hotCities = new ArrayList<City>();
	private ACache mCache;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_line);

		// init needs the layout above to be set, because it looks up every view by id.
		init();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		// Reads the city lists from the cache at the end of init.
		mCache = ACache.get(this);
		((TextView)(findViewById(R.id.tv_title))).setText("创建编队");
		mImgCover = (ImageView) findViewById(R.id.img_cover);
		svParent = (ScrollView) findViewById(R.id.sv_parent_view);
		mEdtFormatName = (EditText) findViewById(R.id.edt_formation_name);
		mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
		mTvDeparture = (TextView) findViewById(R.id.tv_formation_departure);
		mTvDestination= (TextView) findViewById(R.id.tv_formation_destination);
		mEdtNumber = (EditText) findViewById(R.id.edt_formation_number);
		mEdtLeaderPhone = (EditText) findViewById(R.id.edt_leader_phone);
		mEdtRemarks = (EditText) findViewById(R.id.edt_formation_remarks);
		svEdtBg = (InnerScrollView) findViewById(R.id.sv_edt_bg);
		svEdtBg.setParentScrollView(svParent);
		mEdtAttention = (EditText) findViewById(R.id.edt_formation_attention);
		svAttentionBg = (InnerScrollView) findViewById(R.id.sv_edt_attention);
		svAttentionBg.setParentScrollView(svParent);
		tvLabel = (TextView) findViewById(R.id.tv_formation_label);
		rollBg = (LinearLayout) findViewById(R.id.layout_roll_bg);
		rollAttentionBg = (LinearLayout) findViewById(R.id.layout_attention_bg);

		// Shows the default cover until an uploaded image replaces it.
		Bitmap bm = BitmapUtils.readBitMap(this, R.drawable.bg_formation_cover_main);   
		mImgCover.setImageBitmap(bm);

		// An empty userId is treated as not logged in, and onClick then routes to LoginActivity.
		userId=SharedPreferencesUtil.getUserId(this);
		leaderPhone=SharedPreferencesUtil.getPhone(this);
		// The watcher added below has not been attached yet, so this only displays the default of
		// 10.
		mEdtNumber.setText(String.valueOf(upperLimit));
		mEdtLeaderPhone.setText(leaderPhone);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.img_edit).setOnClickListener(this);
		mTvStartTime.setOnClickListener(this);
		mTvDeparture.setOnClickListener(this);
		mTvDestination.setOnClickListener(this);
		tvLabel.setOnClickListener(this);
		findViewById(R.id.btn_roll_up).setOnClickListener(this);
		findViewById(R.id.btn_roll_down).setOnClickListener(this);
		findViewById(R.id.btn_attention_roll_up).setOnClickListener(this);
		findViewById(R.id.btn_attention_roll_down).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		mEdtFormatName.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				formatName = s.toString().trim();
			}});
		mEdtNumber.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text is parsed as an int. Clearing the box sets the limit to 0,
				// and submitNext reports this as missing.
				String num = s.toString().trim();
				if (!"".equals(num)) {
					upperLimit = Integer.parseInt(num);
				}else{
					upperLimit = 0;
				}
			}});
		mEdtLeaderPhone.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				leaderPhone = s.toString().trim();
			}});
		mEdtRemarks.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				remarks = s.toString().trim();
				// The scroll-up and scroll-down buttons show only while the introduction has text.
				if (!"".equals(remarks)) {
					rollBg.setVisibility(View.VISIBLE);
				}else{
					rollBg.setVisibility(View.GONE);
				}
			}});
		mEdtAttention.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				attention = s.toString().trim();
				if (!"".equals(attention)) {
					rollAttentionBg.setVisibility(View.VISIBLE);
				}else{
					rollAttentionBg.setVisibility(View.GONE);
				}
			}});
		// The loading indicator shown here is dismissed by getFormatTypeList, whether the request
		// succeeds or fails.
		showLoading(false);
		// The cache may return null when nothing was stored. The checks below swap in empty lists,
		// so the city popup then shows only the hot-cities row.
		areaCities=(ArrayList<City>) mCache.getAsObject("type1");
		hotCities=(ArrayList<City>) mCache.getAsObject("type2");
		provinces=(ArrayList<String>) mCache.getAsObject("provinces");
		if (areaCities==null) {
			areaCities=new ArrayList<City>();
		}
		if (hotCities==null) {
			hotCities=new ArrayList<City>();
		}
		if (provinces==null) {
			provinces=new ArrayList<String>();
		}
		getFormatTypeList();
	}

	/**
	 * Fetches the category list. A resCode of "0" means success. Each item's value is parsed to an
	 * int for the Tag id, and its typeDesc becomes the title. Any other code shows the message for
	 * errCode. In every path except a thrown runtime exception, the loading indicator is dismissed
	 * at the end.
	 */
	private void getFormatTypeList(){
		ClubFormatInfoUtils.getInstance().getFormatTypeList(this, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError paramVolleyError) {
				dismLoading();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						GetFormatTypeList formatTypeList = GsonUtils.parseJSON(response, GetFormatTypeList.class);
						// Clearing first keeps a repeated call from adding the same tags twice.
						allFormatTypes.clear();
						for (FormatType formatType : formatTypeList.resData.list) {
							allFormatTypes.add(new Tag(Integer.parseInt(formatType.value), formatType.typeDesc));

						} 
					}else {
						String errCode = jsonObj.optString("errCode");
						showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismLoading();
			}
		});
	}

	/**
	 * 弹出选择图片来源框
	 * @param parent
	 */
	@SuppressLint("InflateParams")
	private void showPopWindowSelectImage(View parent) {  
		// The popup and its button listeners are built once and reused. Later calls only set the
		// display options and show it again.
		if (popupWindow == null) {
			mainView = getLayoutInflater().inflate(R.layout.popwindow_select_pic, null);

			popupWindow=new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

			// 拍照
			mainView.findViewById(R.id.btn_photography).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							// Each option closes the popup and starts its own source. The
							// resulting picture arrives in onActivityResult under 1011, 1012 or
							// 1013.
							startCamera();
						}
					});
			// 我的挂件
			mainView.findViewById(R.id.btn_pendant).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getImageFromRecom();
							popupWindow.dismiss();
						}
					});
			// 我的相册
			mainView.findViewById(R.id.btn_album).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startAlum();
							popupWindow.dismiss();
						}
					});
			// 取消按钮
			mainView.findViewById(R.id.btn_cancel).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 销毁弹出框
							popupWindow.dismiss();
						}
					});
		}
		// 设置SelectPicPopupWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_bg_black));
		popupWindow.setBackgroundDrawable(dw);
		// 显示SelectPicPopupWindow
		popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);  

	}

	/**
	 * 使用系统照相功能拍照
	 */
	private void startCamera() {
		// The photo is written to external storage, so the mounted state is checked first. Without
		// it, only a toast is shown.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {// 先确认是否有安全卡存在

			// 使用隐式的intent调用系统照相
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// picPath is chosen before launch, and EXTRA_OUTPUT tells the camera to save the full
			// image there. Request 1011 later sends that same path to the crop screen.
			picPath=getPhotopath();

			File out = new File(picPath);

			photoUri=Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);

			startActivityForResult(intent, 1011);   

		} else {
			showShortToast("请确认已经插入SD卡！");
		}
	}

	/**
	 * 来自我的挂件的图片
	 */
	protected void getImageFromRecom() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 先确认是否有安全卡存在;
			Intent intent = new Intent(this,RecommendImgActivity.class);

			// The recommended-image screen receives a target path and position 0. On return,
			// onActivityResult also reads BaseApplication.imagePath into imgUrl for the crop
			// screen.
			picPath=getPhotopath();
			intent.putExtra("picPath", picPath);
			intent.putExtra("position", 0);
			startActivityForResult(intent, 1012);
		} else {
			showShortToast("请确认已经插入SD卡！");
		}
	}
	/**
	 * 启动相册拿到图片文件
	 */
	private void startAlum() {
		Intent intent = new Intent(Intent.ACTION_PICK);// 打开相册其实就是挑选
		intent.setType("image/*");// 只允许挑选图片
		startActivityForResult(intent, 1013);

	}
	/**
	 * 跳转到裁剪图片界面
	 */
	private void doCrop() {

		// Sends both the local file and imgUrl to the crop screen. Its result comes back as 1014,
		// with the cropped file path placed in BaseApplication.cropImagePath.
		Intent intent=new Intent();
		intent.setClass(this, CropImageUIActy.class);
		intent.putExtra("imgFile", picPath);
		intent.putExtra("imgUrl", imgUrl);
		startActivityForResult(intent, 1014);
	}

	/**
	 * Builds a unique name from the current milliseconds under a my_camera folder in external
	 * storage. mkdirs creates the folder if it is missing and does nothing if it already exists.
	 */
	private String getPhotopath() {

		String pathUrl=Environment.getExternalStorageDirectory().getPath()+"/my_camera/";

		String imageName=String.valueOf(System.currentTimeMillis())+".png";

		File file=new File(pathUrl);

		file.mkdirs();//创建文件夹

		return pathUrl+imageName;

	}

	/**
	 * 通过媒体库查询图片的文件路径
	 * @param uri
	 * @return
	 */
	public String getPath(Uri uri) {
		// Asks the media store for the DATA column of the given Uri and returns the value in the
		// first row.
		String[] projection = {MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, projection, null, null, null);

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		String path = cursor.getString(column_index);

		return path;
	}

	/**
	 * 调接口上传图片，显示缩略图
	 */
	protected void fileUpload() {

		// With no local image there is nothing to upload, so the method returns before the loading
		// indicator is shown.
		if (picPath == null || "".equals(picPath)) {

			return;
		}
		showLoading(false);
		List<File> files = new ArrayList<File>();
		files.add(new File(picPath));
		// Uploads the single cropped file. On success, resData is kept as imgSmall and message 34
		// shows the local file as the cover. An error code, a JSON failure or a network failure
		// each send 51, which only hides the loader.
		BaseRequestUtils.getInstance().fileUpload(files, "/format_img/", "1", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String json) {
				try {
					JSONObject object = new JSONObject(json);
					String resCode = object.optString("resCode");
					if ("0".equals(resCode)) {
						imgSmall = object.optString("resData");
						handler.sendMessage(handler.obtainMessage(34));
					}else {
						String errCode = object.optString("errCode");
						showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
						handler.sendMessage(handler.obtainMessage(51));
					}
				} catch (JSONException e) {
					handler.sendMessage(handler.obtainMessage(51));
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String json) {
				handler.sendMessage(handler.obtainMessage(51));
			}
		});
	}

	/**
	 * 提交下一步
	 * @return 
	 * @throws UnsupportedEncodingException 
	 */
	private boolean submitNext() throws UnsupportedEncodingException {
		// Checks the fields in order and shows a toast only for the first problem, returning true
		// only when all of them pass.
		boolean result = false;
		if ( imgSmall== null || "".equals(imgSmall)) {
			showShortToast("请选择封面图片！");
		}else if (formatName == null || "".equals(formatName)) {
			showShortToast("请输入编队名称！");
		}else if(upperLimit == 0){
			showShortToast("请输入开团人数！");
		}else if(upperLimit == 1){
			showShortToast("开团人数不能少于两人！");
		}else if (startDate==null || "".equals(startDate)) {
			showShortToast("请选择成团时间！");
		}else if (startPlace == null || "".equals(startPlace)) {
			showShortToast("请选择出发地！");
		}else if (endPlace == null || "".equals(endPlace)){
			showShortToast("请选择目的地！");
		}else if (label ==null || "".equals(label)) {
			showShortToast("请选择分类！");
		}else if(leaderPhone == null || "".equals(leaderPhone)){
			showShortToast("请输入联系电话！");
		}else if (!leaderPhone.matches("^1[3-9][0-9]\\d{8}$")) {
			showShortToast("手机号码错误！");
		}else if(remarks!=null&&remarks.getBytes("GBK").length>400){
			showShortToast("导言字数请控制在200字以内！");
		}else if(attention!=null&&attention.getBytes("GBK").length>1600){
			showShortToast("注意事项字数请控制在800字以内！");
		}else {
			result = true;
		}
		return result;
	}

	/**
	 * 弹出日历界面
	 * @param parent
	 */
	@SuppressLint("InflateParams")
	private void showPopWindowTime(View parent) {  
		// The calendar popup is built once. On first build, a date that was already chosen is
		// shown on its own month and highlighted.
		if (popupWindow3 == null) {
			dateView = getLayoutInflater().inflate(R.layout.popupwindow_calendar, null);  
			popupWindow3 = new PopupWindow(dateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			tvDate = (TextView) dateView.findViewById(R.id.popupwindow_calendar_month);
			calendar = (KCalendar) dateView.findViewById(R.id.popupwindow_calendar);
			tvDate.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
			if (startDate != null && !"".equals(startDate)) {
				// startDate comes from the calendar's dash-separated value. The text before the
				// first dash is the year, and the text between the first and last dash is the
				// month.
				int years = Integer.parseInt(startDate.substring(0, startDate.indexOf("-")));
				int month = Integer.parseInt(startDate.substring(startDate.indexOf("-") + 1, startDate.lastIndexOf("-")));
				tvDate.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(startDate, R.drawable.calendar_date_focused);		
			}

			//标注某些天
			List<String> list = new ArrayList<String>();
			list.add("2014-04-01");
			list.add("2014-04-02");			
			calendar.addMarks(list, 0);

			// A tap on the dimmed background reaches onClick as bg_popup and closes the popup.
			dateView.findViewById(R.id.bg_popup).setOnClickListener(this);
			//监听所选中的日期
			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() { 

				@Override
				@SuppressLint("SimpleDateFormat")
				public void onCalendarClick(int row, int col, String dateFormat) {
					// The month is cut out of the clicked date in the same way as above. It is
					// compared with the page the calendar is showing.
					int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
					// Kept so that a past date can be rejected without losing the earlier choice.
					String prevDate = startDate;
					// A click on a greyed cell from the neighbouring month turns the page instead
					// of selecting it. A difference of 1 or -11 covers the year wrap: viewing
					// January (1) and clicking a December cell (12) gives 1 - 12 = -11, so
					// lastMonth() runs. Only a click inside the shown month sets startDate. After
					// a page turn the popup stays open on the new page.
					if(calendar.getCalendarMonth() - month == 1 || calendar.getCalendarMonth() - month == -11){
						calendar.lastMonth();
						return;
					} else if(month - calendar.getCalendarMonth() == 1 || month - calendar.getCalendarMonth() == -11){
						calendar.nextMonth();
						return;
					} else {
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat , R.drawable.calendar_date_focused);
						startDate = dateFormat;   
					}
					if (TextUtils.isEmpty(startDate)) {
						showShortToast("请选择日期！");
					}else {
						//判断是否是过去的日期
						DateFormat df=new SimpleDateFormat( "yyyy-MM-dd");  
						try {
							// Formatting today and parsing it back drops the time of day. Today
							// then compares equal (0) and is allowed, while any earlier day
							// reverts startDate to prevDate and keeps the popup open.
							Date now = df.parse(df.format(new Date()));
							Date targetDate = df.parse(startDate);
							if (targetDate.compareTo(now) < 0) {
								showShortToast("请选择未来的日期！");
								startDate = prevDate;
								return;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}

						mTvStartTime.setText(startDate.toString());
						//获取星期
						try {
							FormatDateUtil.DateToWeek(startDate+" 00:00:00");
						} catch (ParseException e) {

							e.printStackTrace();
						}

						popupWindow3.dismiss();
					}


				}  


			});

			//监听当前月份
			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

				@Override
				public void onCalendarDateChanged(int year, int month) {
					// Keeps the header in step whenever the calendar changes page, whether through
					// the arrows or through a click on a neighbouring month.
					tvDate.setText(year + "年" + month + "月");
				} });

			//上月监听按钮
			dateView.findViewById(R.id.popupwindow_calendar_last_month).setOnClickListener(this);

			//下月监听按钮 
			dateView.findViewById(R.id.popupwindow_calendar_next_month).setOnClickListener(this);
		}
		// 设置SelectPicPopupWindow弹出窗体可点击
		popupWindow3.setFocusable(true); 
		popupWindow3.setOutsideTouchable(true);
		popupWindow3.setBackgroundDrawable(new BitmapDrawable());

		// 显示SelectPicPopupWindow
		popupWindow3.showAtLocation(dateView, Gravity.CENTER, 0, 0);  

	}

	/**
	 * 弹出城市选择列表
	 * @param parent
	 */
	@SuppressLint("InflateParams")
	public void showPopWindowSelectCity(View parent, final String place) {
		// Scrolls the form by the cover height before the list opens.
		int height = mImgCover.getHeight();
		svParent.scrollTo(0, height);
		if (popupWindow2 == null) {
			cityView = getLayoutInflater().inflate(R.layout.pop_city_select, null);  
			popupWindow2 = new PopupWindow(cityView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			listView = (ListView) cityView.findViewById(R.id.listView);
			subListView = (ListView) cityView.findViewById(R.id.subListView);
			areaAdapter = new AreaSelectAdapter();
			// Runs only once, inside the null check, so the hot-cities row is added a single time.
			// It sits at index 0, before setList copies the list, which keeps the adapter rows and
			// provinces at the same indexes.
			provinces.add(0,"热门城市");
			areaAdapter.setList(provinces);
			listView.setAdapter(areaAdapter);
			mSelectCities.addAll(hotCities);
			cityAdapter = new CitySelectAdapter();
			cityAdapter.setSelectedPosition(0);  
			subListView.setAdapter(cityAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					areaAdapter.setSelectedPosition(position); 
					areaAdapter.notifyDataSetChanged();  
					mSelectCities.clear();
					// Row 0 shows the hot cities. Any other row keeps only the cached cities whose
					// areaName equals that area's name, found by a linear scan.
					if(position==0){
						mSelectCities.addAll(hotCities);
					}else{
						String areaName=provinces.get(position);
						int j=areaCities.size();
						City city = null;
						for(int i=0;i<j;i++){
							city=areaCities.get(i);
							if(areaName.equals(city.areaName)){
								mSelectCities.add(city);
							}
						}
					}
					cityAdapter.setSelectedPosition(0);
					cityAdapter.notifyDataSetChanged();
				}
			});
		}

		// Set again on every call, because the handler captures place. That way the same popup
		// fills either the departure or the destination field.
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cityAdapter.setSelectedPosition(position);			
				cityAdapter.notifyDataSetChanged();

				if(place.equals("start")){
					startPlace = mSelectCities.get(position).cityName;
					mTvDeparture.setText(startPlace);
				}else if(place.equals("end")){
					endPlace = mSelectCities.get(position).cityName;
					mTvDestination.setText(endPlace);
				}
				if (popupWindow2 != null) {
					popupWindow2.dismiss();
				}

			} });

		// 设置SelectPicPopupWindow弹出窗体可点击
		popupWindow2.setFocusable(true);    
		popupWindow2.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWindow2.setOutsideTouchable(true);  
		popupWindow2.setBackgroundDrawable(new BitmapDrawable());
		// From Android N on, the popup is placed at the window coordinates of the anchor's bottom
		// edge, computed from getLocationInWindow plus the anchor height. Older versions use
		// showAsDropDown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int[] location = new int[2];
			parent.getLocationInWindow(location);
			popupWindow2.showAtLocation(getWindow().getDecorView(), 0, 0, location[1] + parent.getHeight());
		} else {
			popupWindow2.showAsDropDown(parent, 0, 0);        
		}

	}

	/**
	 * The holder stores itself as the row view's tag, so getView can take it back from a recycled
	 * view without looking up the TextView again.
	 */
	class ViewHolder {
		TextView groupItem;
		public ViewHolder(View view){
			this.groupItem = (TextView) view.findViewById(R.id.tv_title);
			view.setTag(this);
		}
	}

	/**
	 * 省份筛选适配器
	 *
	 */
	class AreaSelectAdapter extends BaseAdapter {

		private ArrayList<String> mList;
		/**
		 * Starts at -1, so no row is highlighted until setList selects row 0.
		 */
		private int selectedPosition = -1;

		public void setList(ArrayList<String> list) {
			if (list != null) {
				// The adapter keeps a shallow copy of the list. Later changes to provinces do not
				// appear in its rows.
				mList = (ArrayList<String>) list.clone();
				selectedPosition = 0;
				notifyDataSetChanged();
			}
		}

		public void clearList() {
			if(mList != null){
				mList.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.pomenu_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The selected row gets a light grey background and every other row white. A recycled
			// view is always reset, so an old highlight never stays on it.
			if(selectedPosition == position){
				holder.groupItem.setBackgroundColor(getResources().getColor(R.color.lgray));
			}else{
				holder.groupItem.setBackgroundColor(getResources().getColor(R.color.white));
			}
			holder.groupItem.setText(getItem(position));
			return convertView;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
	}

	/**
	 * 城市筛选适配器
	 *
	 */
	class CitySelectAdapter extends BaseAdapter{

		/**
		 * Only the row highlight is stored here. The rows themselves come from the activity's
		 * mSelectCities, so a refill shows after notifyDataSetChanged.
		 */
		private int selectedPosition = -1;

		@Override
		public int getCount() {
			return mSelectCities.size();
		}

		@Override
		public City getItem(int position) {
			return mSelectCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			City item = getItem(position);
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.pomenu_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if(selectedPosition == position){
				holder.groupItem.setBackgroundColor(getResources().getColor(R.color.lgray));
			}else{
				holder.groupItem.setBackgroundColor(getResources().getColor(R.color.white));
			}
			holder.groupItem.setText(item.cityName);
			return convertView;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Every action except back and the scroll buttons requires a logged-in user. Without
			// one, LoginActivity opens instead.
			if (!"".equals(userId)) {
				try {
					if(submitNext()){
						// The shared image paths are cleared before moving on, so the next screen
						// does not see leftover values.
						BaseApplication.cropImagePath = null;
						BaseApplication.imagePath = null;
						String leaderName = SharedPreferencesUtil.getNickName(this);
						// Uses the nickname as the leader name when there is one, and falls back
						// to the user name.
						if ("".equals(leaderName)) {
							leaderName = SharedPreferencesUtil.getUserName(this);
						}
						basicInfo = new FormatInfo("",formatName, "", "", "", "",leaderName, userId, 
								refPrice,startPlace, endPlace, String.valueOf(upperLimit), remarks, startDate, imgSmall, labelKey, leaderPhone,attention);
						Intent intent = new Intent(this, CreateGuidesActivity.class);
						intent.putExtra("basicInfo", basicInfo);
						// Request 1016: a result of 1018 from the next screen resets this form and
						// deletes the local cover file.
						startActivityForResult(intent, 1016);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_roll_up:
			svEdtBg.scrollTo(0, 0);
			break;
		case R.id.btn_roll_down:
			// Scrolling by the edit box's height shows the end of a long introduction inside its
			// inner scroll view.
			int height = mEdtRemarks.getHeight();
			svEdtBg.scrollTo(0, height);
			break;
		case R.id.img_edit:
			if (!"".equals(userId)) {
				showPopWindowSelectImage(v);
			}else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_start_time:
			if (!"".equals(userId)) {
				showPopWindowTime(v);
			}else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_formation_departure:
			if (!"".equals(userId)) {
				showPopWindowSelectCity(mTvDeparture,"start");
			}else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_formation_destination:
			if (!"".equals(userId)) {
				showPopWindowSelectCity(mTvDestination,"end");
			}else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_formation_label:
			if (!"".equals(userId)) {			
				Intent intent = new Intent(this, FormationLabelsActivity.class);
				// The label picker gets the full tag list and the current choice, and returns the
				// new choice under request 1023.
				intent.putExtra("formatTypes", formatTypes);
				intent.putExtra("allFormatTypes", allFormatTypes);
				startActivityForResult(intent, 1023);
			}else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_attention_roll_up:
			svAttentionBg.scrollTo(0, 0);
			break;
		case R.id.btn_attention_roll_down:
			int height2 = mEdtAttention.getHeight();
			svAttentionBg.scrollTo(0, height2);
			break;
		case R.id.bg_popup:
			if(popupWindow3 != null){
				popupWindow3.dismiss();					
			}
			break;
		case R.id.popupwindow_calendar_last_month://上月
			if (calendar != null)
				calendar.lastMonth();
			break;
		case R.id.popupwindow_calendar_next_month://下月
			if (calendar != null)
				calendar.nextMonth();
			break;
		}
	}

	/**
	 * Setting each box's text fires its watcher as well. That resets formatName, upperLimit (to
	 * 10), leaderPhone, remarks and attention, and hides the roll buttons. The date, places and
	 * labels have no watcher, so they are cleared by hand.
	 */
	public void cleanData(){
		// 初始化 封面图片
		Bitmap bm = BitmapUtils.readBitMap(this, R.drawable.bg_formation_cover_main);
		mImgCover.setImageBitmap(bm);
		imgSmall = "";
		// 初始化 编队名称
		mEdtFormatName.setText("");
		// 初始化 开团人数
		mEdtNumber.setText("10");
		// 初始化 出团时间
		mTvStartTime.setText("");
		startDate = "";
		// 初始化 出发地点
		mTvDeparture.setText("");
		startPlace = "";
		// 初始化 目的地点
		mTvDestination.setText("");
		endPlace = "";
		// 初始化 分类标签
		tvLabel.setText("");
		label = "";
		labelKey = "";
		formatTypes.clear();
		// 领队 初始化 联系电话
		mEdtLeaderPhone.setText(SharedPreferencesUtil.getPhone(this));
		// 领队 导言
		mEdtRemarks.setText("");
		// 领队 注意事项
		mEdtAttention.setText("");
	}
	
	/**
	 * Removes the local image file at picPath, if it exists.
	 */
	public void deletePicFile(){
		File f = new File(picPath);
		if (f.exists()) {
			f.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: the photo is already at picPath, so message 0 sends it straight to the
		// crop screen.
		if (requestCode==1011) {//拿图片调裁剪功能

			if (resultCode==RESULT_OK) {

				handler.sendMessage(handler.obtainMessage(0));

			}
		}else if(requestCode==1012) {//从我的挂件拿图片判断是否需要裁剪

			if (resultCode==RESULT_OK) {
				// The recommended image's location is read from the shared field and then cleared,
				// so a later pick does not reuse it.
				imgUrl = BaseApplication.imagePath;
				handler.sendMessage(handler.obtainMessage(0));
				BaseApplication.imagePath = null;
			}
		}else if (requestCode==1013) {//从本地相册拿图片直接调裁剪功能

			if (resultCode==RESULT_OK) {
				photoUri=data.getData();

				// Resolves the album Uri to a file path. If no path can be found, a toast is shown
				// and the crop step is skipped.
				picPath = FileUtil.getImageAbsolutePath(this, photoUri);

				if (picPath==null||"".equals(picPath)) {
					showShortToast("获取不到图片路径！");
					return;
				}
				handler.sendMessage(handler.obtainMessage(0));
			}
		} else if (requestCode == 1014) {// 拿到图片上传

			// Crop result: the cropped file becomes picPath, and message 17 starts the upload.
			if (resultCode == RESULT_OK && data != null) {
				picPath = BaseApplication.cropImagePath;
				handler.sendMessage(handler.obtainMessage(17));
				BaseApplication.cropImagePath = null;
			}
		} else if (requestCode == 1023) {// 出团类型
			// The label picker reports success with 1018. Any other result leaves the earlier
			// labels as they were.
			if (resultCode == 1018 && data != null) {
				formatTypes  = (ArrayList<Tag>) data.getSerializableExtra("formatTypes");
				int size = formatTypes.size();
				if (size > 0) {
					StringBuilder sb = new StringBuilder();
					StringBuilder sbKey = new StringBuilder();
					for (int i = 0; i < size; i++) {
						Tag tag = formatTypes.get(i);
						// Joins the titles with a 、 separator and the ids with commas, then cuts
						// off the trailing separator. For two tags with ids 3 and 7, the keys
						// "3,7," become "3,7".
						sb.append(tag.getTitle()+"、");
						sbKey.append(tag.getId()+",");
					}
					String labels = sb.toString();
					String labelKeys = sbKey.toString();
					label = labels.substring(0, labels.length()-1);
					tvLabel.setText(label);
					labelKey = labelKeys.substring(0, labelKeys.length()-1);
				}else {
					label = "";
					tvLabel.setText("");
					labelKey = "";
				}
			}
		}
		else if (requestCode == 1016) {//下一步
			if (resultCode == 1018) {
				cleanData();
				deletePicFile();
			}
		}
	}

	/**
	 * Routes the cover-image steps by message code. 0 opens the crop screen, 17 uploads, 34 hides
	 * the loader and shows the local file as the cover, and 51 only hides the loader.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				doCrop();
				break;
			case 17:	
				fileUpload();//拿到图片上传
				break;
			case 34:	
				dismLoading();
				// picPath may have been cleared by the time this message runs. Returning here
				// skips the preview, and the loader has already been hidden.
				if (picPath == null)return;
				File file = new File(picPath);
				if(file.exists())
				{ 
					Bitmap bm = ImageUtil.loadImage(file);
					mImgCover.setImageBitmap(bm);
				} 
				break;
			case 51:	
				dismLoading();
				break;
			}

			super.handleMessage(msg);
		}
	};

}
