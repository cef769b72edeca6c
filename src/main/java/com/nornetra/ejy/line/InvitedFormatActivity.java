/*
 * Shows the users invited to a route identified by releaseId, lets the user delete one by swiping
 * a row, and shares the invitation token through a bottom share window. init reads releaseId,
 * userId and token from the intent. Each resume posts message 51 to the handler, which calls
 * getInvitationList. That request's callback fills the header counts and posts 17 or 34 to fill or
 * empty the adapter. deleteInvitationUser posts 51 after any server reply, so the list is always
 * re-fetched from the server rather than edited locally, and network failures in either request
 * post message 0 for a toast.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.model.GetInvitationList;
import com.nornetra.ejy.model.Invitation;
import com.nornetra.ejy.model.InvitationList;
import com.nornetra.ejy.model.SwipeMenuItem;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.MyFormatUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.SelectShareWindow;
import com.nornetra.ejy.widget.SwipeMenu;
import com.nornetra.ejy.widget.SwipeMenuCreator;
import com.nornetra.ejy.widget.SwipeMenuListView;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**已邀请好友
 */
public class InvitedFormatActivity extends BaseActivity implements OnClickListener
{
    private TextView          mTitle;
    private ImageView         mShare;
    /**
     * Holds the most recently opened share window so itemsOnClick can dismiss it; onClick replaces
     * it with a new window on every tap.
     */
    private SelectShareWindow mPopwindow;

    private SwipeMenuListView mListView;
    private View              mHeadView, mFootView;
    private InvitedFormatAdapter mAdapter;

    /**
     * Header views for the invitation token, the number already invited, the capacity shown as
     * "/count", and the label shown only when the route is full.
     */
    private TextView mInviteToken, mtvCount, mtvAll, mtvState;

    /**
     * Copy of the last non-empty list from the server; it is written in getInvitationList just
     * before message 17 is posted, and the handler reads it to fill the adapter.
     */
    private ArrayList<Invitation> mDatas;
    /**
     * Confirmation dialog for the latest swipe delete; both ok and cancel dismiss it through this
     * field.
     */
    private Dialog                mdialog;

