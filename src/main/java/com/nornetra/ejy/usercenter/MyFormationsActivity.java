/*
 * Displays the user's formations in a swipeable list, loaded page by page through MyFormatUtils
 * and reloaded after every change. getMyFormatList requests page `pages`. Its callback fills
 * listData and posts a message code to handler, which copies the list into the adapter, toggles
 * the empty image, advances pages and clears isloading. Message 0 resets to page 1 and reloads. It
 * is sent after each disband or exit reply and on return from the order, join or location screens.
 * A pull-up gesture at the list bottom fetches the next page only while isloading is false.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.home.line.LocationActivity;
import com.nornetra.ejy.model.GetMyFormatList;
import com.nornetra.ejy.model.MyFormat;
import com.nornetra.ejy.model.MyFormatList;
import com.nornetra.ejy.model.SwipeMenuItem;
import com.nornetra.ejy.order.OrderDetailActivity;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.MyFormatUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.SwipeMenu;
import com.nornetra.ejy.widget.SwipeMenuCreator;
import com.nornetra.ejy.widget.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: MyFormationsActivity
 * Description: 我的编队界面
 */
public class MyFormationsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mImgNo;
    private MyTravelFormatAdapter mAdapter;
    private ArrayList<MyFormat> listData;
    private SwipeMenuListView mListView;
    /**
     * Next page to request: it starts at 1, message 17 increments it after each page that returned
     * rows, and message 0 resets it to 1.
     */
    private int pages = 1;
    /**
     * Touch Y at ACTION_DOWN and the signed distance moved since then; a negative distance means
     * the finger moved up.
     */
    private float yLast;
    private float yDistance;

    /**
     * isloading blocks a second page request while one is pending; the scroll listener sets
     * isScrollBottom when the last row is visible.
     */
    private boolean isloading = true, isScrollBottom;
    private Dialog mdialog;

    /**
     * Row last tapped, read by the delayed launch in onItemClick; a second tap within the delay
     * replaces it before the launch reads it.
     */
    private MyFormat item;
    private String userId;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Reset to the first page so the response clears listData instead of appending
                    // to it.
                    pages = 1;
                    isloading = true;
                    getMyFormatList();
                    break;
                case 17://有数据
                    mImgNo.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // The adapter keeps its own copy of listData, so the visible rows change only
                    // when this message arrives.
                    mAdapter.setList(listData);
                    // Only a page that added rows advances the counter; after the first page, for
                    // example, pages is 2, so the next pull-up requests page 2.
                    pages++;
                    isloading = false;
                    dismLoading();
                    break;
                case 34://无数据
                    // Clears only the adapter's copy; listData keeps its contents until the next
                    // page-1 response clears it.
                    mAdapter.clearList();
                    mListView.setVisibility(View.GONE);
                    mImgNo.setVisibility(View.VISIBLE);
                    isloading = false;
                    dismLoading();
                    break;
                case 51://无更多数据
                    // Leaves the shown rows and pages unchanged, so a later pull-up asks for the
                    // same page again.
                    isloading = false;
                    dismLoading();
                    break;
                case 68://网络服务异常
                    // Neither dismisses the loading indicator nor changes isloading.
                    showShortToast("网络服务异常！");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_course);
        init();
    }

    @Override
    public void init() {
        setActionBarLayout(findViewById(R.id.actionBar));
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("我的线路");
        mImgNo = (ImageView) findViewById(R.id.img_my_no);
        mListView = (SwipeMenuListView) findViewById(R.id.listview_format);
        mListView.setSwipeDirection(1);
        // Builds one red action per row; the label follows the row's view type, "解散" for type 0
        // and "退出" for type 1.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem menuItem = new SwipeMenuItem(
                        MyFormationsActivity.this);
                menuItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                menuItem.setWidth(dp2px(65));
                menuItem.setTitleSize(14);
                menuItem.setTitleColor(Color.WHITE);
                switch (menu.getViewType()) {
                    case 0:
                        menuItem.setTitle("解散");
                        break;
                    case 1:
                        menuItem.setTitle("退出");
                        break;
                }
                menu.addMenuItem(menuItem);
            }
        };
        mListView.setMenuCreator(creator);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_psw).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Chooses the action by row type. Type 0 asks to disband. Type 1 with creatorType
                // "1" opens order detail when orderNo is non-empty, and otherwise asks to leave
                // through the invitation call. Any other creatorType asks to leave through
                // deleteFormatUser.
                MyFormat item = mAdapter.getItem(position);
                int viewtype = menu.getViewType();
                if (viewtype == 0) {
                    showDialog(0, item);
                } else {
                    if ("1".equals(item.creatorType)) {
                        if (!"".equals(item.orderNo)) {
                            Intent intent = new Intent(MyFormationsActivity.this, OrderDetailActivity.class);
                            intent.putExtra("orderNo", item.orderNo);
                            intent.putExtra("type", (short) 0);
                            startActivityForResult(intent, 1027);
                        } else {
                            showDialog(2, item);
                        }
                    } else {
                        showDialog(1, item);
                    }
                }
                return false;
            }
        });
        // Tracks vertical drags to detect a pull-up at the bottom of the list; returning false
        // lets the list still scroll and swipe.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yDistance = 0;
                        yLast = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = ev.getY();
                        // Measured from the ACTION_DOWN point rather than the previous move, so it
                        // is the total drag so far.
                        yDistance = y - yLast;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Loads the next page when the finger rose more than 240 pixels, the list
                        // shows its last row and no request is pending. For example, down at y=800
                        // and up at y=500 gives -300, which triggers a load.
                        if (yDistance < -240 && !isloading && isScrollBottom) {//isScrollBottom是否滚动到底部
                            isloading = true;
                            getMyFormatList();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isScrollBottom = true;
                } else {// 滚动没有到底部
                    isScrollBottom = false;
                }
            }
        });
        // listData collects every loaded page; the adapter holds a separate copy that message 17
        // sets.
        listData = new ArrayList<>();
        mAdapter = new MyTravelFormatAdapter(this);
        mListView.setAdapter(mAdapter);
        pages = 1;
        isloading = true;
        // Read before the first request, since every server call in this activity sends it.
        userId = SharedPreferencesUtil.getUserId(MyFormationsActivity.this);
        getMyFormatList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left://返回
                finish();
                break;
            case R.id.btn_psw://快捷入团
                Intent intent = new Intent(this, PswJoinActivity.class);
                intent.putExtra("userId", userId);
                startActivityForResult(intent, 1034);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in a field because the delayed runnable reads it two seconds later.
        item = mAdapter.getItem(position);
        showLoading(false);
        // The broadcast goes out first; the location screen starts only after a 2000 ms delay,
        // carrying the row's ids, and its result triggers a reload.
        sendBroadcast(new Intent("com.nornetra.ejy.location.MeetingShareLogout"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (item != null) {
                    Intent intent = new Intent(MyFormationsActivity.this, LocationActivity.class);
                    intent.putExtra("releaseId", item.releaseId);
                    intent.putExtra("formatId", item.formatId);
                    intent.putExtra("creatorType", item.creatorType);
                    intent.putExtra("flag", item.flag);
                    intent.putExtra("rl_id", item.rl_id);
                    startActivityForResult(intent, 1034);
                }
            }
        }, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1027) {
            handler.sendMessage(handler.obtainMessage(0));
        } else if (requestCode == 1034) {
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    /**
     * Type 0 disbands, 1 leaves through deleteFormatUser and 2 leaves through
     * deleteInvitationUser; every type other than 0 uses the exit title.
     */
    protected void showDialog(final int type, final MyFormat item) {
        String title;
        if (type == 0) {
            title = "确定解散编队？";
        } else {
            title = "确定要退出吗？";
        }
        // Held in mdialog so both callbacks can dismiss it before acting.
        mdialog = new PromptDialog(this, R.style.mycall, title, "确定", "取消",
                new PromptDialog.MyDialogListener() {
                    @Override
                    public void ok() {
                        mdialog.dismiss();
                        if (type == 0) {
                            deleteFormatInfo(item);
                        } else if (type == 1) {
                            deleteFormatUser(item);
                        } else if (type == 2) {
                            deleteInvitationUser(item);
                        }
                    }

                    @Override
                    public void cancel() {
                        mdialog.dismiss();
                    }
                });
        mdialog.show();
    }

    protected void deleteInvitationUser(MyFormat item) {
        // Passes releaseId before userId, the reverse order of the other two delete calls; its
        // error path also dismisses the loading indicator.
        MyFormatUtils.getInstance().deleteInvitationUser(this, item.releaseId, userId, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendMessage(handler.obtainMessage(68));
                dismLoading();
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    // The list is reloaded whether or not the server reports success; only a JSON
                    // parse failure skips the reload.
                    if ("0".equals(resCode)) {
                        showShortToast("退出编队成功！");
                    } else {
                        showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
                    }
                    handler.sendMessage(handler.obtainMessage(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismLoading();
            }
        });
    }

    protected void deleteFormatInfo(MyFormat item) {
        // Takes userId before releaseId; a network error only shows the service toast and does not
        // reload.
        MyFormatUtils.getInstance().deleteFormatInfo(MyFormationsActivity.this, userId, item.releaseId, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendMessage(handler.obtainMessage(68));
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String resCode = jsonObject.optString("resCode");
                    if ("0".equals(resCode)) {
                        showShortToast("解散编队成功！");
                    } else {
                        showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObject.optString("errCode")));
                    }
                    // Reloads from page 1 so a disbanded formation drops out of the list.
                    handler.sendMessage(handler.obtainMessage(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void deleteFormatUser(MyFormat item) {
        // Same reply handling as deleteFormatInfo; only the request sent differs.
        MyFormatUtils.getInstance().deleteFormatUser(MyFormationsActivity.this, userId, item.releaseId, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendMessage(handler.obtainMessage(68));
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String resCode = jsonObject.optString("resCode");
                    if ("0".equals(resCode)) {
                        showShortToast("退出编队成功！");
                    } else {
                        showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObject.optString("errCode")));
                    }
                    handler.sendMessage(handler.obtainMessage(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests page `pages` with the fixed argument "0". Callers set pages and isloading
     * beforehand, and the handler clears isloading once the reply is applied.
     */
    private void getMyFormatList() {
        showLoading(false);
        MyFormatUtils.getInstance().getMyFormatList(MyFormationsActivity.this, userId, pages, "0", new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows the empty state only when nothing has loaded yet;
                // otherwise the loaded rows stay and it is treated as no more data.
                if (listData.isEmpty()) {
                    handler.sendMessage(handler.obtainMessage(34));
                } else {
                    handler.sendMessage(handler.obtainMessage(51));
                }
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String resCode = jsonObject.optString("resCode");
                    if ("0".equals(resCode)) {
                        // Page 1 replaces the list, and later pages append to it.
                        if (pages == 1) {
                            listData.clear();
                        }
                        GetMyFormatList getMyInviteList = GsonUtils.parseJSON(json, GetMyFormatList.class);
                        MyFormatList resData = getMyInviteList.resData;
                        // count is the server's total. Zero shows the empty state, while a
                        // positive count with an empty page means no further pages remain.
                        int count = Integer.parseInt(resData.count);
                        if (count > 0) {
                            List<MyFormat> list = resData.list;
                            if (list.size() > 0) {
                                listData.addAll(list);
                                handler.sendMessage(handler.obtainMessage(17));// 有数据
                            } else {
                                handler.sendMessage(handler.obtainMessage(51));// 无更多数据
                            }
                        } else {
                            handler.sendMessage(handler.obtainMessage(34));
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(34));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON is treated as no data, which clears the adapter and shows
                    // the empty image.
                    handler.sendMessage(handler.obtainMessage(34));
                }
            }
        });
    }

}
