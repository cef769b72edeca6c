/*
 * Shows the signed-in user's invite code, its QR image and a paged list of friends who joined with
 * it, and lets the user share the code or apply for one. init builds the list with header and
 * footer views, picks a starting state from the stored invite code, and requests page 1 through
 * getLowerList. The request callbacks read the reply, update mDatas, inviteCode and flag, and post
 * message codes to handler, which makes most of the view changes. A touch listener and a scroll
 * listener together decide when the next page is requested, with isloading keeping requests from
 * overlapping. The share buttons open SelectShareWindow, whose item clicks go to itemsOnClick,
 * which builds one share request for the chosen platform.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.MoreAlertDialog;
import com.nornetra.ejy.model.GetLowerList;
import com.nornetra.ejy.model.Lower;
import com.nornetra.ejy.model.LowerList;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.QRCodeUtil;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.SelectShareWindow;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应邀好友
 */
public class InvitedFriendsActivity extends BaseActivity implements OnClickListener {

    private ImageView mShare;
    private TextView mTitle;
    private ListView mListView;
    /**
     * Header holding the QR image and invite-code text; it is added once in init and stays first
     * in the list.
     */
    private View mHeadView;
    private ImageView mQRCode;
    private TextView mInviteCode;
    private Button btnInvite;
    /**
     * Receives the whole accumulated mDatas on each successful page through setList, and is
     * emptied by clearList.
     */
    private InvitedFriendsAdapter mAdapter;
    
    private String userId;
    /**
     * Empty means the user has no code yet; it decides the screen state, the QR file name and
     * which share text is used.
     */
    private String inviteCode;
    /**
     * Accumulates friends across pages; it is cleared only when a page-1 reply succeeds, so later
     * pages append to it.
     */
    private ArrayList<Lower> mDatas;
    /**
     * Compared with "0" to decide whether tapping the code text may send an application; the
     * server reply sets it, and handler case 0x00055 sets it to "1".
     */
    private String flag = "";
    /**
     * Path of the cached QR image for the current inviteCode; it is set in handler case 0x00077
     * and read again when sharing.
     */
    private String filePath;
    /**
     * Starts true; handler results or an error result code set it back to false.
     */
    private boolean isloading = true;
    /**
     * Updated by onScroll and read on touch-down and touch-up to decide whether a drag may load
     * another page.
     */
    private boolean isScrollBottom=false;//是否滑动到最底部
    /**
     * Captured on ACTION_DOWN, so a drag that only reaches the bottom midway through cannot load a
     * page.
     */
    private boolean canLoadMore = false;
    private float yLast;
    /**
     * Vertical movement since touch-down; negative values mean the finger moved up.
     */
    private float yDistance;
    
