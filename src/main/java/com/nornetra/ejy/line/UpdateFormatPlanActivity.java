/*
 * Lets a user edit a saved trip template shown as one flat list. Each day header row (planType
 * "-1") is followed by that day's meal rows (10, 11, 12), itinerary stops (0) and lodging rows
 * (2). getFormatPlan() loads the rows and inserts the headers. Every edit then changes formatPlans
 * and reruns setItemsDaySort() and setItemsPlaceSort(), so day numbers and 【行程N】 labels stay
 * consistent before the adapter redraws. Place picking goes to AddScheduleActivity, and its result
 * is matched back by request code and the shared mPosition field. Submitting runs through the
 * handler: a worker thread filters and serializes the rows and derives endDate, then the main
 * thread sends them and finishes with the new day count.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.data.FormatPlan;
import com.nornetra.ejy.dialog.MoreAlertDialog;
import com.nornetra.ejy.model.OverLayInfo;
import com.nornetra.ejy.model.SwipeMenuItem;
import com.nornetra.ejy.usercenter.AddScheduleActivity;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.MyFormatUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.BaseSwipListAdapter;
import com.nornetra.ejy.widget.SwipeMenu;
import com.nornetra.ejy.widget.SwipeMenuCreator;
import com.nornetra.ejy.widget.SwipeMenuListView;
import com.nornetra.ejy.widget.SwipeMenuListView.OnMenuItemClickListener;
import com.nornetra.ejy.widget.SwipeMenuListView.OnMenuStateChangeListener;
import com.nornetra.ejy.widget.SwipeMenuListView.OnSwipeListener;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class UpdateFormatPlanActivity extends BaseFragmentActivity implements OnClickListener, OnTimeSetListener {

    // Timepicker tag
    private static final String TIMEPICKER_TAG = "timepicker";

    private SwipeMenuListView mListView;
    private TextView mBtnSubmit;

    private MoreAlertDialog editDialog;
    private EditText tvMessage;
    private Dialog dialog_name;

    private TextView tvTitle;

    private MyFormatAdapter mAdapter;
    // Displayed rows, headers included. Every position used in this activity (mPosition, adapter
    // positions, menu positions) indexes into this list.
    private ArrayList<FormatPlan> formatPlans = new ArrayList<FormatPlan>();
    // Holds the rows as received from the server. updateFormatPlan() later clears and reuses it
    // for only the rows that are sent.
    private ArrayList<FormatPlan> realFormatPlans = new ArrayList<FormatPlan>();
    // Set to the last daysNo seen when loading, then raised or lowered by one by each day dialog
    // action. It feeds endDate and the result intent, and at 1 the dialog hides the delete option.
    private int dayCount = 0; // 行程天数
    // Number of the 【行程N】 placeholder being filled. After a 1019 result it is bumped, and a next
    // placeholder is added while it is below 9.
    private int location = 1; // 行程地点
    // Row that the pending menu action, dialog, time picker or AddScheduleActivity result applies
    // to. It is set just before each of them is opened.
    private int mPosition; // item位置
    private int sPosition = -1;// item位置
    private String formatId; // 行程模板id
    private String userId; // 用户id
    private String startDate;
    private String endDate;
    // When true, a 1019 result only updates the row; when false it also appends the next itinerary
    // placeholder.
    private boolean isOver = false;

    private TimePickerDialog timePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_format_plan);
        setActionBarLayout(findViewById(R.id.actionBar));

        init();
    }

    // Builds the list and its swipe menus, reads formatId and startDate from the launching intent,
    // starts loading the plan and wires every list gesture. The listeners all use mPosition to
    // tell later callbacks which row to change.
    @Override
    public void init() {
        final Calendar calendar = Calendar.getInstance();
        // The picker starts at the current hour and minute. Its result arrives in onTimeSet(),
        // which writes to whichever row mPosition names at that moment.
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false, false);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnSubmit = (TextView) findViewById(R.id.btn_right);
        mListView = (SwipeMenuListView) findViewById(R.id.listview_format_plan);
        mListView.setSwipeDirection(1);
        mAdapter = new MyFormatAdapter();
        mListView.setAdapter(mAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				 // View types come from MyFormatAdapter.getItemViewType(): -1 header, 0 itinerary,
				 // 1 any meal, 2 lodging. Menu item order matters because onMenuItemClick
				 // dispatches on the index: 0 edit, 1 delete or clear, 2 add.
				 switch (menu.getViewType()) {
		            // Headers get the itinerary menu here too, but getSwipEnableByPosition() stops
		            // them from being swiped.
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
		            default:
		            	break;
		            }
			}
			
			// Itinerary rows get edit, delete and add, in that order.
			private void createMenu1(SwipeMenu menu) {
                // create "update" item
	            SwipeMenuItem updateItem = new SwipeMenuItem(getApplicationContext());
	            // set item background
	            updateItem.setBackground(new ColorDrawable(getResources().getColor(R.color.orange)));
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
	
	            // create "delete" item
	            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
	            // set item background
	            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
	            // set item width
	            deleteItem.setWidth(dp2px(60));
	            deleteItem.setTitle("删除");
	            deleteItem.setTitleSize(13);
	            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
	            menu.addMenuItem(deleteItem);
	
	            // create "open" item
	            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
	            // set item background
	            openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
	            // set item width
	            openItem.setWidth(dp2px(60));
	            // set item title
	            openItem.setTitle("添加");
	            // set item title fontsize
	            openItem.setTitleSize(13);
	            // set item title font color
	            openItem.setTitleColor(Color.WHITE);
            // add to menu
	            menu.addMenuItem(openItem);
			}
			
			// Meal rows get edit, clear and add. Clearing keeps the row and resets it instead of
			// removing it.
			private void createMenu2(SwipeMenu menu) {
                // create "update" item
	            SwipeMenuItem updateItem = new SwipeMenuItem(getApplicationContext());
	            // set item background
	            updateItem.setBackground(new ColorDrawable(getResources().getColor(R.color.orange)));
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
	
	            // create "clear" item
	            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
	            // set item background
	            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
	            // set item width
	            deleteItem.setWidth(dp2px(60));
	            deleteItem.setTitle("清空");
	            deleteItem.setTitleSize(13);
	            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
	            menu.addMenuItem(deleteItem);
	
	            // create "open" item
	            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
	            // set item background
	            openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
	            // set item width
	            openItem.setWidth(dp2px(60));
	            // set item title
	            openItem.setTitle("添加");
	            // set item title fontsize
	            openItem.setTitleSize(13);
	            // set item title font color
	            openItem.setTitleColor(Color.WHITE);
	            // add to menu
	            menu.addMenuItem(openItem);
			}
			
			// Lodging rows get only edit and clear, so menu index 2 never occurs for them.
			private void createMenu3(SwipeMenu menu) {
                // create "update" item
	            SwipeMenuItem updateItem = new SwipeMenuItem(getApplicationContext());
	            // set item background
	            updateItem.setBackground(new ColorDrawable(getResources().getColor(R.color.orange)));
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
	
	            // create "clear" item
	            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
	            // set item background
	            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
	            // set item width
	            deleteItem.setWidth(dp2px(60));
	            deleteItem.setTitle("清空");
	            deleteItem.setTitleSize(13);
	            deleteItem.setTitleColor(Color.WHITE);
	            // add to menu
	            menu.addMenuItem(deleteItem);
			}
        };

        // set creator
        mListView.setMenuCreator(creator);

        tvTitle.setText("修改行程");
        mBtnSubmit.setVisibility(View.VISIBLE);
        // formatId selects the template to load and update. startDate is later parsed as
        // yyyy-MM-dd to compute endDate on submit.
        formatId = getIntent().getStringExtra("formatId");
        startDate = getIntent().getStringExtra("startDate");
        userId = SharedPreferencesUtil.getUserId(this);

        getFormatPlan();

        findViewById(R.id.btn_left).setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Recorded so the 1021 or 1020 result in onActivityResult() knows which row to
                // write.
                mPosition = position;
                FormatPlan plan = formatPlans.get(position);
                String planType = plan.planType;
                String placeName = plan.placeName;
                String head = "";
                switch (index) {
                case 0:
                    // Keeps the bracketed prefix, for example "【午餐】" from "【午餐】noodles", and
                    // passes it as the head to AddScheduleActivity. A name without both brackets
                    // gives an empty head.
                    if (placeName.contains("【") && placeName.contains("】")) {
                        head = placeName.substring(0, placeName.indexOf("】") + 1);
                    }
                    Intent intent = new Intent(UpdateFormatPlanActivity.this,
                            AddScheduleActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("head", head);
                    // Edit: the chosen place overwrites this row through updateFormat().
                    startActivityForResult(intent, 1021);
                    break;
                case 1:
                    // Itinerary rows are removed outright. Any other type is replaced by a new row
                    // of the same type, which drops its place, coordinates and description but
                    // keeps the day number.
                    if ("0".equals(planType)) {
                        formatPlans.remove(position);
                    } else {
                        if (placeName.contains("【") && placeName.contains("】")) {
                            head = placeName.substring(0, placeName.indexOf("】") + 1);
                        }
                        String time = "";
                        // Default time per type: lodging 2 gets 20:00, breakfast 10 gets 07:00,
                        // lunch 11 gets 12:00, dinner 12 gets 18:00, and anything else 08:00.
                        // planType must be numeric or parseInt throws.
                        switch (Integer.parseInt(planType)) {
                        case 2:
                            time = "20:00";
                            break;
                        case 10:
                            time = "07:00";
                            break;
                        case 11:
                            time = "12:00";
                            break;
                        case 12:
                            time = "18:00";
                            break;
                        default:
                            time = "08:00";
                            break;
                        }
                        // For a cleared lunch named "【午餐】x" this gives a type 11 row "【午餐】点我设置" at
                        // 12:00, which onItemClick then treats as an unset placeholder.
                        formatPlans.set(position, new FormatPlan(planType, head + "点我设置", plan.daysNo, time));
                    }
                    // Removal shifts later positions, so days and itinerary labels are recomputed
                    // before the list is redrawn.
                    setItemsDaySort();
                    setItemsPlaceSort();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Add: the place returned for 1020 is inserted as a new itinerary row just
                    // after this one. The head is always 【行程1】 because setItemsPlaceSort()
                    // renumbers it afterwards.
                    Intent intent1 = new Intent(UpdateFormatPlanActivity.this,
                            AddScheduleActivity.class);
                    intent1.putExtra("position", 0);
                    intent1.putExtra("head", "【行程1】");
                    startActivityForResult(intent1, 1020);
                    break;
                }
                return false;
            }
        });

        // 行程修改
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header rows are ignored here; their add icon opens the day dialog
                // instead.
                FormatPlan plan = formatPlans.get(position);
                if (!"-1".equals(plan.planType)) {
                    mPosition = position;
                    String placeName = plan.placeName;
                    // An unset placeholder opens place selection. A row that already has a place
                    // opens the rename dialog.
                    if (placeName.contains("】点我设置") && placeName.contains("【")) {
                        Intent intent = new Intent(UpdateFormatPlanActivity.this,
                                AddScheduleActivity.class);
                        intent.putExtra("position", 0);
                        int index = placeName.indexOf("】");
                        if (placeName.contains("【行程")) {
                            // "【行程" is three characters long. For "【行程4】点我设置行程" the substring from
                            // index 3 to the closing bracket is "4", so location becomes 4.
                            location = Integer.parseInt(placeName.substring(3, index));
                            isOver = false;
                            intent.putExtra("head", "【行程" + location + "】");
                        } else {
                            // Meal and lodging placeholders keep their own head and set isOver, so
                            // no extra itinerary row follows the result.
                            location = 1;
                            isOver = true;
                            intent.putExtra("head", placeName.substring(0, index + 1));
                        }
                        startActivityForResult(intent, 1019);
                        overridePendingTransition(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                    } else {
                        location = 1;
                        isOver = true;
                        LinearLayout mLayout = (LinearLayout) getLayoutInflater().inflate(
                                R.layout.address_dialog, null);
                        dialog_name = new Dialog(UpdateFormatPlanActivity.this, R.style.mycall);
                        // -2 is WRAP_CONTENT for both width and height.
                        dialog_name.getWindow().addContentView(mLayout, new LinearLayout.LayoutParams(-2, -2));
                        TextView textView = (TextView) dialog_name.findViewById(R.id.textView1);
                        Button btn_my_ok = (Button) dialog_name.findViewById(R.id.btn_my_ok);
                        Button btn_my_cancle = (Button) dialog_name.findViewById(R.id.btn_my_cancle);
                        tvMessage = (EditText) dialog_name.findViewById(R.id.text_message);
                        textView.setText("修改名称");

                        btn_my_ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Names over 100 characters are rejected with a toast, and an
                                // empty name is ignored; in both cases the dialog stays open.
                                // position is the tapped row, captured when this listener was
                                // created.
                                String textname = tvMessage.getText().toString().trim();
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
                                // Hides the keyboard that was forced visible when the dialog
                                // opened, then closes the dialog.
                                getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                dialog_name.dismiss();
                            }
                        });
                        if (!"".equals(plan.placeName)) {
                            tvMessage.setText(plan.placeName);
                        }
                        // 将光标移动到【】后面
                        Spannable content = tvMessage.getText();
                        String txt_all = content.toString();
                        // Strips the first 【…】 prefix to find where the editable part starts.
                        // "【午餐】Noodle bar" leaves "Noodle bar", found at index 4, so only the text
                        // after the brackets is selected. When nothing follows the brackets,
                        // indexOf("") is 0 and the whole text is selected.
                        String txt_selected = txt_all.replaceFirst("【(.*?)】", "");
                        Selection.setSelection(content, txt_all.indexOf(txt_selected), txt_all.length());
                        dialog_name.show();
                        tvMessage.setFocusable(true);
                        tvMessage.setFocusableInTouchMode(true);
                        // 请求获得焦点
                        tvMessage.requestFocus();
                        // 调用系统输入法
                        tvMessage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);
                                imm.showSoftInput(tvMessage, 0);
                            }
                        }, 100);
                    }
                }
            }
        });

        mListView.setOnSwipeListener(new OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // set MenuStateChangeListener
        mListView.setOnMenuStateChangeListener(new OnMenuStateChangeListener() {

            @Override
            public void onMenuOpen(int position) {
                // Marks the open row's close icon as selected. updateItem() only reaches rows that
                // are currently on screen.
                if (position != -1) {
                    mAdapter.updateItem(position);
                }
            }

            @Override
            public void onMenuClose(int position) {
                // With sPosition at -1, no position matches in getView(), so the redraw deselects
                // every close icon.
                sPosition = -1;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    // Loads the template rows and rebuilds the displayed list by inserting a header before each
    // run of rows with the same daysNo. Rows keep server order, so a day split across two runs
    // gets two headers. A network error posts message 0, and a non-zero resCode leaves the list
    // unchanged.
    private void getFormatPlan() {
        showLoading(false);
        ClubFormatInfoUtils.getInstance().getFormatPlan(UpdateFormatPlanActivity.this,
                formatId, new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.sendMessage(handler.obtainMessage(0));
                        dismLoading();
                    }
        
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String resCode = object.optString("resCode");
                            if ("0".equals(resCode)) {
                                GetFormatPlanList formatPlanList = GsonUtils.parseJSON(response,
                                        GetFormatPlanList.class);
                                // The server list is kept in realFormatPlans, which
                                // updateFormatPlan() later clears and refills.
                                realFormatPlans = formatPlanList.resData;
                                //计算一共有几天
                                dayCount = 0;//得到天数
                                FormatPlan plan;
                                int j = realFormatPlans.size();
                                for(int i=0; i<j; i++){
                                    plan = realFormatPlans.get(i);
                                    int day = Integer.parseInt(plan.daysNo);
                                    // Example: daysNo 1, 1, 2 give header, row, row, header, row,
                                    // and dayCount ends at 2, the last day seen. Because dayCount
                                    // starts at 0, the first row gets a header unless its daysNo
                                    // is 0.
                                    if(dayCount != day){
                                        // The header's placeName is never displayed; getView()
                                        // shows its daysNo, which setItemsDaySort() fills in.
                                        formatPlans.add(new FormatPlan("-1", "第"+day+"天", "1"));
                                    }
                                    formatPlans.add(plan);
                                    dayCount = day;
                                }
                                // Recomputes day numbers and labels over the merged list before
                                // display.
                                setItemsDaySort();
                                setItemsPlaceSort();
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The loader is dismissed whether or not the JSON parsed.
                        dismLoading();
                    }
        });
    }

    // Called from onTimeSet() with an "HH:mm" string; the caller notifies the adapter.
    public void updateFormatTime(int position, String arriveTime) {
        FormatPlan plan = formatPlans.get(position);
        plan.arriveTime = arriveTime;
        formatPlans.set(position, plan);
    }

    // Called from the rename dialog. Unlike the other edits it does not rerun setItemsPlaceSort(),
    // so a typed 【行程N】 prefix stays as entered until the next renumbering.
    public void updateFormatName(int position, String placeName) {
        FormatPlan plan = formatPlans.get(position);
        plan.placeName = placeName;
        formatPlans.set(position, plan);
    }

    // Copies a place picked in AddScheduleActivity onto the row, keeping its planType. Longitude
    // goes to gXaxis and latitude to gYaxis; submit() and updateFormatPlan() test these to decide
    // whether an itinerary row is filled.
    public void updateFormat(int position, OverLayInfo info) {
        FormatPlan plan = formatPlans.get(position);
        plan.placeName = info.name;
        plan.address = info.address;
        plan.gXaxis = String.valueOf(info.lng);
        plan.gYaxis = String.valueOf(info.lat);
        plan.placeType = String.valueOf(info.type);
        plan.placeId = String.valueOf(info._id);
        plan.planDesc = info.messege;
        formatPlans.set(position, plan);
    }

    // Day menu opened from a header's add icon, so mPosition is a header row and
    // getItemSize(mPosition) covers that whole day, header included. Each action changes dayCount
    // by one, edits formatPlans around that day, renumbers and closes the dialog.
    protected void showEditDialog() {
        editDialog = new MoreAlertDialog(this, R.style.dialog);
        View dateDialogView = getLayoutInflater().inflate(R.layout.travel_format_menu_dialog, null);
        TextView title = (TextView) dateDialogView.findViewById(R.id.tv_title);
        title.setText("第" + formatPlans.get(mPosition).daysNo + "天");

        Button btn_cancel = (Button) dateDialogView.findViewById(R.id.btn_cancel);
        Button btn_add_before = (Button) dateDialogView.findViewById(R.id.btn_add_before);
        Button btn_add_after = (Button) dateDialogView.findViewById(R.id.btn_add_after);
        Button btn_copy_travel = (Button) dateDialogView.findViewById(R.id.btn_copy_travel);
        View travel_delete = dateDialogView.findViewById(R.id.travel_delete);
        Button btn_travel_delete = (Button) dateDialogView.findViewById(R.id.btn_travel_delete);
        // With a single day the delete option is hidden, so the last day cannot be removed through
        // this dialog.
        if (dayCount == 1) {
            travel_delete.setVisibility(View.GONE);
            btn_travel_delete.setVisibility(View.GONE);
        } else {
            travel_delete.setVisibility(View.VISIBLE);
            btn_travel_delete.setVisibility(View.VISIBLE);
        }

        btn_cancel.setOnClickListener(this);
        btn_add_before.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayCount++;
                // Each add at the same index pushes earlier inserts down. Writing in reverse
                // places the new day before the current one as: header, breakfast 07:00, stop
                // 08:00, lunch 12:00, stop 13:00, dinner 18:00, stop 19:30, lodging 20:00.
                formatPlans
                        .add(mPosition, new FormatPlan("2", "【住宿】点我设置", "1", "20:00"));
                formatPlans.add(mPosition, new FormatPlan("0", "【行程1】点我设置行程", "1", "19:30"));
                formatPlans
                        .add(mPosition, new FormatPlan("12", "【晚餐】点我设置", "1", "18:00"));
                formatPlans.add(mPosition, new FormatPlan("0", "【行程1】点我设置行程", "1", "13:00"));
                formatPlans
                        .add(mPosition, new FormatPlan("11", "【午餐】点我设置", "1", "12:00"));
                formatPlans.add(mPosition, new FormatPlan("0", "【行程1】点我设置行程", "1", "08:00"));
                formatPlans
                        .add(mPosition, new FormatPlan("10", "【早餐】点我设置", "1", "07:00"));
                formatPlans.add(mPosition, new FormatPlan("-1", "第一天", "1"));

                setItemsDaySort();
                setItemsPlaceSort();
                mAdapter.notifyDataSetChanged();
                hiddenDialog();
            }
        });
        btn_add_after.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayCount++;
                // Inserts the same eight rows right after the current day. If the header is at 8
                // and its day has 8 rows, they start at 16.
                int itemSize = getItemSize(mPosition);
                formatPlans.add(mPosition + itemSize, new FormatPlan("2", "【住宿】点我设置", "1",
                        "20:00"));
                formatPlans.add(mPosition + itemSize, new FormatPlan("0", "【行程1】点我设置行程", "1",
                        "19:30"));
                formatPlans.add(mPosition + itemSize, new FormatPlan("12", "【晚餐】点我设置", "1", "18:00"));
                formatPlans.add(mPosition + itemSize, new FormatPlan("0", "【行程1】点我设置行程", "1",
                        "13:00"));
                formatPlans.add(mPosition + itemSize,
                        new FormatPlan("11", "【午餐】点我设置", "1", "12:00"));
                formatPlans.add(mPosition + itemSize, new FormatPlan("0", "【行程1】点我设置行程", "1",
                        "08:00"));
                formatPlans.add(mPosition + itemSize, new FormatPlan("10", "【早餐】点我设置", "1", "07:00"));
                formatPlans.add(mPosition + itemSize, new FormatPlan("-1", "第一天", "1"));

                setItemsDaySort();
                setItemsPlaceSort();
                mAdapter.notifyDataSetChanged();
                hiddenDialog();
            }
        });
        btn_copy_travel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayCount++;
                // Copies every row of the day, header included, field by field into new objects
                // and inserts them right after it. setItemsDaySort() then gives the copy the next
                // day number and shifts later days up.
                int itemSize = getItemSize(mPosition);
                List<FormatPlan> dayItems = new ArrayList<FormatPlan>();
                FormatPlan oldItem;
                FormatPlan newItem;
                for (int i = mPosition; i < mPosition + itemSize; i++) {
                    oldItem = formatPlans.get(i);
                    newItem = new FormatPlan(oldItem.planType, oldItem.placeName, oldItem.placeId,
                            oldItem.placeType, oldItem.gXaxis, oldItem.gYaxis, oldItem.placeSort, oldItem.daysNo,
                            oldItem.arriveTime, oldItem.address, oldItem.planDesc);
                    dayItems.add(newItem);
                }
                formatPlans.addAll(mPosition + itemSize, dayItems);

                setItemsDaySort();
                setItemsPlaceSort();
                mAdapter.notifyDataSetChanged();
                hiddenDialog();
            }
        });
        btn_travel_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dayCount--;
                // Removing at mPosition repeatedly deletes the header and then its rows, because
                // each removal shifts the next row into that index.
                int itemSize = getItemSize(mPosition);
                for (int i = 0; i < itemSize; i++) {
                    formatPlans.remove(mPosition);
                }
                setItemsDaySort();
                setItemsPlaceSort();
                mAdapter.notifyDataSetChanged();
                hiddenDialog();
            }
        });

        editDialog.show();
        editDialog.setContentView(dateDialogView);
    }

    // Does nothing before showEditDialog() has created a dialog.
    private void hiddenDialog() {
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

    // Counts rows from position to the end of the list whose daysNo matches the row at position.
    // After setItemsDaySort(), day numbers never decrease along the list, so this is the length of
    // that day's block from position on. For a header at 8 with seven rows after it and then day
    // 3, the result is 8.
    private int getItemSize(int position) {
        int num = 0;
        int size = formatPlans.size();
        int daysNo = Integer.parseInt(formatPlans.get(position).daysNo);
        for (int i = position; i < size; i++) {
            int nextDaysNo = Integer.parseInt(formatPlans.get(i).daysNo);
            if (nextDaysNo == daysNo) {
                num++;
            }
        }
        return num;
    }

    /**
     * 设置每条item是每天的第几个地点
     */
    private void setItemsPlaceSort() {
        FormatPlan plan;
        int planType;
        // num numbers itinerary rows and restarts at 1 after a header or a meal row, so stops
        // between two meals become 【行程1】, 【行程2】 and so on. Lodging rows do not restart it.
        int num = 1;
        String name;
        // placeSort is never reset at headers; it is a running count of non-header rows over the
        // whole list.
        int placeSort = 0;
        int j = formatPlans.size();
        for (int i = 0; i < j; i++) {
            plan = formatPlans.get(i);
            planType = Integer.parseInt(plan.planType);
            if (planType != -1) {
                placeSort++;
                name = plan.placeName;
                if (planType == 10 || planType == 11
                        || planType == 12) {
                    num = 1;
                }
                // Only names holding "【行程" and a closing bracket are relabelled, and only their
                // prefix changes. After breakfast, "【行程5】a" and "【行程7】b" become "【行程1】a" and
                // "【行程2】b".
                if (name.contains("【行程") && name.contains("】")) {
                    int index = name.indexOf("】");
                    plan.placeName = "【行程" + num + "】" + name.substring(index + 1);
                    num++;
                }
                plan.placeSort = String.valueOf(placeSort);
                formatPlans.set(i, plan);
            } else {
                num = 1;
            }
        }
    }

    /**
     * 设置每条item是第几天
     */
    private void setItemsDaySort() {
        // Each row gets the number of headers seen up to and including it, so a header and its
        // rows share one day number. Any rows before the first header get "0". Headers are
        // numbered here too, and that number is what the header view shows.
        FormatPlan plan;
        int daysNo = 0;
        int j = formatPlans.size();
        for (int i = 0; i < j; i++) {
            plan = formatPlans.get(i);
            if ("-1".equals(plan.planType)) {
                daysNo++;
            }
            plan.daysNo = String.valueOf(daysNo);
            formatPlans.set(i, plan);
        }
    }

    /**
     * 提交数据
     */
    private void submit() {
        // Checks before any network work. The first non-header row with both coordinates set posts
        // 68 and returns with the loader still showing, so updateFormatPlan() continues from
        // there. If no row qualifies, message 51 asks for at least one stop and the loader is
        // dismissed.
        showLoading(false);
        FormatPlan plan;
        int j = formatPlans.size();
        for (int i = 0; i < j; i++) {
            plan = formatPlans.get(i);
            if (!"-1".equals(plan.planType) && !plan.gXaxis.equals("") && !plan.gYaxis.equals("")) {
                handler.sendMessage(handler.obtainMessage(68));
                return;
            }
        }
        handler.sendMessage(handler.obtainMessage(51));
        dismLoading();
    }

    // Handles the back button, submit, and the day dialog's cancel button, which showEditDialog()
    // wires to this listener.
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

    private void updateFormatPlan() {
        // Runs on a worker thread: it renumbers, rebuilds realFormatPlans from formatPlans and
        // converts it to JSON. It then posts 85 so the request starts on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setItemsDaySort();
                    setItemsPlaceSort();
                    realFormatPlans.clear();// 清空
                    FormatPlan plan;
                    int j = formatPlans.size();
                    for (int i = 0; i < j; i++) {
                        plan = formatPlans.get(i);
                        if (!"-1".equals(plan.planType)) {
                            // Itinerary rows without coordinates are left out. Meal and lodging
                            // rows are always sent, unset ones included.
                            if ("0".equals(plan.planType)) {
                                if (!"".equals(plan.gXaxis) && !"".equals(plan.gYaxis)) {
                                    realFormatPlans.add(plan);
                                }
                            } else {
                                realFormatPlans.add(plan);
                            }
                        }
                    }
                    String msg = GsonUtils.convertJSON(realFormatPlans);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = format.parse(startDate);
                    // endDate is startDate plus dayCount - 1 whole days; with three days it is two
                    // days after startDate. The 24L makes the millisecond product a long
                    // calculation.
                    endDate = format.format(new Date(date.getTime() + (dayCount - 1) * 24L * 60 * 60 * 1000));
                    handler.sendMessage(handler.obtainMessage(85, msg));
                } catch (Exception e) {
                    // Any failure, such as a startDate not in yyyy-MM-dd form, is printed and no
                    // message is posted.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Sends the JSON rows with formatId, startDate, endDate and userId. resCode "0" posts 17, any
    // other value posts 34 with the server errCode, and a network failure posts 0.
    private void updateFormatPlan(String msg) {
         MyFormatUtils.getInstance().updateFormatPlan(UpdateFormatPlanActivity.this,
         formatId, msg, startDate, endDate, userId, new VolleyListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                  handler.sendMessage(handler.obtainMessage(0));
                  dismLoading();
             }
        
             @Override
             public void onResponse(String response) {
                  try {
                      JSONObject object = new JSONObject(response);
                      String resCode = object.optString("resCode");
                      if ("0".equals(resCode)) {
                           handler.sendMessage(handler.obtainMessage(17));
                      } else {
                           handler.sendMessage(handler.obtainMessage(34, object.optString("errCode")));
                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  dismLoading();
             }
       });
    }

    // Created while the activity is constructed on the main thread, so it uses that looper.
    // Messages from the worker in updateFormatPlan() and from the network callbacks therefore run
    // on the UI thread. Codes: 0 network error, 17 success, 34 server error, 51 nothing to submit,
    // 68 build the payload, 85 send it.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 17:// 修改成功
                showShortToast("修改成功！");
                Intent data = new Intent();
                // The caller receives result code 1018 with the possibly changed day count.
                data.putExtra("dayCount", dayCount);
                setResult(1018, data);
                finish();
                break;
            case 34:
                String errCode = (String) msg.obj;
                // errCode is turned into a message by POIRequestUtils.
                showShortToast(POIRequestUtils.getRrrCodeMsg(errCode));
                break;
            case 51:// 请至少编写一条行程！
                showShortToast("请至少编写一条行程！");
                break;
            case 68:
                updateFormatPlan();
                break;
            case 85:// 开始修改
                String msg2 = (String) msg.obj;
                updateFormatPlan(msg2);
                break;
            case 0:// 网络异常
                showShortToast("网络服务异常！");
                break;
            }
        }

    };

    // Zero-pads both parts to HH:mm, so 7 and 5 become "07:05", and stores the result on the row
    // whose time was tapped.
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        String hour;
        if (hourOfDay < 10) {
            hour = "0" + hourOfDay;
        } else {
            hour = hourOfDay + "";
        }
        String minu;
        if (minute < 10) {
            minu = "0" + minute;
        } else {
            minu = minute + "";
        }

        updateFormatTime(mPosition, hour + ":" + minu);
        mAdapter.notifyDataSetChanged();
    }

    // Applies a place returned by AddScheduleActivity to mPosition: 1019 fills a placeholder, 1020
    // inserts after the row, 1021 overwrites it. Results are skipped when mPosition is past the
    // end of the list, and a null intent is ignored; resultCode is not checked.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPosition <= formatPlans.size() - 1) {
            if (requestCode == 1019) {
                if (data != null) {
                    OverLayInfo mInfo = (OverLayInfo) data.getSerializableExtra("info");
                    updateFormat(mPosition, mInfo);
                    if (!isOver) {
                        // Fills placeholders in a chain: each filled 【行程1】 to 【行程8】 gets a next
                        // placeholder, and once location reaches 9 no more are added. The label
                        // number here is provisional because setItemsPlaceSort() renumbers it.
                        if (location < 9) {
                            location++;
                            formatPlans.add(mPosition + 1, new FormatPlan("0", "【行程"
                                    + location + "】点我设置行程", "1", "08:00"));
                        }
                    }
                    setItemsDaySort();
                    setItemsPlaceSort();
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1020) {
                if (data != null) {
                    OverLayInfo mInfo = (OverLayInfo) data.getSerializableExtra("info");
                    // New itinerary row with an empty placeSort, day "1" and time 08:00. The
                    // renumbering below sets its real day and sort.
                    formatPlans.add(mPosition + 1, new FormatPlan("0", mInfo.name, String
                            .valueOf(mInfo._id), String.valueOf(mInfo.type), String.valueOf(mInfo.lng), String
                            .valueOf(mInfo.lat), "", "1", "08:00", mInfo.address, mInfo.messege));
                    setItemsDaySort();
                    setItemsPlaceSort();
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1021) {
                if (data != null) {
                    OverLayInfo mInfo = (OverLayInfo) data.getSerializableExtra("info");
                    updateFormat(mPosition, mInfo);
                    setItemsDaySort();
                    setItemsPlaceSort();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // Holder for non-header rows. The constructor stores itself as the view's tag, which getView()
    // and updateItem() read back.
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

    // Holder for day header rows, stored as the view's tag on construction.
    class ViewDayHolder {
        TextView tv_day;
        ImageView btn_add;

        public ViewDayHolder(View view) {
            tv_day = (TextView) view.findViewById(R.id.tv_format_daysNo);
            btn_add = (ImageView) view.findViewById(R.id.img_format_add);
            view.setTag(this);
        }
    }

    // Serves formatPlans directly, so every change to the list must be followed by
    // notifyDataSetChanged().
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
            // Four types: header -1, itinerary 0, meals 1, lodging 2.
            return 4;
        }

        /**
         * The three meal types share type 1 and one layout; other planType values pass through
         * unchanged. A non-numeric planType throws.
         */
        @Override
        public int getItemViewType(int position) {
            FormatPlan plan = getItem(position);
            int planType = Integer.parseInt(plan.planType);
            if (planType == 10 || planType == 11
                    || planType == 12) {
                planType = 1;
            }
            return planType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FormatPlan plan = getItem(position);
            int view_type = getItemViewType(position);

            // A view is inflated only when none is recycled, and its holder attaches itself as the
            // tag.
            if (convertView == null) {
                switch (view_type) {
                case -1:
                    convertView = getLayoutInflater().inflate(R.layout.format_list_item_day, null);
                    new ViewDayHolder(convertView);
                    break;
                case 0:
                    convertView = getLayoutInflater().inflate(R.layout.format_list_item_detail_0, null);
                    new ViewDetailHolder(convertView);
                    break;
                case 1:
                    convertView = getLayoutInflater().inflate(R.layout.format_list_item_detail_1, null);
                    new ViewDetailHolder(convertView);
                    break;
                case 2:
                    convertView = getLayoutInflater().inflate(R.layout.format_list_item_detail_2, null);
                    new ViewDetailHolder(convertView);
                    break;
                }
            }
            switch (view_type) {
            case -1:
                ViewDayHolder dayHolder = (ViewDayHolder) convertView.getTag();
                // Shows the day number that setItemsDaySort() stored, not the header's placeName.
                dayHolder.tv_day.setText(plan.daysNo);
                dayHolder.btn_add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header position becomes mPosition so the dialog acts on this day.
                        mPosition = position;
                        showEditDialog();
                    }
                });
                break;
            case 0:
            case 1:
            case 2:
                final ViewDetailHolder detailHolder = (ViewDetailHolder) convertView.getTag();
                detailHolder.tv_name.setText(plan.placeName);
                detailHolder.tv_time.setText(plan.arriveTime);
                detailHolder.tv_time.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers the row so onTimeSet() writes the picked time to it.
                        mPosition = position;
                        timePickerDialog.setVibrate(true);
                        timePickerDialog.setCloseOnSingleTapMinute(false);
                        timePickerDialog.show(UpdateFormatPlanActivity.this.getSupportFragmentManager(), TIMEPICKER_TAG);
                        mAdapter.notifyDataSetChanged();
                    }
                });

                detailHolder.closeMenu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the icon opens this row's swipe menu from code.
                        detailHolder.closeMenu.setSelected(true);
                        mListView.smoothOpenMenu(position);
                    }
                });
                if (sPosition == position) { // 打开当前item的menu
                    detailHolder.closeMenu.performClick();
                } else {
                    detailHolder.closeMenu.setSelected(false);
                }
                break;
            }

            return convertView;
        }

        @Override
        public boolean getSwipEnableByPosition(int position) {
            // Header rows cannot be swiped, so they never show a menu.
            if (getItemViewType(position) == -1) {
                return false;
            }
            return true;
        }

        public void updateItem(int position) {
            // Converts the adapter position to a child index relative to the first visible row;
            // off-screen rows have no child and are skipped. This is only called for opened menus,
            // which header rows cannot have, so the tag is a ViewDetailHolder.
            View mView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());

            if (mView != null) {
                final ViewDetailHolder viewHolder = (ViewDetailHolder) mView.getTag();
                if(viewHolder!=null && viewHolder.closeMenu!=null){
                     viewHolder.closeMenu.setSelected(true);
                }
            }
        }
    }

}
