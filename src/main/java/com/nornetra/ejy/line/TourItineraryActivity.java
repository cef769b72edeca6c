/*
 * Shows the detail page of one tour line. onCreate reads the line id from the intent and fetches
 * the line through ClubFormatInfoUtils. The response fills the price, date, leader and place
 * views, then two web pages load one after the other, and the message board loads five entries per
 * page. One chosen release drives releaseId, leaderId, rlId, leftNum, userFlag and the sign-up
 * countdown; the startDate extra and the date picker result both change that choice. The bottom
 * button opens payment, joins for free through addFormat, or enters tracking through enterTrack,
 * depending on creatorType and userFlag. Scrolling keeps two copies of a four-tab bar in step, and
 * a broadcast receiver refreshes the cached user id after sign-in.
 */
package com.nornetra.ejy.line;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.home.line.LocationActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.model.ClubRelease;
import com.nornetra.ejy.model.ClubReleaseArray;
import com.nornetra.ejy.model.TourDetail;
import com.nornetra.ejy.model.leftMessage;
import com.nornetra.ejy.model.leftMessageBean;
import com.nornetra.ejy.order.PayInfoActivity;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.ObservableScrollView;
import com.nornetra.ejy.widget.RoundImageView;
import com.nornetra.ejy.widget.SelectShareWindow;
import com.google.gson.Gson;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 线路详情
 */
public class TourItineraryActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {
    private ImageView btn_left, btn_right, imgSmall, imgMap, imgMore, img_msg, img_like, img_unlike;
    private TextView tv_title, adultPrice, childPrice, priceTag, formatName, clubName, leaderName, startPlace, endPlace, num, date,
            remarks, txtbtn, noprice, tel, day, hour, min, secd, tips, deadDate;
    private LinearLayout linear_msg, linear_more;
    private WebView tipsurl, planurl;
    private View line_left, line_strategy, line_introduce, line_tip;
    private View line_left2, line_strategy2, line_introduce2, line_tip2;
    private View linetip1, linetip2, lineplan1, lineplan2;
    /**
     * formatId comes from the "formatid" extra and keys every server call; startDate, when given,
     * picks the matching release; imgSrc holds the small image URL reused for payment and sharing.
     */
    private String formatId = null, imgSrc, startDate = null;
    /**
     * Countdown for the sign-up deadline; startTimeCount replaces and cancels it, and onDestroy
     * cancels it.
     */
    private TimeCount timer;
    /**
     * leftNum is the number of free places on the current release (upperLimit minus userCount);
     * type comes from the "type" extra, and only the value 0 shows the join button.
     */
    private int leftNum = 0, type;
    private RelativeLayout takein;
    private LinearLayout linear_price, linear_club, linearDateChoice, linear_deadtime;
    private LinearLayout linear_strategy, linear_introduce, linear_tip, linear_left;
    private LinearLayout linear_strategy2, linear_introduce2, linear_tip2, linear_left2;
    private LinearLayout tab, tab2, leftMsg, linearMore, linear_dead, emptyInfo;
    private ObservableScrollView info;
    private TextView txt_strategy, txt_introduce, txt_tip, txt_left;
    private TextView txt_strategy2, txt_introduce2, txt_tip2, txt_left2;
    private FrameLayout fra_tip;
    private Button btn_more;
    private View commentView;
    private Dialog commentDialog;
    private EditText editText;
    private String clubId, rlId, leaderId, releaseId;
    /**
     * Every message loaded so far across pages; loadMsgBoard renders only the tail added by the
     * latest page.
     */
    private ArrayList<leftMessage> msgList = new ArrayList<leftMessage>();
    /**
     * Next page to request from the message board; it starts at 1, and loadMsgBoard advances it
     * after each non-empty page.
     */
    private int page = 1;
    private ClubReleaseArray relArray;
    /**
     * Index in relArray.reList of the release shown now; it is sent to the date picker and
     * compared with the picker's result.
     */
    private int selected = 0;
    private ImageView img_tel;
    private TourDetail tour;
    // 是否登录状态
    private String userId;
    /**
     * Interested count used by the like and unlike taps; it is parsed from tour.interested_num,
     * changed locally and returned to the caller through setResult.
     */
    private int intNum;

    /**
     * Keeps userId current when a sign-in broadcast arrives, so the login checks in onClick see
     * the new user without recreating the page; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mySignReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EJY_VIP_USER_SIGN_BROADCAST".equals(intent.getAction())) {
                userId = SharedPreferencesUtil.getUserId(TourItineraryActivity.this);
            }

        }

    };
    /**
     * True between onStart and onStop; enterTrack opens the tracking screen only while it is true.
     */
    private boolean isStart = false;