    /**
     * Header shown while the user has a code but no listed friends; handler case 0x00011 swaps it
     * for mHeadHave on the first filled page.
     */
    private View mHeadNone;
    private View mHeadHave;
    private View mFootView;
    private AlertDialog dialog;
    private View viewMessege;
    /**
     * Next page number to request; it starts at 1 and rises by one only when a page with items is
     * shown.
     */
    private int pages;
    /**
     * Page size sent with every list request.
     */
    private int count = 5;
    private SelectShareWindow mPopwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_friends);
        setActionBarLayout(findViewById(R.id.actionBar));
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops queued UI messages so none reaches views of a destroyed activity; the background
        // QR thread and the network callbacks are not cancelled here.
        handler.removeMessages(0x00011);
        handler.removeMessages(0x00022);
        handler.removeMessages(0x00044);
        handler.removeMessages(0x00055);
        handler.removeMessages(0x00066);
        handler.removeMessages(0x00077);
        handler.removeMessages(0x00088);
        handler.removeMessages(0x00099);
        super.onDestroy();
    }

    @Override
    public void init() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mShare = (ImageView) findViewById(R.id.btn_right);
        mListView = (ListView) findViewById(R.id.listview);

        // Inflated with a null parent because ListView.addHeaderView supplies its own layout
        // params.
        mHeadView = getLayoutInflater().inflate(R.layout.list_head_invited_friends, null);
        mQRCode = (ImageView) mHeadView.findViewById(R.id.img_ejy_qr_code);
        mInviteCode = (TextView) mHeadView.findViewById(R.id.tv_invitation_code);
        
        mHeadNone = getLayoutInflater().inflate(R.layout.list_head_invited_friends_none, null);
        //listview添加头部布局两份，用于切换显示
        mHeadHave = getLayoutInflater().inflate(R.layout.list_head_invited_friends_have, null);
        //listview添加底部布局
        mFootView = getLayoutInflater().inflate(R.layout.list_foot_invited_friends, null);
        btnInvite = (Button) mFootView.findViewById(R.id.btn_invite);

        userId = getIntent().getStringExtra("userId");
        inviteCode = SharedPreferencesUtil.getInviteCode(this);

        mTitle.setText("应邀好友");
        mShare.setImageResource(R.drawable.share_btn);
        mListView.addHeaderView(mHeadView);
        mListView.addFooterView(mFootView);
        mShare.setVisibility(View.VISIBLE);


        // A stored code means the user already has one: show it, add the empty-list header and
        // load or build its QR image. With no code, the footer button becomes a plain share and
        // the code text becomes an apply prompt.
        if (!"".equals(inviteCode)) {
            mListView.addHeaderView(mHeadNone);
            mInviteCode.setText(inviteCode);
            btnInvite.setText("邀请好友");
            handler.sendMessage(handler.obtainMessage(0x00077));
        } else {
            handler.sendMessage(handler.obtainMessage(0x00088));// 显示“分享”
            handler.sendMessage(handler.obtainMessage(0x00044));// 显示“申请”邀请码
            btnInvite.setText("分享");
        }

        mAdapter = new InvitedFriendsAdapter(this);
        mListView.setAdapter(mAdapter);
        mDatas = new ArrayList<>();
        // Reset paging before the first request, so its reply is treated as page 1 and clears
        // mDatas.
        pages = 1;
        isloading = true;
        getLowerList();

        findViewById(R.id.btn_left).setOnClickListener(this);
        mInviteCode.setOnClickListener(this);
        mShare.setOnClickListener(this);
        btnInvite.setOnClickListener(this);
        //滑动到最底部加载更多
        mListView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yDistance = 0;
                        yLast = ev.getY();
                        // Remember whether this touch began with the list already at the bottom.
                        if (isScrollBottom) {
                            canLoadMore = true;
                        } else {
                            canLoadMore = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float yMove = ev.getY();
                        yDistance = yMove - yLast;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A page load needs a touch that started while the list was already at the
                        // bottom, an upward drag of more than 180 px (yDistance is negative when
                        // dragging up), and no request in flight. isloading is cleared by handler
                        // cases 0, 0x00033, 0x00011 and 0x00022, or by an error result code.
                        if (yDistance < -180 && canLoadMore && !isloading && isScrollBottom) {
                            // 在底部向上滑动超过阈值，加载下一页
                            isloading = true;
                            getLowerList();
                        }
                        break;
                }
                // Returning false leaves the event to the ListView, so normal scrolling still
                // works.
                return false;
            }
        });
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes header and footer views. For example, 2 headers, 5
                // friends and 1 footer give 8 items, and with first index 3 and 5 visible, 3 + 5 =
                // 8 marks the bottom.
                if(firstVisibleItem + visibleItemCount == totalItemCount){
                    isScrollBottom = true;
                } else {
                    isScrollBottom = false;
                }
            }
        });
    }
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent on network errors and on unreadable JSON; clearing isloading allows another
            // attempt.
            case 0:
                showShortToast("网络服务异常！");
                isloading = false;
                break;
            // Page reply with a positive count but an empty list: loading stops and pages is left
            // unchanged.
            case 0x00033:
                showShortToast("没有更多好友！");
                isloading = false;
                break;
            case 0x00011:
                // On page 1 the empty-list header gives way to the one shown when friends exist.
                if(pages == 1){//显示列表数据
                    mListView.removeHeaderView(mHeadNone);
                    mListView.addHeaderView(mHeadHave);
                }
                mAdapter.setList(mDatas);
                // Advance only after a successful page, for example from 1 to 2, so the next drag
                // asks for page 2.
                pages++;
                isloading = false;
                break;
            case 0x00044:
                mInviteCode.setText(R.string.apply);
                break;
            case 0x00055:
            	flag = "1";
                mInviteCode.setText(R.string.applying);
                break;
            // The server reports no code or zero friends, so the list is emptied.
            case 0x00022:
                mAdapter.clearList();
                isloading = false;
                break;
            // The code came from the server: show it, add the empty-list header, show the share
            // icon and store the code for later visits.
            case 0x00066:
                mInviteCode.setText(inviteCode);
                mListView.addHeaderView(mHeadNone);
                mShare.setVisibility(View.VISIBLE);
                SharedPreferencesUtil.setInviteCode(InvitedFriendsActivity.this, inviteCode);
                break;
            case 0x00077:
                // The QR file name includes the code, so a changed code gets its own file and a
                // cached one is reused.
                filePath = FileUtil.getFileRoot(InvitedFriendsActivity.this) + File.separator + "qr_" + inviteCode + ".jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) {
                    // 保存二维码
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess = QRCodeUtil.createQRImage("http://invite.example/html/sms.html?code=" + inviteCode, 800, 800, BitmapFactory
                                    .decodeResource(InvitedFriendsActivity.this.getResources(), R.drawable.ic_launcher), filePath);
                            // On failure nothing is shown and no message is sent; sharing then
                            // falls back to the bundled image.
                            if (isSuccess) {
                                InvitedFriendsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mQRCode.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    mQRCode.setImageBitmap(bitmap);
                }
                break;
            case 0x00088:
                btnInvite.setText("分享");
                break;
            case 0x00099:
                btnInvite.setText("邀请好友");
                break;
            }
        }
    };

    /**
     * 获取被邀好友列表
     */
    private void getLowerList() {
        // Starts the loading indicator; every callback path below closes it with dismLoading.
        showLoading(false);
        // Asks for page number pages with count items each; the reply is handled in onResponse
        // below.
        UserUtils.getInstance().getLowerList(this, userId, pages , count, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendMessage(handler.obtainMessage(0));
                dismLoading();
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    if ("0".equals(resCode)) {
                    	// A page-1 reply replaces the list rather than appending, so a reload does
                    	// not repeat friends.
                    	if(pages==1){
                    		mDatas.clear();
                    	}
                        GetLowerList getLowerList = GsonUtils.parseJSON(json, GetLowerList.class);
                        LowerList resData = getLowerList.resData;
                        flag = resData.flag;
                        // An empty code from the server means the user has none yet: show the
                        // share button, then either the apply prompt (flag "0") or the applying
                        // state, and empty the list.
                        if ("".equals(resData.code)) {// 判断邀请码是否为空
                            handler.sendMessage(handler.obtainMessage(0x00088));// 显示分享
                            if ("0".equals(flag)) {
                                handler.sendMessage(handler.obtainMessage(0x00044));// 显示申请
                            } else {
                                handler.sendMessage(handler.obtainMessage(0x00055));// 显示申请中
                            }
                            handler.sendMessage(handler.obtainMessage(0x00022));// 清空列表
                        } else {
                            handler.sendMessage(handler.obtainMessage(0x00099));// 显示邀请好友
                            // Adopt the server's code only when none was stored, then save it and
                            // build its QR image.
                            if ("".equals(inviteCode)) {
                                inviteCode = resData.code;
                                handler.sendMessage(handler.obtainMessage(0x00066));// 显示邀请码
                                handler.sendMessage(handler.obtainMessage(0x00077));// 二维码
                            }
                            // This local shadows the page-size field; it holds the server's count,
                            // and only a positive value leads to appending resData.list.
                            int count = Integer.parseInt(resData.count);
                            if (count > 0) {// 有则添加
                                ArrayList<Lower> list = resData.list;
                                if (list.size() > 0) {
                                    mDatas.addAll(list);
                                    handler.sendMessage(handler.obtainMessage(0x00011));// 显示listview
                                } else {
                                    handler.sendMessage(handler.obtainMessage(0x00033));
                                }
                            } else {
                                handler.sendMessage(handler.obtainMessage(0x00022));
                            }
                        }
                    } else {
                        // Error replies show the message that UserUtils maps from errCode and
                        // clear isloading directly, without posting to handler.
                        String errCode = jsonObj.optString("errCode");
                        String rrrCodeMsg = UserUtils.getRrrCodeMsg(errCode);
                        showShortToast(rrrCodeMsg);
                        isloading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is reported like a network failure.
                    handler.sendMessage(handler.obtainMessage(0));
                }
                dismLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        // The top-right share icon and the footer button open the same share window with the same
        // item listener.
        case R.id.btn_right:
            mPopwindow = new SelectShareWindow(this, itemsOnClick);
            mPopwindow.showAtLocation(v,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        // The dialog's OK button reaches here because showDialog registers this activity as its
        // click listener.
        case R.id.btn_ok:
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            break;
        case R.id.btn_invite:
            mPopwindow = new SelectShareWindow(this, itemsOnClick);
            mPopwindow.showAtLocation(v,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.tv_invitation_code:
            // Applies only when there is no code and flag is "0"; after a successful application
            // flag becomes "1", so further taps send nothing.
            if ("".equals(inviteCode) && "0".equals(flag)) {
                // 申请邀请码
                addInvitation();
            }
            break;
        }
    }

    /**
     * 申请邀请码
     */
    private void addInvitation() {
        // Sends the code application for userId; a success switches the code text to the applying
        // state and shows the confirmation dialog.
        showLoading(false);
        UserUtils.getInstance().addInvitation(this, userId, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendMessage(handler.obtainMessage(0));
                dismLoading();
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    if ("0".equals(resCode)) {
                        handler.sendMessage(handler.obtainMessage(0x00055));
                        showDialog();
                    } else {
                        String errCode = jsonObj.optString("errCode");
                        String rrrCodeMsg = UserUtils.getRrrCodeMsg(errCode);
                        showShortToast(rrrCodeMsg);
                    }
                } catch (JSONException e) {
                    // A JSON failure here is only logged: no message is posted, but the loading
                    // indicator is still closed below.
                    e.printStackTrace();
                }
                dismLoading();
            }
        });
    }

    private void showDialog() {
        // Dialog and its content view are built once and reused on later calls.
        if (dialog == null) {
            dialog = new MoreAlertDialog(this, R.style.dialog);
            viewMessege = getLayoutInflater().inflate(R.layout.dialog_apply_invitecode, null);
            viewMessege.findViewById(R.id.btn_ok).setOnClickListener(this);
        }
        Window localWindow = dialog.getWindow();
        localWindow.getAttributes();
        dialog.setCanceledOnTouchOutside(true);
        // The content view is set after show(), once the dialog has been created, and the window
        // is then filled and placed at the bottom.
        dialog.show();
        localWindow.setContentView(viewMessege);
        localWindow.setGravity(Gravity.BOTTOM);
        localWindow.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    }
    
    // 分享回调
    private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Each share outcome reported by the share library is shown to the user as a short
			// toast.
			showShortToast("分享成功啦!");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showShortToast("分享失败啦!");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showShortToast("分享取消了!");
		}
	};
    
    // 为弹出窗口实现监听类
    private OnClickListener itemsOnClick = new OnClickListener() {
        @SuppressWarnings("deprecation")
        public void onClick(View v) {
            // Closes the popup and puts the window alpha back to fully opaque before the share
            // starts.
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(InvitedFriendsActivity.this, 1f);
            // Hands the activity's inherited loading dialog to the share library's Config.
            Config.dialog = loading;
            switch (v.getId()) {
            case R.id.weixinhaoyou:
            	// With no code, share fixed promotional text with the bundled image and return;
            	// the code-specific text needs a code.
            	if("".equals(inviteCode)){
            		UMImage image = new UMImage(InvitedFriendsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
                	new ShareAction(InvitedFriendsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withTitle("车行无忧，畅享生活，尽在e驾游").withText("车行无忧，畅享生活，尽在e驾游").withMedia(image).withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy").setCallback(umShareListener).share();
            		return;
            	}
            	// Prefer the generated QR file; if it is missing or unreadable, for example while
            	// the background thread is still writing it, use the bundled image.
            	Bitmap bitmapWX = BitmapFactory.decodeFile(filePath);
            	UMImage umImage2;
            	if(bitmapWX!=null){
            		umImage2 = new UMImage(InvitedFriendsActivity.this, bitmapWX);
            	}else{
            		umImage2 = new UMImage(InvitedFriendsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
            	}
            	new ShareAction(InvitedFriendsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withTitle("车行无忧，畅享生活，尽在e驾游。邀请码："+inviteCode).withText("我的邀请码是"+inviteCode+"，快来加入吧！").withMedia(umImage2).withTargetUrl("http://invite.example/html/sms.html?code="+inviteCode).setCallback(umShareListener).share();
                break;
            // Same steps as the case above, for the WEIXIN_CIRCLE platform.
            case R.id.pengyouquan:
            	if("".equals(inviteCode)){
            		UMImage image = new UMImage(InvitedFriendsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
                	new ShareAction(InvitedFriendsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle("车行无忧，畅享生活，尽在e驾游").withText("车行无忧，畅享生活，尽在e驾游").withMedia(image).withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy").setCallback(umShareListener).share();
            		return;
            	}
            	Bitmap bitmapWXCircle = BitmapFactory.decodeFile(filePath);
            	UMImage umImageWXCircle;
            	if(bitmapWXCircle!=null){
            		umImageWXCircle = new UMImage(InvitedFriendsActivity.this, bitmapWXCircle);
            	}else{
            		umImageWXCircle = new UMImage(InvitedFriendsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
            	}
            	new ShareAction(InvitedFriendsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle("车行无忧，畅享生活，尽在e驾游。邀请码："+inviteCode).withText("我的邀请码是"+inviteCode+"，快来加入吧！").withMedia(umImageWXCircle).withTargetUrl("http://invite.example/html/sms.html?code="+inviteCode).setCallback(umShareListener).share();
                break;
            // Same steps as the case above, for the QQ platform.
            case R.id.qqhaoyou:
            	if("".equals(inviteCode)){
            		UMImage image = new UMImage(InvitedFriendsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
                	new ShareAction(InvitedFriendsActivity.this).setPlatform(SHARE_MEDIA.QQ).withTitle("车行无忧，畅享生活，尽在e驾游").withText("车行无忧，畅享生活，尽在e驾游").withMedia(image).withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy").setCallback(umShareListener).share();
            		return;
            	}
            	Bitmap bitmapQQ = BitmapFactory.decodeFile(filePath);
            	UMImage umImage3;
            	if(bitmapQQ!=null){
            		umImage3 = new UMImage(InvitedFriendsActivity.this, bitmapQQ);
            	}else{
            		umImage3 = new UMImage(InvitedFriendsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
            	}
                new ShareAction(InvitedFriendsActivity.this).setPlatform(SHARE_MEDIA.QQ).withTitle("车行无忧，畅享生活，尽在e驾游。邀请码："+inviteCode).withText("我的邀请码是"+inviteCode+"，快来加入吧！").withMedia(umImage3).withTargetUrl("http://invite.example/html/sms.html?code="+inviteCode).setCallback(umShareListener).share();
                break;
            // Same steps as the case above, for the QZONE platform.
            case R.id.qqkongjian:
            	if("".equals(inviteCode)){
            		UMImage image = new UMImage(InvitedFriendsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
                	new ShareAction(InvitedFriendsActivity.this).setPlatform(SHARE_MEDIA.QZONE).withTitle("车行无忧，畅享生活，尽在e驾游").withText("车行无忧，畅享生活，尽在e驾游").withMedia(image).withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy").setCallback(umShareListener).share();
            		return;
            	}
            	Bitmap bitmapKongjian = BitmapFactory.decodeFile(filePath);
            	UMImage umImage4;
            	if(bitmapKongjian!=null){
            		umImage4 = new UMImage(InvitedFriendsActivity.this, bitmapKongjian);
            	}else{
            		umImage4 = new UMImage(InvitedFriendsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
            	}
                new ShareAction(InvitedFriendsActivity.this).setPlatform(SHARE_MEDIA.QZONE).withTitle("车行无忧，畅享生活，尽在e驾游。邀请码："+inviteCode).withText("我的邀请码是"+inviteCode+"，快来加入吧！").withMedia(umImage4).withTargetUrl("http://invite.example/html/sms.html?code="+inviteCode).setCallback(umShareListener).share();
                break;
            default:
                break;
            }
        }
    };
}
