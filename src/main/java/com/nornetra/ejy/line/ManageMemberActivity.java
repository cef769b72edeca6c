/*
 * Loads one formation by its release id, shows its details and member grid, and lets the right
 * member edit and resubmit it. onCreate reads the "formatid" and "releaseId" extras and the stored
 * user id, then getMyFormat fills the fields and chains into getMember. getMember switches the
 * screen into edit mode through setEdit only when the current user is the member flagged "0" and
 * the tour's creatorType is "0". In edit mode the date and city popups and the label picker write
 * into shared fields (startDate, startPlace, endPlace, Labelid), which the confirm click checks
 * and packs into a FormatInfo for updateFormatInfo. Child screens report back through
 * onActivityResult, which updates days, labels or the image, or reloads the members.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.data.FormatInfo;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.gallery.EditImageAcitivy;
import com.nornetra.ejy.model.City;
import com.nornetra.ejy.model.GetFormatTypeList;
import com.nornetra.ejy.model.ManageFormat;
import com.nornetra.ejy.model.ManageFormatInfo;
import com.nornetra.ejy.model.Member;
import com.nornetra.ejy.model.MemberList;
import com.nornetra.ejy.model.Tag;
import com.nornetra.ejy.usercenter.FormationLabelsActivity;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.MyFormatUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.AdaptiveGridView;
import com.nornetra.ejy.widget.KCalendar;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick dispatches on view id, both for layout views and for
 * views inside the calendar popup.
 */
