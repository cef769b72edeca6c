/*
 * Builds a day-by-day trip plan in a swipeable list and submits it to the server. The list
 * formatPlans holds day header rows of type -1, each followed by that day's meal, itinerary and
 * lodging rows. Every edit comes from a swipe menu, a row click, the day dialog, a place-picker
 * result or the time picker, and then setItemsDaySort and setItemsPlaceSort renumber the rows
 * before the adapter redraws. mPosition carries the edited row from the click to whatever finishes
 * the edit. Submitting filters and serialises the rows on a worker thread, and the handler then
 * starts the HTTP request and reports the result.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.data.FormatInfo;
import com.nornetra.ejy.data.FormatPlan;
import com.nornetra.ejy.data.TravelGuide;
import com.nornetra.ejy.dialog.MoreAlertDialog;
import com.nornetra.ejy.model.OverLayInfo;
import com.nornetra.ejy.model.SwipeMenuItem;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.MyFormatUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.widget.BaseSwipListAdapter;
import com.nornetra.ejy.widget.SwipeMenu;
import com.nornetra.ejy.widget.SwipeMenuCreator;
import com.nornetra.ejy.widget.SwipeMenuListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建攻略行程安排页
 */
public class CreateFormatPlanActivity extends BaseFragmentActivity implements
		OnClickListener, OnTimeSetListener {
	/**
	 * Views, dialogs and the list state shared by every click handler, dialog callback and
	 * activity result below.
	 */
	private TextView mTvTitle;
	private TextView mBtnSubmit;
	private TimePickerDialog timePickerDialog;
	private static final String TIMEPICKER_TAG = "timepicker";
	private Dialog dialog_name;
	private EditText tvMessage;
	private MyFormatAdapter mAdapter;
	private SwipeMenuListView mListView;
	/**
	 * Plan being built, received through the launching Intent; its plan, strategy and end date are
	 * filled in on submit.
	 */
	private FormatInfo basicInfo;
	private List<TravelGuide> travelGuides = new ArrayList<TravelGuide>();
	/**
	 * Editable rows in display order: each day is a header row followed by that day's rows, and
	 * the adapter reads this list directly.
	 */
	private List<FormatPlan> formatPlans = new ArrayList<FormatPlan>();
	/**
	 * Filtered copy of formatPlans that is rebuilt on every submit and then serialised.
	 */
	private List<FormatPlan> realFormatPlans = new ArrayList<FormatPlan>();
	/**
	 * Index of the row being edited; it is set by a click and read later by the time picker, the
	 * day dialog and onActivityResult.
	 */
	private int mPosition;
	/**
	 * Number of days, counted separately from the header rows; it hides the delete-day button when
	 * it is 1 and gives the end date.
	 */
	private int dayCount = 0;
	/**
	 * Itinerary slot number of the clicked placeholder, read when request 1019 returns to decide
	 * whether to chain the next slot.
	 */
	private int location = 1;
	/**
	 * Row whose close-menu icon is clicked while binding; onMenuClose resets it to -1.
	 */
	private int sPosition = -1;
	/**
	 * True when the clicked row is not an itinerary placeholder, so a picked place fills that row
	 * without adding a new slot.
	 */
	private boolean isOver = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortToast("网络异常！");
				break;
			case 34:
				String errCode = (String) msg.obj;
				showShortToast(POIRequestUtils.getRrrCodeMsg(errCode));
				break;
			// Successful creation: broadcasts, sets result 1018 for the caller, and closes the
			// page.
			case 17:
				showShortToast("创建成功！");
				sendBroadCast();
				setResult(1018);
				finish();
				break;
			case 51:
				showShortToast("请至少编写一条行程！");
				break;
			// Sent by submit() when at least one row has coordinates; it starts building the
			// payload off the main thread.
			case 68:
				addFormatInfo();
				break;
			// Sent by the worker thread once basicInfo is filled; it starts the upload.
			case 85:
				addFormatInfo(basicInfo);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_format_plan);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	public void init() {
		final Calendar calendar = Calendar.getInstance();
		// The picker opens at the current hour and minute; the chosen time is applied in onTimeSet
		// to the row in mPosition.
		timePickerDialog = TimePickerDialog.newInstance(
				CreateFormatPlanActivity.this, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false, false);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnSubmit = (TextView) findViewById(R.id.btn_right);
		mListView = (SwipeMenuListView) findViewById(R.id.listview_format_plan);

		mListView.setSwipeDirection(1);

		mAdapter = new MyFormatAdapter();
		mListView.setAdapter(mAdapter);

		// 设置Menu（左滑菜单）
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The view type comes from getItemViewType: -1 header, 0 itinerary, 1 any meal, 2
				// lodging.
				int viewType = menu.getViewType();
				switch (viewType) {
				// Header rows share the itinerary menu, but getSwipEnableByPosition never lets
				// them swipe open.
				case -1:
				case 0:
					createMenu1(menu);
					break;
				case 1:
					createMenu2(menu);
					break;
				case 2:
					createMenu3(menu);
					break;
				}
			}

			// 行程项菜单
			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem updateItem = new SwipeMenuItem(
						getApplicationContext());
				updateItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.orange)));
				// set item width
				updateItem.setWidth(dp2px(60));
				// set item title
				updateItem.setTitle("修改");
				// set item title fontsize
				updateItem.setTitleSize(13);
				// set item title font color
				updateItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(updateItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(60));
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(13);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(60));
				openItem.setTitle("添加");
				// set item title fontsize
				openItem.setTitleSize(13);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}

			// 餐饮项菜单
			private void createMenu2(SwipeMenu menu) {
				SwipeMenuItem updateItem = new SwipeMenuItem(
						getApplicationContext());
				updateItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.orange)));
				// set item width
				updateItem.setWidth(dp2px(60));
				// set item title
				updateItem.setTitle("修改");
				// set item title fontsize
				updateItem.setTitleSize(13);
				// set item title font color
				updateItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(updateItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(60));
				deleteItem.setTitle("清空");
				// set item title fontsize
				deleteItem.setTitleSize(13);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(60));
				openItem.setTitle("添加");
				// set item title fontsize
				openItem.setTitleSize(13);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}

			// 住宿项菜单
			private void createMenu3(SwipeMenu menu) {
				SwipeMenuItem updateItem = new SwipeMenuItem(
						getApplicationContext());
				updateItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.orange)));
				// set item width
				updateItem.setWidth(dp2px(60));
				// set item title
				updateItem.setTitle("修改");
				// set item title fontsize
				updateItem.setTitleSize(13);
				// set item title font color
				updateItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(updateItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(60));
				deleteItem.setTitle("清空");
				// set item title fontsize
				deleteItem.setTitleSize(13);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mListView.setMenuCreator(creator);

		mTvTitle.setText("行程安排");
		mBtnSubmit.setText("提交");
		mBtnSubmit.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		basicInfo = (FormatInfo) intent.getSerializableExtra("basicInfo");
		// The guide list is serialised unchanged into basicInfo's strategy on submit.
		travelGuides = (List<TravelGuide>) intent
				.getSerializableExtra("travelGuides");
		// Starts with a one-day template of a header plus eight rows, with default times from
		// 07:00 breakfast to 20:00 lodging.
		formatPlans.add(new FormatPlan("-1", "第一天", "1"));
		formatPlans.add(new FormatPlan("10", "【早餐】点我设置", "1", "07:00"));
		formatPlans.add(new FormatPlan("0", "【行程1】点我设置行程", "1", "08:00"));
		formatPlans.add(new FormatPlan("11", "【午餐】点我设置", "1", "12:00"));
		formatPlans.add(new FormatPlan("0", "【行程1】点我设置行程", "1", "13:00"));
		formatPlans.add(new FormatPlan("12", "【晚餐】点我设置", "1", "18:00"));
		formatPlans.add(new FormatPlan("0", "【行程1】点我设置行程", "1", "19:30"));
		formatPlans.add(new FormatPlan("2", "【住宿】点我设置", "1", "20:00"));
		// Matches the single header just added.
		dayCount = 1;
		setItemsDaySort();
		setItemsPlaceSort();
		mAdapter.notifyDataSetChanged();
		findViewById(R.id.btn_left).setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

		/**
		 * 菜单项单击事件监听器
		 */
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						mPosition = position;
						FormatPlan formatPlan = formatPlans.get(position);
						String planType = formatPlan.planType;
						String placeName = formatPlan.placeName;
						String head = "";
						switch (index) {
						case 0:
							// Keeps the bracketed prefix, so "【午餐】Noodle shop" gives head "【午餐】"
							// for the picker.
							if (placeName.contains("【") && placeName.contains("】")) {
								head = placeName.substring(0, placeName
										.indexOf("】") + 1);
							}
							Intent intent = new Intent(
									CreateFormatPlanActivity.this,
									AddScheduleActivity.class);
							intent.putExtra("position", 0);
							intent.putExtra("head", head);
							// Request 1021 overwrites this row with the picked place.
							startActivityForResult(intent, 1021);
							break;
						case 1:
							// Itinerary rows are removed outright, while meal and lodging rows are
							// put back to their placeholder text and default time.
							if ("0".equals(planType)) {
								formatPlans.remove(position);
							} else {
								if (placeName.contains("【")
										&& placeName.contains("】")) {
									head = placeName.substring(0, placeName
											.indexOf("】") + 1);
								}
								String time = "08:00";
								// Default time by type, for example type "11" becomes "【午餐】点我设置"
								// at 12:00; types not listed keep 08:00.
								switch (Integer.parseInt(planType)) {
								case 10:
									time = "07:00";
									break;
								case 11:
									time = "12:00";
									break;
								case 12:
									time = "18:00";
									break;
								case 2:
									time = "20:00";
									break;
								}
								formatPlans.set(position, new FormatPlan(
										planType, head + "点我设置", formatPlan.daysNo,
										time));
							}
							// A removal shifts later rows, so the day numbers, slot numbers and
							// place order are recomputed before redrawing.
							setItemsDaySort();
							setItemsPlaceSort();
							mAdapter.notifyDataSetChanged();
							break;
						case 2:
							Intent addIntent = new Intent(
									CreateFormatPlanActivity.this,
									AddScheduleActivity.class);
							addIntent.putExtra("position", 0);
							addIntent.putExtra("head", "【行程1】");
							// Request 1020 inserts the picked place as a new itinerary row just
							// after mPosition.
							startActivityForResult(addIntent, 1020);
							break;

						}
						return false;
					}
				});

		/**
		 * 整项单击事件监听器
		 */
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final FormatPlan formatPlan = formatPlans.get(position);
				// Header rows are opened through their own add icon in getView, so clicks on them
				// do nothing here.
				if (!"-1".equals(formatPlan.planType)) {// 不为标题点击
					mPosition = position;
					String placeName = formatPlan.placeName;
					// Unset placeholders, whose names start with a bracketed prefix followed by
					// 点我设置, open the place picker; rows already set open the rename dialog.
					if (placeName.contains("】点我设置")
							&& placeName.contains("【")) {
						Intent intent = new Intent(
								CreateFormatPlanActivity.this,
								AddScheduleActivity.class);
						intent.putExtra("position", 0);
						int indexOf = placeName.indexOf("】");
						if (placeName.contains("【行程")) {
							// The slot number sits between the three-character prefix "【行程" and
							// the closing bracket: "【行程2】点我设置行程" has the bracket at 4, so
							// substring(3, 4) gives "2".
							location = Integer.parseInt(placeName.substring(3,
									indexOf));
							isOver = false;
							intent.putExtra("head", "【行程" + location + "】");
						} else {
							// Meal and lodging placeholders are filled in place, so no follow-up
							// slot is chained when the result returns.
							location = 1;
							isOver = true;
							intent.putExtra("head", placeName.substring(0,
									indexOf + 1));
						}
						startActivityForResult(intent, 1019);
						overridePendingTransition(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
					} else {
						location = 1;
						isOver = true;
						// 自定义dialog添加一个控件–一个线性布局内部添加一个文本框
						LinearLayout mLayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.address_dialog, null);
						// dialog_name的自定义布局view
						dialog_name = new Dialog(CreateFormatPlanActivity.this,
								R.style.mycall);
						dialog_name.getWindow().addContentView(mLayout,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));

						TextView textView = (TextView) dialog_name
								.findViewById(R.id.textView1);
						Button btn_my_ok = (Button) dialog_name
								.findViewById(R.id.btn_my_ok);
						Button btn_my_cancle = (Button) dialog_name
								.findViewById(R.id.btn_my_cancle);
						tvMessage = (EditText) dialog_name
								.findViewById(R.id.text_message);
						textView.setText("修改名称");
						btn_my_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String textname = tvMessage.getText().toString()
										.trim();
								// Names over 100 characters are rejected with a toast; an empty
								// name is ignored and the dialog stays open.
								if (textname.length() > 100) {
									showShortToast("您输入的内容应在100字以内！");
								} else if (!"".equals(textname)) {
									updateFormatName(position, textname);
									mAdapter.notifyDataSetChanged();
									dialog_name.dismiss();
								}
							}
						});
						btn_my_cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel hides the soft keyboard before dismissing, since it was
								// forced visible when the dialog opened.
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {
									imm.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
								dialog_name.dismiss();
							}
						});
						if(!"".equals(formatPlan.placeName)){
							tvMessage.setText(formatPlan.placeName);
						}
						Spannable content = (Spannable) tvMessage.getText();
						String txt_all = content.toString();
						// Removes only the first bracketed prefix, so the selection covers the
						// editable part of the name: for "【午餐】Noodle shop" the rest starts at 4
						// and characters 4 to the end are selected.
						String txt_selected = txt_all.replaceFirst("【(.*?)】", "");
						Selection.setSelection(content, txt_all.indexOf(txt_selected),
								txt_all.length());
						dialog_name.show();
						tvMessage.setFocusable(true);
						tvMessage.setFocusableInTouchMode(true);
						tvMessage.requestFocus();
						// The keyboard is requested 100 ms after show(), once the dialog window
						// exists.
						tvMessage.postDelayed(new Runnable() {
							@Override
							public void run() {
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(tvMessage, 0);
							}
						}, 100);
					}
				}
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		// set MenuStateChangeListener
		mListView
				.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
					@Override
					public void onMenuOpen(int position) {
						// Marks the open row's close-menu icon as selected without rebinding the
						// whole list.
						if (position != -1) {
							mAdapter.updateItem(position);
						}
					}

					@Override
					public void onMenuClose(int position) {
						// Clearing sPosition and redrawing lets getView put every icon back to
						// unselected.
						sPosition = -1;
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 更换Format的ArriveTime
	 * 
	 * @param position
	 * @param newTime
	 */
	public void updateFormatTime(int position, String newTime) {
		// Changes the row object in place; the set() call puts back the same object.
		FormatPlan oldPlan = formatPlans.get(position);
		oldPlan.arriveTime = newTime;
		formatPlans.set(position, oldPlan);
	}

	/**
	 * 更换Format的placeName
	 * 
	 * @param position
	 * @param newName
	 */
	public void updateFormatName(int position, String newName) {
		FormatPlan oldPlan = formatPlans.get(position);
		oldPlan.placeName = newName;
		formatPlans.set(position, oldPlan);
	}

	/**
	 * 更换
	 * 
	 * @param position
	 * @param newPlan
	 */
	public void updateFormat(int position, OverLayInfo newPlan) {
		// Copies the picked place into the row, with longitude going to gXaxis and latitude to
		// gYaxis. placeId and planDesc are taken from the picked place as well.
		FormatPlan oldPlan = formatPlans.get(position);
		oldPlan.placeName = newPlan.name;
		oldPlan.placeId = String.valueOf(newPlan._id);
		oldPlan.planDesc = newPlan.messege;
		oldPlan.address = newPlan.address;
		oldPlan.gXaxis = String.valueOf(newPlan.lng);
		oldPlan.gYaxis = String.valueOf(newPlan.lat);
		oldPlan.placeType = String.valueOf(newPlan.type);
		formatPlans.set(position, oldPlan);
	}

	private MoreAlertDialog editDialog;

	protected void showEditDialog() {
		editDialog = new MoreAlertDialog(CreateFormatPlanActivity.this,
				R.style.dialog);
		View dateDialogView = getLayoutInflater().inflate(
				R.layout.travel_format_menu_dialog, null);
		TextView title = (TextView) dateDialogView.findViewById(R.id.tv_title);
		// The title uses the day number stored on the header row, which setItemsDaySort keeps
		// current.
		title.setText("第" + formatPlans.get(mPosition).daysNo + "天");
		Button btn_cancel = (Button) dateDialogView
				.findViewById(R.id.btn_cancel);
		Button btn_add_before = (Button) dateDialogView
				.findViewById(R.id.btn_add_before);
		Button btn_add_after = (Button) dateDialogView
				.findViewById(R.id.btn_add_after);
		Button btn_copy_travel = (Button) dateDialogView
				.findViewById(R.id.btn_copy_travel);
		View travel_delete = dateDialogView.findViewById(R.id.travel_delete);
		Button btn_travel_delete = (Button) dateDialogView
				.findViewById(R.id.btn_travel_delete);

		// With only one day the delete option is hidden, so the plan always keeps at least one
		// day.
		if (dayCount == 1) {
			travel_delete.setVisibility(View.GONE);
			btn_travel_delete.setVisibility(View.GONE);
		} else {
			travel_delete.setVisibility(View.VISIBLE);
			btn_travel_delete.setVisibility(View.VISIBLE);
		}

		btn_cancel.setOnClickListener(this);

		// 在此天前新增一天
		btn_add_before.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dayCount++;
				// Each add goes to the same index, pushing the earlier ones down, so the rows are
				// added in reverse and the header ends up first at mPosition.
				formatPlans.add(mPosition, new FormatPlan("2", "【住宿】点我设置", "1",
						"20:00"));
				formatPlans.add(mPosition, new FormatPlan("0", "【行程1】点我设置行程",
						"1", "19:30"));
				formatPlans.add(mPosition, new FormatPlan("12", "【晚餐】点我设置", "1",
						"18:00"));
				formatPlans.add(mPosition, new FormatPlan("0", "【行程1】点我设置行程",
						"1", "13:00"));
				formatPlans.add(mPosition, new FormatPlan("11", "【午餐】点我设置", "1",
						"12:00"));
				formatPlans.add(mPosition, new FormatPlan("0", "【行程1】点我设置行程",
						"1", "08:00"));
				formatPlans.add(mPosition, new FormatPlan("10", "【早餐】点我设置", "1",
						"07:00"));
				// The header label and the "1" day numbers are placeholders; setItemsDaySort
				// renumbers each row from the header's position.
				formatPlans.add(mPosition, new FormatPlan("-1", "第一天", "1"));

				setItemsDaySort();
				setItemsPlaceSort();
				mAdapter.notifyDataSetChanged();
				hiddenDialog();
			}
		});

		// 在此天后新增一天
		btn_add_after.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dayCount++;
				// mPosition is the clicked day's header, so header index plus the day's row count
				// is the first row of the next day, where the new day goes.
				int itemSize = getItemSize(mPosition);

				formatPlans.add(mPosition + itemSize, new FormatPlan("2",
						"【住宿】点我设置", "1", "20:00"));
				formatPlans.add(mPosition + itemSize, new FormatPlan("0",
						"【行程1】点我设置行程", "1", "19:30"));
				formatPlans.add(mPosition + itemSize, new FormatPlan("12",
						"【晚餐】点我设置", "1", "18:00"));
				formatPlans.add(mPosition + itemSize, new FormatPlan("0",
						"【行程1】点我设置行程", "1", "13:00"));
				formatPlans.add(mPosition + itemSize, new FormatPlan("11",
						"【午餐】点我设置", "1", "12:00"));
				formatPlans.add(mPosition + itemSize, new FormatPlan("0",
						"【行程1】点我设置行程", "1", "08:00"));
				formatPlans.add(mPosition + itemSize, new FormatPlan("10",
						"【早餐】点我设置", "1", "07:00"));
				formatPlans.add(mPosition + itemSize, new FormatPlan("-1",
						"第一天", "1"));

				setItemsDaySort();
				setItemsPlaceSort();
				mAdapter.notifyDataSetChanged();
				hiddenDialog();
			}
		});

		// 复制这一天
		btn_copy_travel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dayCount++;
				int itemSize = getItemSize(mPosition);
				List<FormatPlan> dayItems = new ArrayList<FormatPlan>();
				for (int i = mPosition; i < mPosition + itemSize; i++) {
					FormatPlan oldPlan = formatPlans.get(i);
					// Each row is rebuilt from its fields so the copy can be edited without
					// changing the original day's rows.
					FormatPlan newPlan = new FormatPlan(oldPlan.planType,
							oldPlan.placeName, oldPlan.placeId,
							oldPlan.placeType, oldPlan.gXaxis, oldPlan.gYaxis,
							oldPlan.placeSort, oldPlan.daysNo,
							oldPlan.arriveTime, oldPlan.address,
							oldPlan.planDesc);
					dayItems.add(newPlan);
				}
				// The copied day is inserted right after the day it was copied from.
				formatPlans.addAll(mPosition + itemSize, dayItems);

				setItemsDaySort();
				setItemsPlaceSort();
				mAdapter.notifyDataSetChanged();
				hiddenDialog();
			}
		});

		// 删除此天
		btn_travel_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dayCount--;
				int itemSize = getItemSize(mPosition);
				// Removing at the same index again and again deletes the whole block, because each
				// removal shifts the next row into mPosition.
				for (int i = 0; i < itemSize; i++) {
					formatPlans.remove(mPosition);
				}
				setItemsDaySort();
				setItemsPlaceSort();
				mAdapter.notifyDataSetChanged();
				hiddenDialog();
			}
		});

		// The custom layout is set after show() on the dialog.
		editDialog.show();
		editDialog.setContentView(dateDialogView);
	}

	/**
	 * 隐藏Dialog
	 */
	private void hiddenDialog() {
		if (editDialog != null) {
			editDialog.dismiss();
		}
	}

	/**
	 * Counts rows from position to the end whose day number matches the row at position; days are
	 * contiguous, so from a header this is that day's size, for example 8 for a fresh day.
	 */
	private int getItemSize(int position) {
		int num = 0;
		int size = formatPlans.size();
		int daysNo = Integer.parseInt(formatPlans.get(position).daysNo);
		for (int i = position; i < size; i++) {
			int day = Integer.parseInt(formatPlans.get(i).daysNo);
			if (day == daysNo) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Numbers every non-header row in one running order across all days, and renumbers itinerary
	 * rows within each run.
	 */
	private void setItemsPlaceSort() {
		int placeSort = 0;
		int num = 1;
		for (int i = 0, j = formatPlans.size(); i < j; i++) {
			FormatPlan formatPlan = formatPlans.get(i);
			int planType = Integer.parseInt(formatPlan.planType);
			if (planType != -1) {
				placeSort++;
				String name = formatPlan.placeName;
				// Slot numbers restart at 1 after each header and each meal row; lodging does not
				// restart them.
				if (planType == 10 || planType == 11 || planType == 12) {
					num = 1;
				}
				if (name.contains("【行程") && name.contains("】")) {
					int start = name.indexOf("】");
					// Example for a day: breakfast gets order 1, then two itinerary rows become
					// 【行程1】 and 【行程2】 with orders 2 and 3, and lunch (order 4) starts the count
					// again.
					formatPlan.placeName = "【行程" + num + "】"
							+ name.substring(start + 1);
					num++;
				}
				formatPlan.placeSort = String.valueOf(placeSort);
				formatPlans.set(i, formatPlan);
			} else {
				num = 1;
			}
		}
	}

	/**
	 * 设置天数
	 */
	private void setItemsDaySort() {
		int daysNo = 0;
		for (int i = 0, j = formatPlans.size(); i < j; i++) {
			FormatPlan formatPlan = formatPlans.get(i);
			if ("-1".equals(formatPlan.planType)) {
				daysNo++;
			}
			formatPlan.daysNo = String.valueOf(daysNo);
			formatPlans.set(i, formatPlan);
		}
	}

	private void submit() {
		// The loading indicator stays up on the success path and is closed by the HTTP callbacks.
		showLoading(false);
		for (int i = 0; i < formatPlans.size(); i++) {
			FormatPlan formatPlan = formatPlans.get(i);
			// The plan goes ahead if any non-header row has both coordinates; otherwise the user
			// is told to write at least one itinerary.
			if (!"-1".equals(formatPlan.planType)
					&& !formatPlan.gXaxis.equals("")
					&& !formatPlan.gYaxis.equals("")) {
				handler.sendMessage(handler.obtainMessage(68));
				return;
			}
		}
		handler.sendMessage(handler.obtainMessage(51));
		dismLoading();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			submit();
			break;
		case R.id.btn_cancel:
			hiddenDialog();
			break;
		}
	}

	/**
	 * Renumbers, filters and serialises the rows on a new thread, then hands back to the handler
	 * with message 85.
	 */
	private void addFormatInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setItemsDaySort();
					setItemsPlaceSort();
					realFormatPlans.clear();
					for (int i = 0, j = formatPlans.size(); i < j; i++) {
						FormatPlan formatPlan = formatPlans.get(i);
						if (!"-1".equals(formatPlan.planType)) {
							// Itinerary rows without both coordinates are dropped, while meal and
							// lodging rows are sent even when unset.
							if ("0".equals(formatPlan.planType)) {
								if (!"".equals(formatPlan.gXaxis)
										&& !"".equals(formatPlan.gYaxis)) {
									realFormatPlans.add(formatPlan);
								}
							} else {
								realFormatPlans.add(formatPlan);
							}
						}
					}
					String plan = GsonUtils.convertJSON(realFormatPlans);
					basicInfo.setPlan(plan);
					String strategy = GsonUtils.convertJSON(travelGuides);
					basicInfo.setStrategy(strategy);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date start = sdf.parse(basicInfo.getStartDate());
					basicInfo
							.setEndDate(sdf.format(new Date(start.getTime()
									+ (dayCount - 1) * 24L * 60 * 60 * 1000)));
					handler.sendMessage(handler.obtainMessage(85));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 添加攻略
	 * 
	 * @param basicInfo
	 *            :规划攻略信息
	 */
	private void addFormatInfo(FormatInfo basicInfo) {
		// Uploads the finished plan; resCode "0" means success, and any other code sends its
		// errCode to the handler for a toast.
		MyFormatUtils.getInstance().addFormatInfo(basicInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String resCode = jsonObject.optString("resCode");
							if ("0".equals(resCode)) {
								handler.sendMessage(handler.obtainMessage(17));
							} else {
								handler.sendMessage(handler.obtainMessage(34,
										jsonObject.optString("errCode")));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						dismLoading();
					}

					@Override
					public void onFailure(Throwable e, String data) {
						handler.sendMessage(handler.obtainMessage(0));
						dismLoading();
					}
				});
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		String hour = "";
		String minu = "";
		// Pads the hour and minute to two digits, so 7 and 5 give "07:05".
		if (hourOfDay < 10) {
			hour = "0" + hourOfDay;
		} else {
			hour = hourOfDay + "";
		}
		if (minute < 10) {
			minu = "0" + minute;
		} else {
			minu = minute + "";
		}
		// mPosition was set by the time label click in getView that opened the picker.
		updateFormatTime(mPosition, hour + ":" + minu);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1019 fills the clicked placeholder with the picked place.
		if (requestCode == 1019) {
			if (data != null) {
				OverLayInfo layInfo = (OverLayInfo) data
						.getSerializableExtra("info");
				updateFormat(mPosition, layInfo);
				// After an itinerary slot is filled, the next numbered placeholder is added below
				// it, up to slot 9: picking for slot 3 adds "【行程4】点我设置行程".
				if (!isOver && location < 9) {
					location++;
					formatPlans.add(
							mPosition + 1,
							new FormatPlan("0", "【行程" + location
									+ "】点我设置行程", "1", "08:00"));
				}
				setItemsDaySort();
				setItemsPlaceSort();
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 1020) {
			if (data != null) {
				OverLayInfo layInfo = (OverLayInfo) data
						.getSerializableExtra("info");
				// Builds a full itinerary row from the picked place, leaving the order empty and
				// the day at "1" until the renumbering below.
				formatPlans.add(mPosition + 1, new FormatPlan("0", layInfo.name,
						String.valueOf(layInfo._id), String
								.valueOf(layInfo.type), String
								.valueOf(layInfo.lng), String
								.valueOf(layInfo.lat), "", "1", "08:00",
						layInfo.address, layInfo.messege));
				setItemsDaySort();
				setItemsPlaceSort();
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 1021) {
			if (data != null) {
				OverLayInfo layInfo = (OverLayInfo) data
						.getSerializableExtra("info");
				updateFormat(mPosition, layInfo);
				setItemsDaySort();
				setItemsPlaceSort();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 发送广播
	 */
	private void sendBroadCast() {
		// Tells other screens listening for this action that a plan was created.
		Intent mIntent = new Intent("CREATEFORMAT");
		sendBroadcast(mIntent);
	}

	class ViewDetailHolder {
		TextView tv_name;
		TextView tv_time;
		ImageView closeMenu;

		public ViewDetailHolder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_format_placeName);
			tv_time = (TextView) view.findViewById(R.id.tv_format_arriveTime);
			closeMenu = (ImageView) view.findViewById(R.id.img_closeMenu);
			view.setTag(this);
		}
	}

	class ViewDayHolder {
		TextView tv_day;
		ImageView btn_add;

		public ViewDayHolder(View view) {
			tv_day = (TextView) view.findViewById(R.id.tv_format_daysNo);
			btn_add = (ImageView) view.findViewById(R.id.img_format_add);
			view.setTag(this);
		}
	}

	/**
	 * Feeds formatPlans to the swipe list, with a layout and menu for each row type.
	 */
	class MyFormatAdapter extends BaseSwipListAdapter {

		@Override
		public int getCount() {
			return formatPlans.size();
		}

		@Override
		public FormatPlan getItem(int position) {
			return formatPlans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// menu type count
			return 4;
		}

		/**
		 * Folds the three meal types 10, 11 and 12 into 1, so the types are -1, 0, 1 and 2; -1 is
		 * the same value as AdapterView.ITEM_VIEW_TYPE_IGNORE.
		 */
		@Override
		public int getItemViewType(int position) {
			int planType = Integer.parseInt(getItem(position).planType);
			if (planType == 10 || planType == 11 || planType == 12) {
				planType = 1;
			}
			return planType;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			FormatPlan item = getItem(position);
			int viewType = getItemViewType(position);
			if (convertView == null) {
				// holders attach themselves to the view via setTag
				switch (viewType) {
				case -1:
					convertView = getLayoutInflater().inflate(
							R.layout.format_list_item_day, null);
					new ViewDayHolder(convertView);
					break;
				case 0:
					convertView = getLayoutInflater().inflate(
							R.layout.format_list_item_detail_0, null);
					new ViewDetailHolder(convertView);
					break;
				case 1:
					convertView = getLayoutInflater().inflate(
							R.layout.format_list_item_detail_1, null);
					new ViewDetailHolder(convertView);
					break;
				case 2:
					convertView = getLayoutInflater().inflate(
							R.layout.format_list_item_detail_2, null);
					new ViewDetailHolder(convertView);
					break;
				}
			}

			switch (viewType) {
			case -1:
				ViewDayHolder holder1 = (ViewDayHolder) convertView.getTag();
				holder1.tv_day.setText(item.daysNo);
				// Listeners are set again on each bind so they capture this row's position; the
				// add icon opens the day dialog for this day.
				holder1.btn_add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPosition = position;
						showEditDialog();
					}
				});
				break;
			case 0:
			case 1:
			case 2:
				final ViewDetailHolder holder2 = (ViewDetailHolder) convertView.getTag();
				holder2.tv_name.setText(item.placeName);
				holder2.tv_time.setText(item.arriveTime);
				// Tapping the time stores the row in mPosition and shows the picker, and onTimeSet
				// writes the result back to that row.
				holder2.tv_time.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPosition = position;
						timePickerDialog.setVibrate(true);
						timePickerDialog.setCloseOnSingleTapMinute(false);
						timePickerDialog.show(getSupportFragmentManager(),
								TIMEPICKER_TAG);
						mAdapter.notifyDataSetChanged();
					}
				});
				holder2.closeMenu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder2.closeMenu.setSelected(true);
						mListView.smoothOpenMenu(position);
					}
				});
				// For the row in sPosition the click is simulated, which marks the icon and opens
				// its swipe menu.
				if (sPosition == position) {
					holder2.closeMenu.performClick();
				} else {
					holder2.closeMenu.setSelected(false);
				}
				break;
			}
			return convertView;
		}

		@Override
		public boolean getSwipEnableByPosition(int position) {
			// Day headers cannot be swiped, so they never show an edit menu.
			if (getItemViewType(position) == -1) {
				return false;
			}
			return true;
		}

		public void updateItem(int position) {
			// The list holds only visible children, so the adapter position is shifted by the
			// first visible position; rows off screen give null and are skipped.
			View mView = mListView.getChildAt(position
					- mListView.getFirstVisiblePosition());
			if (mView != null) {
				ViewDetailHolder holder = (ViewDetailHolder) mView.getTag();
				if (holder != null && holder.closeMenu != null) {
					holder.closeMenu.setSelected(true);
				}
			}
		}
	}
}