    /**
     * Order matters: the extras and userId must be set before getMyFormat and getMessageBoardList
     * use them, and init must bind the views before any response touches them. getMyFormat's
     * callbacks dismiss the loading shown here, and the finished plan page dismisses it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_itinerary);
        setActionBarLayout(findViewById(R.id.actionBar));
        Intent formatIntent = getIntent();
        // formatid is used by every request; type and startDate are optional and default to 0 and
        // null.
        formatId = formatIntent.getStringExtra("formatid");
        type = formatIntent.getIntExtra("type", 0);
        startDate = formatIntent.getStringExtra("startDate");
        userId = SharedPreferencesUtil.getUserId(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("EJY_VIP_USER_SIGN_BROADCAST");
        registerReceiver(mySignReceiver, filter);
        init();
        showLoading(false);
        getMyFormat();
        getMessageBoardList(page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.isStart = true;
    }

    @Override
    protected void onStop() {
        this.isStart = false;
        super.onStop();
    }

    /**
     * Binds every view, wires the two web views and registers this activity as the click and
     * scroll listener; tab2 starts hidden, and handleStop shows it once the page scrolls past the
     * first section.
     */
    @Override
    protected void init() {
        info = (ObservableScrollView) findViewById(R.id.info);
        emptyInfo = (LinearLayout) findViewById(R.id.empty_info);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        takein = (RelativeLayout) findViewById(R.id.takein);
        img_tel = (ImageView) findViewById(R.id.img_tel);
        imgSmall = (ImageView) findViewById(R.id.imgSmall);
        imgMap = (ImageView) findViewById(R.id.imgMap);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        tel = (TextView) findViewById(R.id.tel);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_right = (ImageView) findViewById(R.id.btn_right);
        btn_right.setImageResource(R.drawable.share_btn);
        adultPrice = (TextView) findViewById(R.id.adultPrice);
        childPrice = (TextView) findViewById(R.id.childPrice);
        priceTag = (TextView) findViewById(R.id.priceTag);
        clubName = (TextView) findViewById(R.id.clubName);
        formatName = (TextView) findViewById(R.id.formatName);
        leaderName = (TextView) findViewById(R.id.leaderName);
        startPlace = (TextView) findViewById(R.id.startPlace);
        endPlace = (TextView) findViewById(R.id.endPlace);
        num = (TextView) findViewById(R.id.num);
        date = (TextView) findViewById(R.id.date);
        remarks = (TextView) findViewById(R.id.remarks);
        tips = (TextView) findViewById(R.id.tips);
        txtbtn = (TextView) findViewById(R.id.txtbtn);
        noprice = (TextView) findViewById(R.id.noprice);
        day = (TextView) findViewById(R.id.day);
        hour = (TextView) findViewById(R.id.hour);
        min = (TextView) findViewById(R.id.min);
        secd = (TextView) findViewById(R.id.secd);
        linear_msg = (LinearLayout) findViewById(R.id.linear_msg);
        linear_more = (LinearLayout) findViewById(R.id.linear_more);

        tipsurl = (WebView) findViewById(R.id.tipsurl);
        planurl = (WebView) findViewById(R.id.planurl);
        linetip1 = findViewById(R.id.linetip1);
        linetip2 = findViewById(R.id.linetip2);
        lineplan1 = findViewById(R.id.lineplan1);
        lineplan2 = findViewById(R.id.lineplan2);
        // JavaScript is enabled in both web views; each onPageFinished reveals its web view and
        // divider lines only after the content has loaded.
        tipsurl.getSettings().setJavaScriptEnabled(true);
        tipsurl.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                tipsurl.setVisibility(View.VISIBLE);
                linetip1.setVisibility(View.VISIBLE);
                linetip2.setVisibility(View.VISIBLE);
                planurl.loadUrl(tour.palnUrl + releaseId);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        planurl.getSettings().setJavaScriptEnabled(true);
        planurl.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismLoading();
                planurl.setVisibility(View.VISIBLE);
                lineplan1.setVisibility(View.VISIBLE);
                lineplan2.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        linearDateChoice = (LinearLayout) findViewById(R.id.linearDateChoice);
        linear_club = (LinearLayout) findViewById(R.id.linear_club);
        linear_price = (LinearLayout) findViewById(R.id.linear_price);
        linearMore = (LinearLayout) findViewById(R.id.linearMore);

        linear_strategy = (LinearLayout) findViewById(R.id.linear_strategy);
        linear_introduce = (LinearLayout) findViewById(R.id.linear_introduce);
        linear_tip = (LinearLayout) findViewById(R.id.linear_tip);
        linear_left = (LinearLayout) findViewById(R.id.linear_left);
        linear_strategy2 = (LinearLayout) findViewById(R.id.linear_strategy2);
        linear_introduce2 = (LinearLayout) findViewById(R.id.linear_introduce2);
        linear_tip2 = (LinearLayout) findViewById(R.id.linear_tip2);
        linear_left2 = (LinearLayout) findViewById(R.id.linear_left2);
        tab = (LinearLayout) findViewById(R.id.tab);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        leftMsg = (LinearLayout) findViewById(R.id.leftMsg);

        txt_strategy = (TextView) findViewById(R.id.txt_strategy);
        txt_introduce = (TextView) findViewById(R.id.txt_introduce);
        txt_tip = (TextView) findViewById(R.id.txt_tip);
        txt_left = (TextView) findViewById(R.id.txt_left);
        txt_strategy2 = (TextView) findViewById(R.id.txt_strategy2);
        txt_introduce2 = (TextView) findViewById(R.id.txt_introduce2);
        txt_tip2 = (TextView) findViewById(R.id.txt_tip2);
        txt_left2 = (TextView) findViewById(R.id.txt_left2);
        line_strategy = findViewById(R.id.line_strategy);
        line_introduce = findViewById(R.id.line_introduce);
        line_tip = findViewById(R.id.line_tip);
        line_left = findViewById(R.id.line_left);
        line_strategy2 = findViewById(R.id.line_strategy2);
        line_introduce2 = findViewById(R.id.line_introduce2);
        line_tip2 = findViewById(R.id.line_tip2);
        line_left2 = findViewById(R.id.line_left2);

        fra_tip = (FrameLayout) findViewById(R.id.fra_tip);
        tv_title.setText("线路详情");
        img_msg = (ImageView) findViewById(R.id.img_msg);
        img_like = (ImageView) findViewById(R.id.img_like);
        img_unlike = (ImageView) findViewById(R.id.img_unlike);
        btn_more = (Button) findViewById(R.id.btn_more);
        deadDate = (TextView) findViewById(R.id.deadDate);
        linear_dead = (LinearLayout) findViewById(R.id.linear_dead);
        linear_deadtime = (LinearLayout) findViewById(R.id.linear_deadtime);
        tab2.setVisibility(View.GONE);
        // Both containers are filled at runtime; clearing them first drops any children the layout
        // put there.
        linearDateChoice.removeAllViews();
        linear_msg.removeAllViews();
        takein.setOnClickListener(this);
        img_tel.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        linear_strategy.setOnClickListener(this);
        linear_introduce.setOnClickListener(this);
        linear_tip.setOnClickListener(this);
        linear_left.setOnClickListener(this);
        linear_strategy2.setOnClickListener(this);
        linear_introduce2.setOnClickListener(this);
        linear_tip2.setOnClickListener(this);
        linear_left2.setOnClickListener(this);
        img_msg.setOnClickListener(this);
        info.setScrollViewListener(this);
        imgMap.setOnClickListener(this);
        img_like.setOnClickListener(this);
        img_unlike.setOnClickListener(this);
        btn_more.setOnClickListener(this);
    }