public class ManageMemberActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView btn_left, img_label;
	private TextView tv_title;
	private TextView tv_setting_line;
	private LinearLayout linear_trip, linear_tip, edtImage, linear_invite,linear_label;
	private EditText formatName, price, num, leftMsg, edtAttention;
	private Button confirm;
	private AdaptiveGridView gridview;
	/**
	 * Last parsed member response; the confirm click reads resData.size() from it, so members must
	 * have loaded before a save.
	 */
	private MemberList memberlist;
	/**
	 * Backing data of the member grid; cleared at the start of each getMember call and refilled in
	 * response order.
	 */
	private List<Member> list = new ArrayList<Member>();
	/**
	 * img holds the cover image URL, of which only the last path segment is sent on save; Labelid
	 * is a comma-separated list of tag ids; leaderPhone is taken from the leader's member record.
	 */
	private String formatId, img, planurl, tipurl, startPlace, endPlace, Labelid,
			leaderPhone;
	private String userId, releaseId;
	private TextView txt_trip, txt_tip, start, end, date,label,txt_label;
	private Dialog backdialog;
	private ManageFormatInfo tour;
	private View dateView,cityView;
	private PopupWindow popWinDate,popupWindow2;
	/**
	 * Last day picked in the calendar, in "yyyy-MM-dd" form, and empty until the first pick.
	 */
	private String startDate = "";
	private MyAdapter adapter;
	private KCalendar calendar;
	private TextView showDate;
	/**
	 * Trip length in days, parsed from the server and replaced when the plan editor returns; the
	 * end date sent on save is derived from it.
	 */
	private int days;
	private View line4;
	private ACache mCache;
	/**
	 * Flat city list read from the cache under "type1"; the left column of the city popup expects
	 * it grouped into consecutive runs by areaName.
	 */
	private List<City> areaCities = new ArrayList<City>();
	private ArrayList<City> hotCities = new ArrayList<City>();
	/**
	 * Left-column entries: index 0 is the hot-city entry, followed by one entry per run of equal
	 * area names in areaCities.
	 */
	private List<String> provinces = new ArrayList<String>();

	private AreaSelectAdapter areaAdapter;
	private CitySelectAdapter cityAdapter;

	private ListView listView,subListView;

	/**
	 * 当地筛选参考的列表
	 */
	private List<City> mSelectCities = new ArrayList<City>();

	/**
	 * allFormatTypes holds the tags offered in the label picker (classType "3" only); formatTypes
	 * holds the tags currently chosen.
	 */
	private List<Tag> allFormatTypes = new ArrayList<Tag>();
	private List<Tag> formatTypes = new ArrayList<Tag>();
	/**
	 * isLeader decides which members can be called from the grid and how the call prompt reads;
	 * editable makes the trip and tip rows open editors instead of web pages.
	 */
	private boolean isLeader = false, editable = false;
	/**
	 * Used by the date popup for both parsing and formatting, so picked days and today are
	 * compared as whole days.
	 */
	private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Start date exactly as loaded from the server; the picker never changes it, and it is what
	 * the plan editor receives.
	 */
	private String orgStartDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before getMyFormat, because the response handler writes into the views
		// that init looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_track);
		setActionBarLayout(findViewById(R.id.actionBar));
		formatId = getIntent().getStringExtra("formatid");
		releaseId = getIntent().getStringExtra("releaseId");
		userId = SharedPreferencesUtil.getUserId(ManageMemberActivity.this);
		mCache = ACache.get(this);
		init();
		getMyFormat();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void init() {
		// Only view lookups and the always-on listeners are set here; date, places, label and
		// confirm get listeners only in setEdit, so they ignore taps in view-only mode.
		gridview = (AdaptiveGridView) findViewById(R.id.gridview);
		formatName = (EditText) findViewById(R.id.formatName);
		price = (EditText) findViewById(R.id.price);
		num = (EditText) findViewById(R.id.num);
		start = (TextView) findViewById(R.id.stratPlace);
		end = (TextView) findViewById(R.id.endPlace);
		leftMsg = (EditText) findViewById(R.id.leftMsg);
		edtAttention = (EditText) findViewById(R.id.edt_attention);
		date = (TextView) findViewById(R.id.date);
		tv_title = (TextView) findViewById(R.id.tv_title);
		label = (TextView)findViewById(R.id.label);
		tv_setting_line = (TextView) findViewById(R.id.tv_setting_line);
		txt_trip = (TextView) findViewById(R.id.txt_trip);
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		txt_label = (TextView)findViewById(R.id.txt_label);
		linear_trip = (LinearLayout) findViewById(R.id.linear_trip);
		linear_tip = (LinearLayout) findViewById(R.id.linear_tip);
		linear_label = (LinearLayout) findViewById(R.id.linear_label);
		edtImage = (LinearLayout) findViewById(R.id.edtImage);
		linear_invite = (LinearLayout) findViewById(R.id.linear_invite);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		img_label = (ImageView)findViewById(R.id.img_label);
		confirm = (Button) findViewById(R.id.confirm);
		line4 = findViewById(R.id.line4);
		adapter = new MyAdapter();
		gridview.setAdapter(adapter);

		btn_left.setOnClickListener(this);
		linear_trip.setOnClickListener(this);
		linear_tip.setOnClickListener(this);
		edtImage.setOnClickListener(this);
		linear_invite.setOnClickListener(this);
		// A tap places a call only for a member with a phone: a leader can call members flagged
		// "1", anyone else can call only the member flagged "0". Members with any other flag are
		// never callable.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Member menber = adapter.getItem(position);
				if (!TextUtils.isEmpty(menber.phone)) {
					if (isLeader) {
						if ("1".equals(menber.flag))
							showTelDialog(menber.nickName, menber.phone);
					} else {
						if ("0".equals(menber.flag))
							showTelDialog(menber.nickName, menber.phone);
					}
				}
			}
		});
	}

	/**
	 * 获取我的团队详情
	 */
	private void getMyFormat() {
		// The success path leaves the loading indicator showing; getMember's callback dismisses it
		// once the members arrive.
		showLoading();
		ClubFormatInfoUtils.getInstance().getMyFormatInfo(
				getApplicationContext(), releaseId, userId,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismLoading();
						showShortToast("网络异常");
					}

					@Override
					public void onResponse(String response) {
						try {
							// Success needs both an empty errCode and resCode "0"; a non-empty
							// errCode shows its mapped message.
							ManageFormat format = GsonUtils.parseJSON(response,
									ManageFormat.class);
							if (format != null) {
								if (TextUtils.isEmpty(format.errCode)) {
									if ("0".equals(format.resCode)) {
										tour = format.resData;
										// The invite row and its divider appear only when the tour
										// carries a non-empty token.
										if(!"".equals(tour.token)){
											line4.setVisibility(View.VISIBLE);
											linear_invite.setVisibility(View.VISIBLE);
										}
										tv_title.setText("查看编队行程");
										formatName.setText(tour.formatName);
										num.setText(tour.upperLimit);
										start.setText(tour.startPlace);
										date.setText(tour.startDate);
										orgStartDate = tour.startDate;
										end.setText(tour.endPlace);
										leftMsg.setText(tour.remarks);
										edtAttention.setText(tour.attention);
										// totalDays must be an integer string; a parse failure
										// jumps to the catch below and skips the rest of the fill,
										// getMember included.
										days = Integer
												.parseInt(tour.totalDays);
										img = tour.imgSmall;
										tipurl = tour.tipsurl;
										planurl = tour.palnurl;
										// Started only after tour is assigned, because getMember's
										// callback reads tour.creatorType.
										getMember();
										// labelKey and label are parallel comma lists, and the
										// loop indexes label by the count of labelKey. For
										// example, labelKey "2,5" and label "A,B" give Labelid
										// "2,5", the label text "A、B" and two Tags in formatTypes.
										if(!"".equals(tour.labelKey)){
											String[] labelkeys = tour.labelKey.split("\\,");
											String[] labels = tour.label.split("\\,");
											StringBuilder ids = new StringBuilder();
											StringBuilder labs = new StringBuilder();
											for(int i=0; i<labelkeys.length;i++){
												ids.append(labelkeys[i]);
												labs.append(labels[i]);
												if(i!=labelkeys.length-1){
													ids.append(",");
													labs.append("、");
												}
												Tag tag = new Tag();
												tag.setId(Integer.parseInt(labelkeys[i]));
												tag.setTitle(labels[i]);
												formatTypes.add(tag);
											}
											Labelid = ids.toString();
											label.setText(labs.toString());
										}
										
									}
								} else {
									dismLoading();
									showShortToast(ErrCodeUtils
											.getRrrCodeMsg(format.errCode));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取队形标签
	 */
	private void getFormatTypeList() {
		ClubFormatInfoUtils.getInstance().getFormatTypeList(this,
				new VolleyListener() {

					@Override
					public void onResponse(String json) {
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");
							if ("0".equals(resCode)) {
								GetFormatTypeList formatTypeList = GsonUtils.parseJSON(json,
										GetFormatTypeList.class);
								// Cleared before refilling so that repeated calls from setEdit do
								// not duplicate the tags.
								allFormatTypes.clear();
								List<FormatType> types = formatTypeList.resData.list;
								for(FormatType type:types){
									// Only types of class "3" are offered, with their value parsed
									// as the tag's integer id.
									if("3".equals(type.classType)){
										allFormatTypes.add(new Tag(Integer.valueOf(type.value),type.typeDesc));
									}
								}
							} else {
								String errorCode = jsonObj.optString("errCode");
								showShortToast(ErrCodeUtils
										.getRrrCodeMsg(errorCode));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Network errors are ignored, so the label picker then gets whatever
					// allFormatTypes already holds, which is empty if it never loaded.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * 设置可编辑
	 */
	private void setEdit() {
		// This can run more than once, because getMember runs again after the invite screen
		// returns; each list load here clears its list before refilling.
		editable = true;
		getFormatTypeList();
		readAreaDataFromSql();
		readHotDataFromSql();
		edtImage.setVisibility(View.VISIBLE);
		leftMsg.setHint("请输入领队导言...");
		edtAttention.setHint("请输入注意事项...");
		img_label.setVisibility(View.VISIBLE);
		tv_title.setText("管理编队行程");
		tv_setting_line.setText("修改路线");
		txt_trip.setText("修改行程");
		txt_tip.setText("修改攻略");
		txt_label.setText("修改标签");
		formatName.setEnabled(true);
		price.setEnabled(true);
		num.setEnabled(true);
		leftMsg.setEnabled(true);
		edtAttention.setEnabled(true);
		// These four listeners exist only in edit mode; the confirm button is also made visible
		// only here.
		date.setOnClickListener(this);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
		linear_label.setOnClickListener(this);
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);
	}

	// 查询编队队员
	private void getMember() {
		// The list is emptied at once, but the grid is not notified until the response arrives.
		list.clear();
		ClubFormatInfoUtils.getInstance().getFormatUser(
				getApplicationContext(), releaseId, userId,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismLoading();
						showShortToast("网络异常");
					}

					@Override
					public void onResponse(String response) {
						// Ends the loading indicator started by getMyFormat or by the
						// invite-screen return.
						dismLoading();
						Gson gson = new Gson();
						memberlist = gson.fromJson(response, MemberList.class);
						if ("0".equals(memberlist.resCode)) {

							List<Member> mList = memberlist.resData;
							// The member flagged "0" whose userId matches the current user makes
							// this user the leader and provides leaderPhone for the save; isLeader
							// is never reset to false here.
							for (Member member : mList) {
								if ("0".equals(member.flag)) {
									if (userId.equals(member.userId)) {
										if ("0".equals(tour.creatorType)) {
											setEdit();
										}
										isLeader = true;
										leaderPhone = member.phone;
									}
								}
								list.add(member);
							}
							adapter.notifyDataSetChanged();
						} else {
							showShortToast(ErrCodeUtils.getRrrCodeMsg(memberlist.errCode));
						}
					}
				});
	}

	/**
	 * Member grid adapter over list; each cell shows the avatar and name, plus a leader badge for
	 * flag "0".
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Member getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder2;
			Member member = getItem(position);
			// New cells get a ViewHolder2 that tags itself onto the view; recycled cells fetch it
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(
								R.layout.userhead_info, null);
				holder2 = new ViewHolder2(convertView);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
			// An empty portrait URL sets the default drawable, so a recycled cell does not keep
			// the previous member's image.
			if (!"".equals(member.headPortrait))
				ImageLoaderUtils.getInstance().loadIconImage(holder2.head,
						member.headPortrait);
			else
				holder2.head.setImageResource(R.drawable.bg_head);
			if ("0".equals(member.flag)) {
				holder2.leader.setVisibility(View.VISIBLE);
			} else {
				holder2.leader.setVisibility(View.GONE);
			}
			holder2.name.setText(member.nickName);
			return convertView;
		}

	}

	/**
	 * Holds the three child views of a grid cell; the constructor stores itself as the view's tag.
	 */
	private class ViewHolder2 {
		ImageView head, leader;
		TextView name;

		public ViewHolder2(View view) {
			head = (ImageView) view.findViewById(R.id.head);
			leader = (ImageView) view.findViewById(R.id.leader);
			name = (TextView) view.findViewById(R.id.name);
			view.setTag(this);
		}
	}

	/**
	 * 提交数据到服务器
	 * 
	 * @param basicInfo
	 */
	private void updateFormatInfo(FormatInfo basicInfo) {
		showLoading(false);
		// On resCode "0" the activity sets result 1018 and finishes so the caller can react;
		// otherwise it shows the mapped errCode message and stays open. A transport failure shows
		// a toast.
		MyFormatUtils.getInstance().updateFormatInfo(basicInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String json) {
						dismLoading();
						try {
							JSONObject jsonObject = new JSONObject(json);
							String resCode = jsonObject.optString("resCode");
							if ("0".equals(resCode)) {
								showShortToast("修改成功！");
								ManageMemberActivity.this.setResult(1018);
								ManageMemberActivity.this.finish();
							} else {
								String errCode = jsonObject.optString("errCode");
								showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						dismLoading();
						showShortToast("修改失败！");
					}
				});
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.confirm:
			// Checks run in this order, and the first failure shows a toast and stops: name, a
			// non-empty count, a count of at least 1, a count not below the current member count,
			// then date, then label.
			if ("".equals(formatName.getText().toString().trim())) {
				showShortToast("请编队名称！");
			} else if ("".equals(num.getText().toString().trim())) {
				showShortToast("请输入开团人数！");
			} else if(Integer.parseInt(num.getText().toString().trim())<1){
				showShortToast("开团人数至少为1！");
			}else {
				// Counts every loaded member, leader included; for example, with 4 members an
				// input of 3 is rejected and 4 is accepted.
				int current = memberlist.resData.size();
				int inputNum = Integer.parseInt(num.getText().toString().trim());
				if (inputNum < current) {
					showShortToast("成团人数不能小于现有人数！");
				} else {
					if ("".equals(date.getText().toString().trim())) {
						showShortToast("请选择成团时间！");
					} else {
						if("".equals(label.getText().toString().trim())){
							showShortToast("请选择分类！");
						}else{
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							try {
								Date startDate = sdf.parse(date.getText()
										.toString().trim());
								// Only the file name is sent: a URL ending in "/x/c.jpg" gives
								// "c.jpg", and a string without slashes is sent whole.
								String[] buffer = img.split("\\/");
								String imgSrc = "";
								if (buffer.length > 0) {
									imgSrc = buffer[buffer.length - 1];
								}
								// The end date is the start plus (days - 1) days in milliseconds,
								// and 24L keeps the product in long arithmetic; a 3-day trip ends
								// two days after its start, and a 1-day trip ends on the start
								// day.
								FormatInfo basicInfo = new FormatInfo(
										formatId,
										formatName.getText().toString().trim(),
										releaseId,
										"",
										"",
										sdf.format(new Date(startDate
												.getTime()
												+ (days - 1) * 24L * 60 * 60
												* 1000)),
										"",
										userId,
										"0",
										start.getText().toString().trim(),
										end.getText().toString().trim(),
										num.getText().toString().trim(),
										leftMsg.getText().toString().trim(),
										date.getText().toString().trim(),
										imgSrc,
										Labelid,
										leaderPhone,
										edtAttention.getText().toString().trim());
								updateFormatInfo(basicInfo);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			break;
		case R.id.endPlace:
			showPopWindowSelectCity(view,"end");
			break;
		case R.id.date:
			showPopWindowDate();
			break;
		case R.id.stratPlace:
			showPopWindowSelectCity(view,"start");
			break;
		case R.id.linear_trip:
			// In edit mode this opens the plan editor with request 1021 and the server start date;
			// otherwise it opens planurl in a web page when one is present.
			if (editable) {
				Intent intent = new Intent(getApplicationContext(),
						UpdateFormatPlanActivity.class);
				intent.putExtra("formatId", formatId);
				intent.putExtra("startDate", orgStartDate);
				startActivityForResult(intent, 1021);
			} else {
				if (planurl != null) {
					Intent intent = new Intent(getApplicationContext(),
							WebActivity.class);
					intent.putExtra("webUrl", planurl);
					intent.putExtra("title", "行程详情");
					startActivity(intent);
				}
			}
			break;
		case R.id.linear_tip:
			// The tip editor is started without expecting a result, so nothing on this screen
			// refreshes when it returns.
			if (editable) {
				Intent intent = new Intent(getApplicationContext(),
						UpdateGuidesActivity.class);
				intent.putExtra("formatId", formatId);
				startActivity(intent);
			} else {
				if (tipurl != null) {
					Intent intent = new Intent(getApplicationContext(),
							WebActivity.class);
					intent.putExtra("webUrl", tipurl);
					intent.putExtra("title", "攻略详情");
					startActivity(intent);
				}
			}
			break;
		case R.id.linear_label:
			// The picker receives both the chosen and the offered tags; both are ArrayLists, so
			// the Serializable casts hold.
			Intent intent = new Intent(getApplicationContext(),
					FormationLabelsActivity.class);
			intent.putExtra("formatTypes", (Serializable)formatTypes);
			intent.putExtra("allFormatTypes", (Serializable)allFormatTypes);
			startActivityForResult(intent, 1023);
			break;
		case R.id.linear_invite:
			// Any return from the invite screen (request 1036) reloads the members, whatever its
			// result code.
			Intent intent2 = new Intent(this,InvitedFormatActivity.class);
			intent2.putExtra("releaseId", releaseId);
			intent2.putExtra("userId", userId);
			intent2.putExtra("token",tour.token);
			startActivityForResult(intent2, 1036);
			break;
		case R.id.edtImage:
			Intent intent1 = new Intent(getApplicationContext(),
					EditImageAcitivy.class);
			intent1.putExtra("imgUrl", img);
			startActivityForResult(intent1, 1031);
			break;
		// A tap on the calendar popup's background dismisses it; the two month ids below are the
		// popup's arrow buttons.
		case R.id.bg_popup:
			if (popWinDate != null)
				popWinDate.dismiss();
			break;
		case R.id.popupwindow_calendar_last_month:// 跳转到上一个月
			if (calendar != null)
				calendar.lastMonth();
			break;
		case R.id.popupwindow_calendar_next_month:// 跳转到下一个月
			if (calendar != null)
				calendar.nextMonth();
			break;
		default:break;
		}
	}

	private void readHotDataFromSql() {
		// Copies the hot-city list cached under "type2"; if it is missing or empty, hotCities
		// stays empty.
		hotCities.clear();
	    ArrayList<City> hotcity = (ArrayList<City>) mCache.getAsObject("type2");
	    if (hotcity != null && !hotcity.isEmpty()) {
	        hotCities.addAll(hotcity);
	    }
	}

	private void readAreaDataFromSql() {
	    areaCities.clear();
	    ArrayList<City> areacity = (ArrayList<City>) mCache.getAsObject("type1");
	    if (areacity != null && !areacity.isEmpty()) {
	        areaCities.addAll(areacity);
	    }
	    // Adds a name only when it differs from the previous city's name, so only adjacent
	    // duplicates merge. For example, areas A, A, B, A give [hot, A, B, A].
	    String province = "";
	    String name;
	    provinces.clear();
	    provinces.add("热门城市");
	    for (int i = 0; i < areaCities.size(); i++) {
	        City city = areaCities.get(i);
	        name = city.areaName;
	        if (!province.equals(name)) {
	            provinces.add(name);
	        }
	        province = name;
	    }
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On result 1018 from the plan editor, dayCount replaces days (0 if the extra is absent),
		// and a broadcast announces that the trip changed.
		if (requestCode == 1021) {
			if (resultCode == 1018) {
				if (data != null)
					days = data.getIntExtra("dayCount", 0);
				sendBroadcast(new Intent("com.ejy.ACTION_TRAVEL_MODIFY"));
			}
		} else if(requestCode == 1023){
			// The chosen tags replace formatTypes. Titles are joined with "、" and ids with ",",
			// and the trailing separator is cut off; for example, tags (2, A) and (5, B) give
			// "A、B" and "2,5". An empty choice clears both, and an empty label then blocks
			// confirm.
			if(resultCode == 1018 && data!=null){
				formatTypes = (ArrayList<Tag>)data.getSerializableExtra("formatTypes");
				int size = formatTypes.size();
				if(size>0){
					StringBuilder sb = new StringBuilder();
					StringBuilder sbKey = new StringBuilder();
					for (int i = 0; i < size; i++) {
						Tag tag = formatTypes.get(i);
						sb.append(tag.getTitle() + "、");
						sbKey.append(tag.getId() + ",");
					}
					String str = sb.toString();
					String strKey = sbKey.toString();
					String labels = str.substring(0, str.length() - 1);
					label.setText(labels);
					Labelid = strKey.substring(0, strKey.length()-1);
				}else{
					label.setText("");
					Labelid="";
				}
			}
		} else if (requestCode == 1031) {
			// The image editor's new URL replaces img and is used at the next save.
			if (resultCode == 1018) {
				if (data != null)
					img = data.getStringExtra("imgUrl");
			}
		} else if(requestCode == 1036){
			showLoading(false);
			getMember();
		}
	}

	/**
	 * 弹出日历
	 */
	@SuppressLint("InflateParams")
	private void showPopWindowDate() {
		// The popup, the calendar and their listeners are built only once; later calls only show
		// the same popup again.
		if (null == popWinDate) {
			dateView = getLayoutInflater().inflate(
					R.layout.popupwindow_calendar, null);
			popWinDate = new PopupWindow(dateView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			showDate = (TextView) dateView
					.findViewById(R.id.popupwindow_calendar_month);
			calendar = (KCalendar) dateView
					.findViewById(R.id.popupwindow_calendar);

			showDate.setText(calendar.getCalendarYear() + "年"
					+ calendar.getCalendarMonth() + "月");

			// When a day is already chosen, the calendar opens on that month with the day
			// highlighted. Date.getYear and getMonth are offset, hence the +1900 and +1, and a
			// parse failure falls back to today.
			if (!TextUtils.isEmpty(startDate)) {
				Date date;
				try {
					date = sdf.parse(startDate);
				} catch (ParseException e) {
					date = new Date();
					e.printStackTrace();
				}
				int years = date.getYear() + 1900;
				int month = date.getMonth() + 1;
				showDate.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(startDate,
						R.drawable.calendar_date_focused);
			}
			List<String> list = new ArrayList<String>();
			list.add("2014-04-01");
			list.add("2014-04-02");
			calendar.addMarks(list, 0);

			dateView.findViewById(R.id.bg_popup).setOnClickListener(this);

			// 监听所选中的日期
			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

				@SuppressLint("SimpleDateFormat")
				public void onCalendarClick(int row, int col, String dateFormat) {
					// Takes the month between the first and last "-" of "yyyy-MM-dd". A tap on a
					// day from the adjacent month flips the calendar that way, and the -11/11
					// terms cover the year wrap: while January is shown, a December day gives 1 -
					// 12 = -11 and calls lastMonth. Any other tap highlights the day.
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));

					if (calendar.getCalendarMonth() - month == 1// 跨年跳转
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();

					} else if (month - calendar.getCalendarMonth() == 1// 跨年跳转
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();
					} else {
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat,
								R.drawable.calendar_date_focused);
					}
					if (TextUtils.isEmpty(dateFormat)) {
						showShortToast("请选择日期！");
					} else {
						startDate = dateFormat;
						try {
							// Today is cut to midnight by a format/parse round trip, so today
							// itself is accepted; an earlier day shows a toast and keeps the popup
							// open.
							Date now = sdf.parse(sdf.format(new Date()));
							Date targetDate = sdf.parse(startDate);
							if (targetDate.compareTo(now) < 0) {
								showShortToast("请选择未来的日期！");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						date.setText(startDate.toString());
						popWinDate.dismiss();
					}
				}
			});

			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
				public void onCalendarDateChanged(int year, int month) {
					// Keeps the header in step with month flips from the arrows or from
					// adjacent-month taps.
					showDate.setText(year + "年" + month + "月");
				}
			});

			dateView.findViewById(R.id.popupwindow_calendar_last_month)
					.setOnClickListener(this);
			dateView.findViewById(R.id.popupwindow_calendar_next_month)
					.setOnClickListener(this);
		}

		popWinDate.setFocusable(true);
		popWinDate.setOutsideTouchable(true);
		popWinDate.setBackgroundDrawable(new BitmapDrawable());
		popWinDate.showAtLocation(dateView, Gravity.CENTER, 0, 0);
	}

	@SuppressLint("InflateParams")
	public void showPopWindowSelectCity(View parent,final String place) {
	    // Built once; on the first showing the hot-city row is selected and its cities fill the
	    // right column. Later calls keep the last column contents.
	    if (null == popupWindow2) {
	        cityView = getLayoutInflater().inflate(
	                R.layout.pop_city_select, null);
	        popupWindow2 = new PopupWindow(cityView,
	                LayoutParams.MATCH_PARENT,
	                LayoutParams.MATCH_PARENT);

	        listView = (ListView) cityView.findViewById(R.id.listView);
	        subListView = (ListView) cityView.findViewById(R.id.subListView);
	        areaAdapter = new AreaSelectAdapter();
	        areaAdapter.setSelectedPosition(0);
	        listView.setAdapter(areaAdapter);
	        mSelectCities.addAll(hotCities);
	        cityAdapter = new CitySelectAdapter();
	        cityAdapter.setSelectedPosition(0);
	        subListView.setAdapter(cityAdapter);
	    }

	    // Both item listeners are set again on every call, so the right-column handler captures
	    // the current place ("start" or "end").
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            areaAdapter.setSelectedPosition(position);
	            areaAdapter.notifyDataSetChanged();
	            mSelectCities.clear();
	            // Row 0 means hot cities; any other row collects every city whose areaName equals
	            // that row's name.
	            if (position == 0) {
	                mSelectCities.addAll(hotCities);
	            } else {
	                String areaName = provinces.get(position);
	                City city;
	                for (int i = 0, j = areaCities.size(); i < j; i++) {
	                    city = areaCities.get(i);
	                    if (areaName.equals(city.areaName)) {
	                        mSelectCities.add(city);
	                    }
	                }
	            }
	            // The right column's highlight resets to the first row whenever the left selection
	            // changes.
	            cityAdapter.setSelectedPosition(0);
	            cityAdapter.notifyDataSetChanged();
	        }
	    });

	    //subListView onItemClick
	    subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                cityAdapter.setSelectedPosition(position);
	                cityAdapter.notifyDataSetChanged();
	                // The chosen city fills the start or end field; any other place value only
	                // dismisses the popup.
	                if(place.equals("start")){
	                	startPlace = mSelectCities.get(position).cityName;
	                	start.setText(startPlace);
	                }else if(place.equals("end")){
	                	endPlace = mSelectCities.get(position).cityName;
	                	end.setText(endPlace);
	                }
	                if (popupWindow2 != null) {
	                    popupWindow2.dismiss();
	                }
	            }
	        });

	    popupWindow2.setFocusable(true);
	    popupWindow2.setAnimationStyle(R.style.PopupWindowAnimation);
	    popupWindow2.setOutsideTouchable(true);
	    popupWindow2.setBackgroundDrawable(new BitmapDrawable());
	    // On API 24 and later the popup is placed at the anchor's bottom edge, using the anchor's
	    // window coordinates; earlier versions anchor it with showAsDropDown.
	    if (Build.VERSION.SDK_INT >= 24) {
	        int[] location = new int[2];
	        parent.getLocationInWindow(location);
	        popupWindow2.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + parent.getHeight());
	    } else {
	        popupWindow2.showAsDropDown(parent, 0, 0);
	    }

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden first if focus is in an EditText and the touch falls
		// outside it; normal dispatch then continues.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first, then fall back to onTouchEvent.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
	 */
	@Override
	public boolean isShouldHideInput(View view, MotionEvent event) {
		// Focus outside an EditText never hides the keyboard. Touch x and y are tested against the
		// view's window-relative rectangle with strict bounds, so a touch on the edge counts as
		// outside.
		if (view != null && (view instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			view.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 弹出呼叫确认框，确认后直接拨打电话
	 * 
	 * @param nickname 昵称
	 * @param tel 电话号码
	 */
	public void showTelDialog(String nickname, final String tel) {
		String msg;
		// A leader sees the member's nickname; anyone else sees the generic leader prompt, since
		// the only number they can call is the leader's.
		if (isLeader) {
			msg = "呼叫" + nickname + "?\n" + tel;
		} else {
			msg = "呼叫队长?\n" + tel;
		}

		backdialog = new PromptDialog(this, R.style.mycall, msg, "呼叫", "取消",
				new PromptDialog.MyDialogListener() {
					public void ok() {
						backdialog.dismiss();
						// ACTION_CALL places the call at once without the dialer screen, and
						// Android requires the CALL_PHONE permission for it.
						Intent callIntent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + tel));
						startActivity(callIntent);
					}

					public void cancel() {
						backdialog.dismiss();

					}
				});
		backdialog.show();
	}

	/**
	 * Row holder shared by both popup adapters; it registers itself as the view's tag, which is
	 * why callers discard the new instance.
	 */
	class ViewHolder {
        TextView groupItem;

        public ViewHolder(View view) {
            groupItem = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(this);
        }
    }
	
	/**
	 * Left-column adapter over provinces; the selected row is drawn gray and the rest white, and
	 * -1 means no selection until showPopWindowSelectCity sets row 0.
	 */
	class AreaSelectAdapter extends BaseAdapter {
		private int selectedPosition = -1;

	    @Override
	    public int getCount() {
	        return provinces.size();
	    }

	    @Override
	    public String getItem(int position) {
	        return provinces.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup viewGroup) {
	        if (convertView == null) {
	            convertView = getLayoutInflater().inflate(R.layout.pomenu_item, null);
	            new ViewHolder(convertView);
	        }
	        ViewHolder holder = (ViewHolder) convertView.getTag();
	        if (selectedPosition == position) {
	            holder.groupItem.setBackgroundColor(getResources().getColor(R.color.lgray));
	        } else {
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
	 * Right-column adapter over mSelectCities, highlighted the same way; it shows each city's
	 * cityName.
	 */
	class CitySelectAdapter extends BaseAdapter {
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
	    public View getView(int position, View convertView, ViewGroup viewGroup) {
	        City item = getItem(position);

	        if (convertView == null) {
	            convertView = getLayoutInflater().inflate(R.layout.pomenu_item, null);
	            new ViewHolder(convertView);
	        }
	        ViewHolder holder = (ViewHolder) convertView.getTag();
	        if (selectedPosition == position) {
	            holder.groupItem.setBackgroundColor(getResources().getColor(R.color.lgray));
	        } else {
	            holder.groupItem.setBackgroundColor(getResources().getColor(R.color.white));
	        }
	        holder.groupItem.setText(item.cityName);
	        return convertView;
	    }

	    public void setSelectedPosition(int position) {
	        selectedPosition = position;
	    }
	}
}