    /**
     * token is shown as the invitation code in the header and embedded in every share title and
     * text; releaseId and userId are sent with both requests.
     */
    private String token, userId, releaseId;  //线路ID

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_format);
        setActionBarLayout(findViewById(R.id.actionBar));
        init();
    }

    /**
     * init runs in onCreate, so mAdapter is already set on the first resume; the list therefore
     * loads on first display and reloads each time the activity returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (mAdapter != null)
        {
            handler.sendMessage(handler.obtainMessage(51));
        }
    }

    @Override
    protected void init()
    {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mShare = (ImageView) findViewById(R.id.btn_right);
        mListView = (SwipeMenuListView) findViewById(R.id.listview);
        mListView.setSwipeDirection(1);

        // Every row gets one red delete item 60dp wide; the menu click listener below treats a tap
        // on any item as delete without checking index.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(InvitedFormatActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(60));
                // set item title
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle("删除");
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);

        // Inflated with no parent; both are attached to the list below, so they stay visible even
        // when the invitation list is empty.
        mHeadView = getLayoutInflater().inflate(R.layout.list_head_invited_format, null);  //头部布局
        mFootView = getLayoutInflater().inflate(R.layout.list_foot_invited_friends, null);

        //头部
        mInviteToken = (TextView) mHeadView.findViewById(R.id.tv_invitation_code);
        mtvCount = (TextView) mHeadView.findViewById(R.id.tv_count);   //已经邀请好友人数
        mtvAll = (TextView) mHeadView.findViewById(R.id.tv_all);  //可邀请好友人数
        mtvState = (TextView) mHeadView.findViewById(R.id.tv_invite_state);  //邀请好友,满员后显示满员

        // These three extras come from the caller; none is checked for null here.
        Intent intent = getIntent();
        releaseId = intent.getStringExtra("releaseId");
        userId = intent.getStringExtra("userId");
        token = intent.getStringExtra("token");

        mTitle.setText("邀请好友");
        mShare.setImageResource(R.drawable.share_btn);
        mShare.setVisibility(View.VISIBLE);

        mInviteToken.setText(token);
        // Header and footer are added before the adapter is set.
        mListView.addHeaderView(mHeadView);
        mListView.addFooterView(mFootView);
        mAdapter = new InvitedFormatAdapter(this);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.btn_left).setOnClickListener(this);
        mShare.setOnClickListener(this);
        mFootView.findViewById(R.id.btn_invite).setOnClickListener(this);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // The item is captured as final so the dialog callback deletes the row that was
                // swiped, even if mdialog is later replaced by another swipe.
                final Invitation item = mAdapter.getItem(position);
                mdialog = new PromptDialog(InvitedFormatActivity.this, R.style.mycall, "确定删除该好友？", "是", "否", new PromptDialog.MyDialogListener()
                {
                    @Override
                    public void ok()
                    {
                        mdialog.dismiss();
                        // The dialog is closed first, then the delete request starts with its own
                        // loading indicator.
                        deleteInvitationUser(item.user_id);
                    }

                    @Override
                    public void cancel()
                    {
                        mdialog.dismiss();
                    }
                });
                mdialog.show();
                return false;
            }
        });
    }

    /**删除邀请人
     */
    private void deleteInvitationUser(String userId)
    {
        // Sends the delete for one invited user on this route. A reply whose resCode is "0" toasts
        // success, and any other reply toasts the message mapped from errCode. Both cases post 51,
        // so the list and counts are re-fetched instead of the row being removed locally.
        showLoading(false);
        MyFormatUtils.getInstance().deleteInvitationUser(this, releaseId, userId, new VolleyListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Message 0 only shows the network error toast; no reload is posted, so the list
                // stays as it was.
                handler.sendMessage(handler.obtainMessage(0));
                dismLoading();
            }

            @Override
            public void onResponse(String json)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    if ("0".equals(resCode))
                    {
                        showShortToast("删除成员成功！");
                        handler.sendMessage(handler.obtainMessage(51));
                    } else
                    {
                        showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
                        handler.sendMessage(handler.obtainMessage(51));
                    }
                } catch (JSONException e)
                {
                    // A malformed reply is only logged and triggers no reload, but the loading
                    // indicator is still dismissed below.
                    e.printStackTrace();
                }
                dismLoading();
            }
        });
    }

    /**获取邀请列表
     */
    private void getInvitationList()
    {
        // Fetches this route's invitations. On resCode "0" the same JSON is parsed again with Gson
        // into GetInvitationList, whose resData carries count (the capacity, as text) and list
        // (the invited users).
        showLoading(false);
        ClubFormatInfoUtils.getInstance().getInvitationList(this, releaseId, userId, new VolleyListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                handler.sendMessage(handler.obtainMessage(0));
                dismLoading();
            }

            @Override
            public void onResponse(String json)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    if ("0".equals(resCode))
                    {
                        GetInvitationList getInvitationList = GsonUtils.parseJSON(json, GetInvitationList.class);
                        InvitationList resData = getInvitationList.resData;
                        // Example: count "5" shows "/5" here, and three entries then set the count
                        // view to "3", so the header reads 3 /5.
                        mtvAll.setText("/" + resData.count);   //可邀请好友人数
                        ArrayList<Invitation> list = resData.list;
                        if (list.size() > 0)   //邀请列表
                        {
                            // Shallow copy kept in mDatas for the handler; the adapter makes its
                            // own copy again in setList.
                            mDatas = (ArrayList<Invitation>) list.clone();
                            handler.sendMessage(handler.obtainMessage(17));
                            mtvCount.setText(String.valueOf(list.size()));  //已经邀请好友人数
                            // count is parsed as an integer. The full label shows only when the
                            // entry count equals it exactly, for example 5 of 5; otherwise it is
                            // hidden but keeps its layout space.
                            if (mDatas.size() == Integer.parseInt(resData.count))
                            {
                                mtvState.setVisibility(View.VISIBLE);
                            } else
                            {
                                mtvState.setVisibility(View.INVISIBLE);
                            }
                        } else
                        {
                            // mDatas keeps its old contents in this branch; only message 34
                            // empties the adapter.
                            mtvCount.setText("0");
                            mtvState.setVisibility(View.INVISIBLE);
                            handler.sendMessage(handler.obtainMessage(34));
                        }
                    } else
                    {
                        // A server error only shows a toast; the header counts and the list keep
                        // their previous values.
                        showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                dismLoading();
            }
        });
    }

    /**
     * Dispatches this activity's message codes: 51 loads the list, 17 shows mDatas, 34 empties the
     * list, and 0 reports a network failure; any other code is ignored. Created with the
     * no-argument constructor while the activity is built, so it handles messages on that thread's
     * looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 51:   //获取邀请列表
                    getInvitationList();
                    break;
                case 17:   //已邀请好友列表
                    mAdapter.setList(mDatas);
                    break;
                case 34:  //没有已邀请好友列表
                    mAdapter.clearList();
                    break;
                case 0:
                    showShortToast("网络服务异常！");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_left:
                finish();
                break;
            // The share icon and the footer invite button both open the same share window,
            // anchored at the bottom centre of the screen.
            case R.id.btn_right:
                mPopwindow = new SelectShareWindow(InvitedFormatActivity.this, itemsOnClick);
                mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_invite:   //邀请好友
                mPopwindow = new SelectShareWindow(InvitedFormatActivity.this, itemsOnClick);
                mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    private OnClickListener itemsOnClick = new OnClickListener()
    {
        public void onClick(View v)
        {
            // Closes the window and resets the background alpha to 1 before sharing, so the dimmed
            // background does not stay behind.
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(InvitedFormatActivity.this, 1f);

            // Hands the activity's loading dialog to the share library config before any share
            // starts.
            Config.dialog = loading;
            // The image is decoded on every tap, including for ids that match no case; in that
            // case nothing is shared.
            UMImage image = new UMImage(InvitedFormatActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_ejy_qr_code));
            switch (v.getId())
            {
                // The four cases differ only in platform: WeChat friends, WeChat Moments, QQ and
                // Qzone. Each sends the same title, text, image and target link, and reports back
                // through umShareListener.
                case R.id.weixinhaoyou:   //微信好友
                    new ShareAction(InvitedFormatActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withTitle("车行无忧，畅享生活，尽在e驾游。口令：" + token)
                            .withText("我的编队口令是" + token + "，快来加入吧！").withMedia(image).withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy")
                            .setCallback(umShareListener).share();
                    break;
                case R.id.pengyouquan:
                    new ShareAction(InvitedFormatActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle("车行无忧，畅享生活，尽在e驾游。口令：" + token).withText("我的编队口令是" + token + "，快来加入吧！")
                            .withMedia(image).withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy").setCallback(umShareListener)
                            .share();
                    break;
                case R.id.qqhaoyou:
                    new ShareAction(InvitedFormatActivity.this).setPlatform(SHARE_MEDIA.QQ).withTitle("车行无忧，畅享生活，尽在e驾游。口令：" + token).withText("我的编队口令是" + token + "，快来加入吧！")
                            .withMedia(image).withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy").setCallback(umShareListener)
                            .share();
                    break;
                case R.id.qqkongjian:
                    new ShareAction(InvitedFormatActivity.this).setPlatform(SHARE_MEDIA.QZONE).withTitle("车行无忧，畅享生活，尽在e驾游。口令：" + token).withText("我的编队口令是" + token + "，快来加入吧！")
                            .withMedia(image).withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy").setCallback(umShareListener)
                            .share();
                    break;
            }

        }
    };

    /**
     * Turns the share library's three outcomes into toasts: success, failure and cancel.
     */
    private UMShareListener umShareListener = new UMShareListener()
    {
        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            showShortToast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {
            showShortToast("分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            showShortToast("分享取消了");
        }
    };
}