    /**
     * Picks the tab that matches the scroll position. Sections are checked from the bottom up, so
     * the lowest section already reached wins. Each threshold is the section's top minus the tab
     * height, so a section counts as reached when its top meets the underside of the pinned tab.
     * The message board, plan and notes sections use 30 and 10 pixel margins to switch a little
     * early. Example: with a tab height of 100 and a leftMsg top of 2000, a scrollY of 1870 or
     * more selects tab 4.
     */
    private void handleStop(Object scrollview) {
        // A top of 0 means a web view has not been laid out yet, so the offsets below would mean
        // nothing; the floating tab row stays hidden.
        if (planurl.getTop() == 0 || tipsurl.getTop() == 0) {
            tab2.setVisibility(View.GONE);
            return;
        }
        int scrollerY = info.getScrollY();
        if (scrollerY >= leftMsg.getTop() - tab.getHeight() - 30) {
            tab2.setVisibility(View.VISIBLE);
            // While a tab tap is scrolling the page, isSelectTab stops this code from replacing
            // the tapped tab.
            if (!isSelectTab)
                setTab(4);
        } else if (scrollerY >= fra_tip.getTop() - tab.getHeight() - 10) {
            tab2.setVisibility(View.VISIBLE);
            if (!isSelectTab)
                setTab(3);
        } else if (scrollerY >= planurl.getTop() - tab.getHeight() - 10) {
            tab2.setVisibility(View.VISIBLE);
            if (!isSelectTab)
                setTab(2);
        } else if (scrollerY >= tipsurl.getTop() - tab.getHeight()) {
            tab2.setVisibility(View.VISIBLE);
            if (!isSelectTab)
                setTab(1);
        } else
            tab2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                // Sharing requires a login; this check reads the stored id directly rather than
                // the cached userId field.
                if ("".equals(SharedPreferencesUtil.getUserId(this))) {
                    Intent order = new Intent(this, LoginActivity.class);
                    startActivity(order);
                    overridePendingTransition(R.anim.activity_open, 0);
                    return;
                }
                mPopwindow = new SelectShareWindow(this, itemsOnClick);
                mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.img_tel:
                showTelDialog();
                break;
            case R.id.linearMore:
                // relArray exists only after getMyFormat has succeeded, and getMyFormat attaches
                // the linearMore listener only when more than one release exists. The picker
                // returns under request code 1035.
                if (relArray != null) {
                    Intent dateIntent = new Intent(this, DateChoiceActivity.class);
                    dateIntent.putExtra("relArray", relArray);
                    dateIntent.putExtra("formatName", formatName.getText().toString());
                    dateIntent.putExtra("limit", tour.upperLimit);
                    dateIntent.putExtra("selected", selected);
                    startActivityForResult(dateIntent, 1035);
                }
                break;
            case R.id.linear_strategy:
                // isSelectTab is set before scrolling so that handleStop, run by scrollTo, does
                // not reselect a tab; it is cleared 100 ms later through the scroll view's message
                // queue.
                isSelectTab = true;
                // Scrolling to the section top minus the tab height leaves the section just below
                // the pinned tab.
                int tipsurlY1 = tipsurl.getTop() - tab.getHeight();
                info.scrollTo(0, tipsurlY1);
                setTab(1);
                info.postDelayed(new Runnable() {
                    public void run() {
                        isSelectTab = false;
                    }
                }, 100);

                break;
            case R.id.linear_introduce:
                isSelectTab = true;
                int cimgY2 = planurl.getTop() - tab.getHeight();
                info.scrollTo(0, cimgY2);
                setTab(2);
                info.postDelayed(new Runnable() {
                    public void run() {
                        isSelectTab = false;
                    }
                }, 100);

                break;
            case R.id.linear_tip:
                isSelectTab = true;
                int bimgY3 = fra_tip.getTop() - tab.getHeight();
                info.scrollTo(0, bimgY3);
                setTab(3);
                info.postDelayed(new Runnable() {
                    public void run() {
                        isSelectTab = false;
                    }
                }, 100);
                break;
            case R.id.linear_left:
                isSelectTab = true;
                int leftY3 = leftMsg.getTop() - tab.getHeight();
                info.scrollTo(0, leftY3);
                setTab(4);
                info.postDelayed(new Runnable() {
                    public void run() {
                        isSelectTab = false;
                    }
                }, 100);
                break;
            case R.id.img_msg:
                // When userId equals "", the login screen replaces the message dialog and this
                // page is closed.
                if (!"".equals(userId)) {
                    showCommentDialog();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.btn_more:
                // page already points at the next page, because loadMsgBoard advanced it after the
                // previous load.
                getMessageBoardList(page);
                break;
            case R.id.linear_strategy2:
                isSelectTab = true;
                int tipsurlY5 = tipsurl.getTop() - tab.getHeight();
                info.scrollTo(0, tipsurlY5);
                setTab(1);
                info.postDelayed(new Runnable() {
                    public void run() {
                        isSelectTab = false;
                    }
                }, 100);

                break;
            case R.id.linear_introduce2:
                isSelectTab = true;
                int cimgY6 = planurl.getTop() - tab.getHeight();
                info.scrollTo(0, cimgY6);
                setTab(2);
                info.postDelayed(new Runnable() {
                    public void run() {
                        isSelectTab = false;
                    }
                }, 100);

                break;
            case R.id.linear_tip2:

                isSelectTab = true;
                int bimgY7 = fra_tip.getTop() - tab.getHeight();
                info.scrollTo(0, bimgY7);
                setTab(3);
                info.postDelayed(new Runnable() {
                    public void run() {
                        isSelectTab = false;
                    }
                }, 100);
                break;
            case R.id.linear_left2:

                isSelectTab = true;
                int leftY8 = leftMsg.getTop() - tab.getHeight();
                info.scrollTo(0, leftY8);
                setTab(4);
                info.postDelayed(new Runnable() {
                    public void run() {
                        isSelectTab = false;
                    }
                }, 100);
                break;

            case R.id.imgMap:
                // releaseId is set once a release has been chosen; until then the map does not
                // open.
                if (releaseId != null) {
                    Intent intent = new Intent(this, TourismLineMapActivity.class);
                    intent.putExtra("formatId", formatId);
                    intent.putExtra("releaseId", releaseId);
                    startActivity(intent);
                }
                break;
            case R.id.img_like:
                // Tapping img_like sends flag "1" and swaps the icons at once, without waiting for
                // the server. It lowers the local count only if the count is above zero, and
                // returns the new count with result code 1017. Example: a count of 5 becomes 4.
                if (!"".equals(userId)) {
                    addInterested("1");
                    img_like.setVisibility(View.GONE);
                    img_unlike.setVisibility(View.VISIBLE);
                    if (tour != null) {
                        if (intNum > 0) {
                            intNum--;
                            Intent data = new Intent();
                            data.putExtra("interested_num", intNum);
                            setResult(1017, data);
                            showShortToast("取消成功！");
                        }
                    }

                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.img_unlike:
                // Tapping img_unlike sends flag "0", swaps the icons and raises the count, which
                // is returned with result code 1018; for example, 4 becomes 5 and the toast shows
                // 5.
                if (!"".equals(userId)) {
                    addInterested("0");
                    img_like.setVisibility(View.VISIBLE);
                    img_unlike.setVisibility(View.GONE);
                    if (tour != null) {
                        intNum++;
                        Intent data = new Intent();
                        data.putExtra("interested_num", intNum);
                        setResult(1018, data);
                        showShortToast("感兴趣" + intNum + "人");
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.takein:
                // creatorType "1" is the paid path. A userFlag of "0" or "1" goes straight to
                // tracking, and a countdown showing all "00" stops sign-up. Otherwise, any free
                // place leads to PayInfoActivity under request code 17.
                if (!"".equals(userId)) {
                    if ("1".equals(creatorType)) {
                        if ("0".equals(userFlag) || "1".equals(userFlag))
                        {
                            // 进入追踪
                            enterTrack();
                            return;
                        }
                        // All four fields read "00" only after TimeCount.onFinish runs or
                        // startTimeCount finds the deadline passed. onTick writes numbers without
                        // zero padding, such as "5", so a running countdown never matches.
                        if ("00".equals(day.getText().toString()) && "00".equals(hour.getText().toString())
                                && "00".equals(min.getText().toString()) && "00".equals(secd.getText().toString())) {
                            showShortToast("报名时间已截止");
                            return;
                        }
                        if (leftNum > 0) {
                            Intent intent = new Intent(this, PayInfoActivity.class);
                            intent.putExtra("formatId", formatId);
                            intent.putExtra("formatName", formatName.getText().toString());
                            intent.putExtra("releaseId", releaseId);
                            intent.putExtra("clubId", clubId);
                            intent.putExtra("leaderId", leaderId);
                            intent.putExtra("adultPrice", adultPrice.getText().toString());
                            intent.putExtra("childPrice", childPrice.getText().toString());
                            intent.putExtra("date", date.getText().toString());
                            intent.putExtra("leftNum", leftNum);
                            intent.putExtra("imgSrc", imgSrc);
                            startActivityForResult(intent, 17);
                        } else {
                            showShortToast("编队人数已满");
                        }
                    } else {
                        // For other creator types, a null userFlag means no release data has
                        // loaded, so the tap is ignored; otherwise the tap leads to tracking or to
                        // free joining through addFormat.
                        if (userFlag == null) {
                            return;
                        } else {
                            if ("0".equals(userFlag) || "1".equals(userFlag)) {
                                // 进入追踪
                                enterTrack();
                                return;
                            }
                            if (leftNum > 0) {
                                // addFormat's callbacks close the loading shown here.
                                showLoading(false);
                                // 免费
                                addFormat();
                            } else {
                                showShortToast("编队人数已满！");
                            }
                        }
                    }
                } else {
                    // Here the login screen opens without finishing this page, unlike the message
                    // and like taps.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Renders the messages added by the latest page and advances page. After the increment, (page
     * - 2) * 5 is the index where that page begins, given five per page. The first load moves page
     * from 1 to 2 and starts at index 0; the second moves it from 2 to 3 and starts at index 5.
     */
    private void loadMsgBoard() {

        page++;

        for (int i = (page - 2) * 5; i < msgList.size(); i++) {
            leftMessage msg = msgList.get(i);
            View v = getLayoutInflater().inflate(R.layout.activity_tour_itinerary, null);
            LinearLayout linear_item = (LinearLayout) v.findViewById(R.id.linear_item);
            LinearLayout linear_re = (LinearLayout) v.findViewById(R.id.linear_re);
            TextView txt_nick = (TextView) v.findViewById(R.id.txt_nick);
            TextView txt_msg = (TextView) v.findViewById(R.id.txt_msg);
            TextView txt_re = (TextView) v.findViewById(R.id.txt_re);
            TextView txt_date_msg = (TextView) v.findViewById(R.id.txt_time_msg);
            TextView txt_date_re = (TextView) v.findViewById(R.id.txt_time_re);
            RoundImageView imghead = (RoundImageView) v.findViewById(R.id.img_head);
            // The avatar is loaded only when its URL is not "".
            if (!"".equals(msg.headPortrait)) {
                ImageLoaderUtils.getInstance().loadIconImage(imghead, msg.headPortrait);
            }
            txt_nick.setText(msg.nickName);
            txt_msg.setText(msg.message_board);
            txt_date_msg.setText(msg.message_board_date);
            // A message_board_state of "1" reveals the reply row with its date and text.
            if ("1".equals(msg.message_board_state)) {
                linear_re.setVisibility(View.VISIBLE);
                txt_date_re.setText(msg.message_answer_date);
                txt_re.setText(msg.message_answer);
            }
            // A view can have only one parent, so the item is detached from its inflated tree
            // before it is added to linear_msg; otherwise addView throws.
            ViewGroup parent = (ViewGroup) linear_item.getParent();
            parent.removeAllViews();
            linear_msg.addView(linear_item);
        }
    }

    /**
     * creatorType comes from the tour and userFlag from the chosen release; both set the join
     * button's text and steer onClick's takein case.
     */
    private String creatorType, userFlag;

    // 根据线路Id获取线路信息
    private void getMyFormat() {
        // Fetches the line and fills the page. An empty errCode with a resCode of "0" counts as
        // success, and any other answer shows emptyInfo. Any exception while parsing is printed,
        // and the views not yet filled keep their previous content.
        ClubFormatInfoUtils.getInstance().getFormat(this, formatId, userId, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismLoading();
                showShortToast("网络异常!");
            }

            @Override
            public void onResponse(String response) {
                dismLoading();
                try {
                    JSONObject jsonobj = new JSONObject(response);
                    if (jsonobj != null) {
                        String errCode = jsonobj.optString("errCode");
                        if (TextUtils.isEmpty(errCode)) {
                            String resCode = jsonobj.optString("resCode");
                            if ("0".equals(resCode)) {
                                info.setVisibility(View.VISIBLE);
                                // Only type 0 shows the join button.
                                if (type == 0) {
                                    takein.setVisibility(View.VISIBLE);
                                }
                                btn_right.setVisibility(View.VISIBLE);
                                Gson gson = new Gson();
                                tour = gson.fromJson(jsonobj.optString("resData"), TourDetail.class);
                                if (tour == null)
                                    return;
                                creatorType = tour.creatorType;
                                if ("1".equals(creatorType)) {
                                    linear_club.setVisibility(View.VISIBLE);
                                    linear_price.setVisibility(View.VISIBLE);
                                    txtbtn.setText(R.string.take_in);
                                }
                                imgSrc = tour.imgSmall;
                                ImageLoaderUtils.getInstance().loadImage(imgSmall, imgSrc);
                                // Releases are the line's departures; the first one is the
                                // default.
                                relArray = new ClubReleaseArray(tour.clubReleaseVOs);
                                if (relArray.reList.size() > 0) {
                                    if (relArray.reList.size() > 1) {
                                        imgMore.setVisibility(View.VISIBLE);
                                        linearMore.setOnClickListener(TourItineraryActivity.this);
                                    }
                                    ClubRelease release = relArray.reList.get(0);
                                    // A startDate extra selects the first release with an equal
                                    // start date and records its index; with no match, the first
                                    // release stays.
                                    if (!TextUtils.isEmpty(startDate)) {
                                        int size = relArray.reList.size();
                                        for (int i = 0; i < size; i++) {
                                            ClubRelease candidate = relArray.reList.get(i);
                                            if (startDate.equals(candidate.startDate)) {
                                                release = candidate;
                                                selected = i;
                                                break;
                                            }
                                        }
                                    }
                                    releaseId = release.releaseId;
                                    leaderId = release.leaderId;
                                    rlId = release.rl_id;
                                    // Only lines with creatorType "1" start the sign-up countdown
                                    // here.
                                    if ("1".equals(creatorType)) {

                                        startTimeCount(release);
                                    }
                                    adultPrice.setText(release.adultPrice + "/成人");
                                    // A child price of "" or "0.00" hides the child tag and shows
                                    // the no-child-ticket text.
                                    if ("".equals(release.childPrice) || "0.00".equals(release.childPrice)) {
                                        priceTag.setVisibility(View.GONE);
                                        childPrice.setText("");
                                        noprice.setText("暂无儿童票");
                                    } else {
                                        priceTag.setVisibility(View.VISIBLE);
                                        childPrice.setText(release.childPrice + "/儿童");
                                    }
                                    userFlag = release.userFlag;
                                    // A userFlag of "0" or "1" sets the enter label for either
                                    // creator type; otherwise free lines use take_in2 and paid
                                    // lines use take_in.
                                    if (!"1".equals(creatorType)) {
                                        if ("0".equals(userFlag) || "1".equals(userFlag)) {
                                            txtbtn.setText(R.string.enter_in);
                                        } else {
                                            txtbtn.setText(R.string.take_in2);
                                        }
                                    } else {
                                        if ("0".equals(userFlag) || "1".equals(userFlag)) {
                                            txtbtn.setText(R.string.enter_in);
                                        } else {
                                            txtbtn.setText(R.string.take_in);
                                        }
                                    }
                                    // 是否感兴趣
                                    if ("0".equals(tour.interested)) {
                                        img_unlike.setVisibility(View.VISIBLE);
                                        img_like.setVisibility(View.GONE);
                                    }
                                    if ("1".equals(tour.interested)) {
                                        img_unlike.setVisibility(View.GONE);
                                        img_like.setVisibility(View.VISIBLE);
                                    }
                                    // interested_num must be an integer string; a parse failure
                                    // jumps to the catch below and skips the rest of the filling.
                                    intNum = Integer.parseInt(tour.interested_num);
                                    // An empty userCount counts as zero, so leftNum equals
                                    // upperLimit; for example, an upperLimit of 20 and a userCount
                                    // of 17 leave 3 places.
                                    if (TextUtils.isEmpty(release.userCount))
                                        release.userCount = "0";
                                    leftNum = Integer.parseInt(tour.upperLimit) - Integer.parseInt(release.userCount);
                                    num.setText(getResources().getString(R.string.left_num, leftNum));
                                    leaderName.setText(getResources().getString(R.string.leader_person, release.leaderName));
                                    date.setText(release.startDate + "至" + release.endDate);
                                }
                                clubId = tour.clubId;
                                formatName.setText(tour.formatName);
                                clubName.setText(getResources().getString(R.string.relesase_person, "e驾游"));
                                startPlace.setText(getResources().getString(R.string.start_address, tour.startPlace));
                                endPlace.setText(getResources().getString(R.string.des_address, tour.endPlace));
                                tips.setText(tour.attention);
                                remarks.setText(tour.remarks);
                                // Starts the web load chain: the tips page loads first, and the
                                // plan page loads once it finishes.
                                tipsurl.loadUrl(tour.tipsurl);
                                if (!"".equals(tour.palnUrl)) {
                                    btn_right.setVisibility(View.VISIBLE);
                                }
                            } else {
                                emptyInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyInfo.setVisibility(View.VISIBLE);
                            showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonobj.optString("errCode")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 加入编队
    private void addFormat() {
        // Joins the current release for free. On a resCode of "0" it broadcasts CREATEFORMAT,
        // keeps the new rl_id from resData and goes to tracking; any other code or a network error
        // shows the failure toast. dismLoading runs after parsing, whether or not parsing failed.
        ClubFormatInfoUtils.getInstance().addFormat(this, releaseId, userId, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("加入编队失败！");
                dismLoading();
            }

            @Override
            public void onResponse(String json) {
                try {

                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    if ("0".equals(resCode)) {
                        showShortToast("加入编队成功！");
                        sendBroadCast();
                        // resData is kept as rl_id and passed on to LocationActivity by
                        // enterTrack.
                        rlId = jsonObj.optString("resData");
                        enterTrack();
                    } else {
                        showShortToast("加入编队失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismLoading();
            }

        });
    }

    /**
     * Sends the interest flag for this line. Both callbacks are empty, so the icons and count
     * already changed in onClick stay as they are, whatever the server answers.
     */
    private void addInterested(String flag) {
        ClubFormatInfoUtils.getInstance().addInterested(this, formatId, userId, flag, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(String response) {
            }

        });
    }

    /**
     * Requests one page of five messages. Each non-empty page is added to msgList and rendered.
     * The more row stays visible while fewer messages are held than the server's total count; for
     * example, 10 of 12 keeps it, and 12 of 12 hides it.
     */
    private void getMessageBoardList(int pages) {
        ClubFormatInfoUtils.getInstance().getMessageBoardList(this, formatId, pages + "", 5 + "",
                new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        leftMessageBean bean = gson.fromJson(response, leftMessageBean.class);
                        // The new rows are added to msgList before rendering, because loadMsgBoard
                        // reads them from there.
                        msgList.addAll(bean.resData.list);
                        if (!bean.resData.list.isEmpty())
                            loadMsgBoard();
                        if (msgList.size() < bean.resData.count) {
                            linear_more.setVisibility(View.VISIBLE);
                        } else {
                            linear_more.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /**
     * After a successful post the board reloads from page 1. The list, the page counter and the
     * shown rows are reset first, so the new message appears with the rest and nothing shows
     * twice.
     */
    private void addMessageBoard(String message) {
        ClubFormatInfoUtils.getInstance().addMessageBoard(this, formatId, userId, message, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("留言失败！");
            }

            @Override
            public void onResponse(String response) {
                showShortToast("留言成功！");
                msgList.clear();
                page = 1;
                linear_msg.removeAllViews();
                linear_more.setVisibility(View.GONE);
                getMessageBoardList(page);
            }

        });
    }

    private Dialog telDialog;

    /**
     * Builds a confirm dialog that shows the number from the tel view. Confirming dismisses it and
     * starts ACTION_CALL, which dials directly and on Android needs the call permission.
     */
    public void showTelDialog() {
        telDialog = new PromptDialog(this, R.style.mycall, tel.getText().toString(), "拨打", "取消",
                new PromptDialog.MyDialogListener() {

                    @Override
                    public void ok() {
                        telDialog.dismiss();
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + tel.getText().toString()));
                        startActivity(callIntent);
                    }

                    @Override
                    public void cancel() {
                        telDialog.dismiss();
                    }
                });
        telDialog.show();
    }

    // 进入追踪
    private void enterTrack() {
        // Sends the logout broadcast for a shared meeting, then after two seconds opens
        // LocationActivity with the release, line, creator type, flag and rl_id, and closes this
        // page. If the page was stopped during those two seconds, isStart is false and nothing
        // opens.
        showLoading(false);
        sendBroadcast(new Intent("com.nornetra.ejy.location.MeetingShareLogout"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isStart is checked when the delay ends, not when the task was scheduled.
                if (isStart) {
                    Intent to = new Intent(TourItineraryActivity.this, LocationActivity.class);
                    to.putExtra("releaseId", releaseId);
                    to.putExtra("formatId", formatId);
                    // enterTrack is reached only from the join button paths, which require
                    // creatorType or userFlag, and both are set only after tour is parsed.
                    to.putExtra("creatorType", tour.creatorType);
                    to.putExtra("flag", userFlag);
                    to.putExtra("rl_id", rlId);
                    startActivity(to);
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 18 from the payment screen (request 17) closes this page too.
        if (requestCode == 17 && resultCode == 18) {
            finish();
        }
        // When a different release is picked in the date picker, this repeats getMyFormat's
        // per-release filling: ids, plan page, date, places, prices, button label, leader and
        // countdown. The countdown fields are cleared first, so a value left from the old release
        // cannot pass the all-"00" check in onClick.
        if (requestCode == 1035 && resultCode == RESULT_OK) {
            if (data != null) {
                if (selected != data.getIntExtra("selected", 0)) {
                    day.setText("");
                    hour.setText("");
                    min.setText("");
                    secd.setText("");
                    selected = data.getIntExtra("selected", 0);
                    // selected indexes relArray.reList as returned by the picker.
                    ClubRelease release = relArray.reList.get(selected);
                    releaseId = release.releaseId;
                    planurl.loadUrl(tour.palnUrl + releaseId);
                    leaderId = release.leaderId;
                    rlId = release.rl_id;
                    date.setText(release.startDate + "至" + release.endDate);
                    if (TextUtils.isEmpty(release.userCount))
                        release.userCount = "0";
                    // Same example as the first fill: an upperLimit of 20 and a userCount of 17
                    // give 3 free places.
                    leftNum = Integer.parseInt(tour.upperLimit) - Integer.parseInt(release.userCount);
                    num.setText(getResources().getString(R.string.left_num, leftNum));
                    adultPrice.setText(release.adultPrice + "/成人");
                    if ("".equals(release.childPrice) || "0.00".equals(release.childPrice)) {
                        priceTag.setVisibility(View.GONE);
                        childPrice.setText("");
                        noprice.setText("暂无儿童票");
                    } else {
                        priceTag.setVisibility(View.VISIBLE);
                        childPrice.setText(release.childPrice + "/儿童");
                        // noprice is cleared here because a previous release may have set it.
                        noprice.setText("");
                    }
                    userFlag = release.userFlag;
                    if (!"1".equals(creatorType)) {
                        if ("0".equals(userFlag) || "1".equals(userFlag)) {
                            txtbtn.setText(R.string.enter_in);
                        } else {
                            txtbtn.setText(R.string.take_in2);
                        }
                    } else {
                        if ("0".equals(userFlag) || "1".equals(userFlag)) {
                            txtbtn.setText(R.string.enter_in);
                        } else {
                            txtbtn.setText(R.string.take_in);
                        }
                    }
                    leaderName.setText(getResources().getString(R.string.leader_person, release.leaderName));
                    // Unlike the first fill, the countdown restarts here for any creator type;
                    // startTimeCount cancels the old timer first.
                    startTimeCount(release);
                }
            }
        }
    }

    /**
     * Share popup, created anew on each share tap and dismissed by itemsOnClick.
     */
    private SelectShareWindow mPopwindow;
    // 分享平台选择
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Every platform item shares the same title, slogan, small image and line URL, differing
        // only in the SHARE_MEDIA value. The popup is closed and the window dimming reset before
        // sharing, and Config.dialog receives the activity's loading dialog for the share library
        // to use.
        public void onClick(View v) {
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(TourItineraryActivity.this, 1f);
            Config.dialog = loading;
            // The share image is built from imgSrc, the small image URL set in getMyFormat.
            UMImage image = new UMImage(TourItineraryActivity.this, imgSrc);
            switch (v.getId()) {
                case R.id.weixinhaoyou:
                    new ShareAction(TourItineraryActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withTitle(formatName.getText().toString()).withText("车行无忧，畅想生活，尽在e驾游")
                            .withMedia(image).withTargetUrl(tour.formatUrl)
                            .setCallback(umShareListener).share();
                    break;
                case R.id.pengyouquan:
                    new ShareAction(TourItineraryActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withTitle(formatName.getText().toString()).withText("车行无忧，畅想生活，尽在e驾游")
                            .withMedia(image).withTargetUrl(tour.formatUrl)
                            .setCallback(umShareListener).share();
                    break;
                case R.id.qqhaoyou:

                    new ShareAction(TourItineraryActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .withTitle(formatName.getText().toString()).withText("车行无忧，畅想生活，尽在e驾游")
                            .withMedia(image).withTargetUrl(tour.formatUrl)
                            .setCallback(umShareListener).share();
                    break;
                case R.id.qqkongjian:

                    new ShareAction(TourItineraryActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                            .withTitle(formatName.getText().toString()).withText("车行无忧，畅想生活，尽在e驾游")
                            .withMedia(image).withTargetUrl(tour.formatUrl)
                            .setCallback(umShareListener).share();
                    break;
            }

        }
    };
    /**
     * Reports the share outcome with a toast for success, failure and cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showShortToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showShortToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showShortToast("分享取消");
        }
    };

    /**
     * Announces a newly joined line with the CREATEFORMAT action to any registered receiver.
     */
    private void sendBroadCast() {
        Intent mIntent = new Intent("CREATEFORMAT");
        sendBroadcast(mIntent);
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the registration in onCreate; cancelling the timer stops ticks
        // from writing to the views of a destroyed page.
        unregisterReceiver(mySignReceiver);
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * Countdown for the last day before the sign-up deadline; it writes the remaining time into
     * the four countdown views at each interval.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // onClick treats this all-"00" state as closed sign-up.
            day.setText("00");
            hour.setText("00");
            min.setText("00");
            secd.setText("00");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // day is fixed at "00" because startTimeCount starts this timer only when less than
            // one day remains. Example: 3725000 ms is 3725 s, which gives hour 1, min 2 and secd
            // 5, written without zero padding.
            day.setText("00");
            hour.setText(millisUntilFinished / 1000 / 3600 + "");
            min.setText(millisUntilFinished / 1000 % 3600 / 60 + "");
            secd.setText(millisUntilFinished / 1000 % 60 + "");
        }

    }

    /**
     * True for 100 ms after a tab tap, so the scroll that the tap triggers does not reselect a tab
     * in handleStop.
     */
    private boolean isSelectTab = false;

    /**
     * Every scroll step of the main scroll view re-evaluates the tab bar through handleStop.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == info) {
            handleStop(info);
        }
    }

    /**
     * Highlights one of four tabs in both tab rows at once: 1 for the tips web view, 2 for the
     * plan web view, 3 for the fra_tip frame and 4 for the message board. The chosen tab's text
     * turns blue with its underline visible. The others turn black with underlines invisible,
     * which still take up space. Any other value changes nothing.
     */
    private synchronized void setTab(int select) {

        switch (select) {
            case 1:
                txt_strategy.setTextColor(getResources().getColor(R.color.text_blue));
                txt_introduce.setTextColor(getResources().getColor(R.color.text_black));
                txt_tip.setTextColor(getResources().getColor(R.color.text_black));
                txt_left.setTextColor(getResources().getColor(R.color.text_black));
                txt_strategy2.setTextColor(getResources().getColor(R.color.text_blue));
                txt_introduce2.setTextColor(getResources().getColor(R.color.text_black));
                txt_tip2.setTextColor(getResources().getColor(R.color.text_black));
                txt_left2.setTextColor(getResources().getColor(R.color.text_black));
                line_strategy.setVisibility(View.VISIBLE);
                line_introduce.setVisibility(View.INVISIBLE);
                line_tip.setVisibility(View.INVISIBLE);
                line_left.setVisibility(View.INVISIBLE);
                line_strategy2.setVisibility(View.VISIBLE);
                line_introduce2.setVisibility(View.INVISIBLE);
                line_tip2.setVisibility(View.INVISIBLE);
                line_left2.setVisibility(View.INVISIBLE);
                break;
            case 2:
                txt_strategy.setTextColor(getResources().getColor(R.color.text_black));
                txt_introduce.setTextColor(getResources().getColor(R.color.text_blue));
                txt_tip.setTextColor(getResources().getColor(R.color.text_black));
                txt_left.setTextColor(getResources().getColor(R.color.text_black));
                txt_strategy2.setTextColor(getResources().getColor(R.color.text_black));
                txt_introduce2.setTextColor(getResources().getColor(R.color.text_blue));
                txt_tip2.setTextColor(getResources().getColor(R.color.text_black));
                txt_left2.setTextColor(getResources().getColor(R.color.text_black));
                line_strategy.setVisibility(View.INVISIBLE);
                line_introduce.setVisibility(View.VISIBLE);
                line_tip.setVisibility(View.INVISIBLE);
                line_left.setVisibility(View.INVISIBLE);
                line_strategy2.setVisibility(View.INVISIBLE);
                line_introduce2.setVisibility(View.VISIBLE);
                line_tip2.setVisibility(View.INVISIBLE);
                line_left2.setVisibility(View.INVISIBLE);
                break;
            case 3:
                txt_strategy.setTextColor(getResources().getColor(R.color.text_black));
                txt_introduce.setTextColor(getResources().getColor(R.color.text_black));
                txt_tip.setTextColor(getResources().getColor(R.color.text_blue));
                txt_left.setTextColor(getResources().getColor(R.color.text_black));
                txt_strategy2.setTextColor(getResources().getColor(R.color.text_black));
                txt_introduce2.setTextColor(getResources().getColor(R.color.text_black));
                txt_tip2.setTextColor(getResources().getColor(R.color.text_blue));
                txt_left2.setTextColor(getResources().getColor(R.color.text_black));
                line_strategy.setVisibility(View.INVISIBLE);
                line_introduce.setVisibility(View.INVISIBLE);
                line_tip.setVisibility(View.VISIBLE);
                line_left.setVisibility(View.INVISIBLE);
                line_strategy2.setVisibility(View.INVISIBLE);
                line_introduce2.setVisibility(View.INVISIBLE);
                line_tip2.setVisibility(View.VISIBLE);
                line_left2.setVisibility(View.INVISIBLE);
                break;
            case 4:
                txt_strategy.setTextColor(getResources().getColor(R.color.text_black));
                txt_introduce.setTextColor(getResources().getColor(R.color.text_black));
                txt_tip.setTextColor(getResources().getColor(R.color.text_black));
                txt_left.setTextColor(getResources().getColor(R.color.text_blue));
                txt_strategy2.setTextColor(getResources().getColor(R.color.text_black));
                txt_introduce2.setTextColor(getResources().getColor(R.color.text_black));
                txt_tip2.setTextColor(getResources().getColor(R.color.text_black));
                txt_left2.setTextColor(getResources().getColor(R.color.text_blue));
                line_strategy.setVisibility(View.INVISIBLE);
                line_introduce.setVisibility(View.INVISIBLE);
                line_tip.setVisibility(View.INVISIBLE);
                line_left.setVisibility(View.VISIBLE);
                line_strategy2.setVisibility(View.INVISIBLE);
                line_introduce2.setVisibility(View.INVISIBLE);
                line_tip2.setVisibility(View.INVISIBLE);
                line_left2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 留言对话框
     */
    private void showCommentDialog() {
        // 创建Dialog
        if (commentDialog == null) {
            // The dialog and its listeners are built once and reused on later calls.
            commentDialog = new Dialog(TourItineraryActivity.this, R.style.dialog);
            LayoutInflater inflater = getLayoutInflater();
            commentView = inflater.inflate(R.layout.left_messge_dialog, null);
            editText = (EditText) commentView.findViewById(R.id.et_comment);

            ImageView iv_close = (ImageView) commentView.findViewById(R.id.iv_close);
            Button btn_submit = (Button) commentView.findViewById(R.id.btn_submit);
            // 添加监听器
            iv_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    commentDialog.dismiss();
                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Blank input keeps the dialog open with a prompt; otherwise the dialog closes
                    // and the text is posted.
                    if (!TextUtils.isEmpty(editText.getText())) {
                        if (commentDialog != null) {
                            commentDialog.dismiss();
                            addMessageBoard(editText.getText().toString());
                        }
                    } else {
                        showShortToast("请输入留言内容");
                    }
                }
            });
        }
        // The content view is set again before each show.
        commentDialog.setContentView(commentView);

        commentDialog.show();
        // Clearing the text after show leaves the reused dialog empty each time it opens.
        editText.setText(null);
    }

    /**
     * Chooses between a live countdown and a plain deadline date for a release. The deadline
     * counts as the end of its day: 23:59:59 is appended and the result parsed with the yyyy-MM-dd
     * HH:mm:ss pattern, then compared with the current time. Under one day left starts a new
     * TimeCount for the remainder. More than a day shows the deadline text. Zero or less also
     * shows the deadline text and sets the countdown fields to "00", which blocks paid sign-up in
     * onClick.
     */
    private void startTimeCount(ClubRelease release) {
        // linear_deadtime is shown before parsing, so it stays visible even when the deadline
        // fails to parse and the catch below leaves the other views as they were.
        linear_deadtime.setVisibility(View.VISIBLE);
        try {
            Date d = new Date();
            long current = d.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String deadline = release.deadline;
            // The parsed time is the last second of the deadline day in the device's default time
            // zone.
            Date enddate = sdf.parse(deadline + " 23:59:59");
            long end = enddate.getTime();
            // 比较当前时间 和截止日期 差值
            // 小于一天 开始计时
            long total = end - current;
            // 24 * 60 * 60 * 1000 is 86400000 ms; for example, 14 hours left (50400000 ms) starts
            // the timer, while 30 hours left shows the date.
            if (total < 24 * 60 * 60 * 1000 && total > 0) {
                linear_dead.setVisibility(View.VISIBLE);
                deadDate.setVisibility(View.GONE);

                // Any earlier timer is cancelled so that only one timer writes to the countdown
                // views.
                if (timer != null)
                    timer.cancel();
                timer = new TimeCount(total, 1000);
                timer.start();
            } else {
                if (timer != null)
                    timer.cancel();
                // Only a passed deadline writes "00"; a deadline more than a day away leaves the
                // fields as they are.
                if (total <= 0) {
                    day.setText("00");
                    hour.setText("00");
                    min.setText("00");
                    secd.setText("00");
                }
                linear_dead.setVisibility(View.GONE);
                deadDate.setVisibility(View.VISIBLE);
                deadDate.setText(deadline);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
