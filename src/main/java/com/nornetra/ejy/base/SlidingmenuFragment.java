/*
 * Builds the side menu that shows the signed-in user's name, member level and avatar, and sends
 * each menu tap to its screen. Sign-in state is read from SharedPreferencesUtil and cached in
 * userId; init reads it first, and the receiver re-reads it whenever the
 * "EJY_VIP_USER_SIGN_BROADCAST" broadcast arrives. Every redraw goes through handler: message 17
 * fills the signed-in view from preferences and message 34 resets it to the signed-out look. Taps
 * on entries that need an account open LoginActivity while userId is empty. Results from the
 * personal-centre and settings screens come back through onActivityResult and can trigger a
 * redraw.
 */
package com.nornetra.ejy.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.order.MyOrderActivity;
import com.nornetra.ejy.order.MyTicketActivity;
import com.nornetra.ejy.trace.MyGiftActivity;
import com.nornetra.ejy.usercenter.CollectionActivity;
import com.nornetra.ejy.usercenter.InvitedFriendsActivity;
import com.nornetra.ejy.usercenter.MKOfflineMapActivity;
import com.nornetra.ejy.usercenter.MyFormationsActivity;
import com.nornetra.ejy.usercenter.PersonalCenterActivity;
import com.nornetra.ejy.usercenter.SettingActivity;
import com.nornetra.ejy.usercenter.YuYueActivity;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.RoundImageView;

public class SlidingmenuFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * An empty string means signed out, and every sign-in check in onClick and onResume compares
	 * against "". Only init and the broadcast receiver assign it.
	 */
	private String userId = "";
	
	/**
	 * These view fields stay null until init looks them up, which is why onResume checks mImgHead
	 * before using it.
	 */
	private RoundImageView mImgHead;
	private TextView mTvName,tvMember;
	private ImageView imgMember;
	private LinearLayout layoutMember;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The layout is inflated only once and then reused when the view is created again. The
		// same check keeps init and receiver registration to a single run, which pairs with the
		// one unregister in onDestroy.
		if (mLayout==null) {
			mLayout = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
			init();
			// The action string must match the one the sender uses exactly, or the menu never
			// refreshes after a sign-in change.
			IntentFilter filter = new IntentFilter("EJY_VIP_USER_SIGN_BROADCAST"); 
			mActivity.registerReceiver(mySignReceiver, filter); 
		}
		return mLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The avatar is loaded only when there is a user id, a non-empty image path and a view.
		// Otherwise the placeholder set by message 34 stays in place.
		String userImg = SharedPreferencesUtil.getUserImg(mActivity);
		if (!"".equals(userId) && !"".equals(userImg) && mImgHead!=null) {
			ImageLoaderUtils.getInstance().loadHeadImage(mImgHead, userImg);
		}
	}
	
	@Override
	public void onDestroy() {
		mActivity.unregisterReceiver(mySignReceiver);
		super.onDestroy();
	}
	
	@Override
	public void init() {
		layoutMember = (LinearLayout)mLayout.findViewById(R.id.layoutMember);
		mImgHead = (RoundImageView)mLayout.findViewById(R.id.userImg);
		mTvName = (TextView)mLayout.findViewById(R.id.tv_name);
		tvMember = (TextView)mLayout.findViewById(R.id.tvMember);
		imgMember = (ImageView)mLayout.findViewById(R.id.imgMember);

		// The initial view is picked with the same rule as the broadcast receiver: message 17 if
		// an id is stored, 34 if not. Both are queued on the handler rather than applied inline.
		userId = SharedPreferencesUtil.getUserId(mActivity);
		if (!"".equals(userId)) {
			handler.sendMessage(handler.obtainMessage(17));
		}else{
			handler.sendMessage(handler.obtainMessage(34));
		}
		
		mImgHead.setOnClickListener(this);
		
		mLayout.findViewById(R.id.btn_qr_code).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_ticket).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_personal_center).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_order_mine).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_goods_mine).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_history_line).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_collection_mine).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_offline_map).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_user_appointment).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_invited_friends).setOnClickListener(this);
		mLayout.findViewById(R.id.layout_setting).setOnClickListener(this);
		mLayout.findViewById(R.id.tvBalance).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Nearly every case follows one pattern: with a user id the target screen opens, and
		// without one LoginActivity opens with request 5555.
		Intent intent;
		switch (v.getId()) {
			// The avatar and the personal-centre row both use request 1026, so onActivityResult
			// can redraw the menu when that screen returns result 1018.
			case R.id.userImg:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, PersonalCenterActivity.class);
					intent.putExtra("userId", userId);
					startActivityForResult(intent,1026);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			// The QR button opens the same invited-friends screen as the layout_invited_friends
			// row.
			case R.id.btn_qr_code:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, InvitedFriendsActivity.class);
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 5555);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			case R.id.layout_personal_center:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, PersonalCenterActivity.class);
					intent.putExtra("userId", userId);
					startActivityForResult(intent,1026);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			case R.id.layout_ticket:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, MyTicketActivity.class);
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 5555);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			case R.id.layout_order_mine:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, MyOrderActivity.class);
					intent.putExtra("position", 0);
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 5555);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			case R.id.layout_goods_mine:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, MyGiftActivity.class);
					startActivityForResult(intent, 5555);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			case R.id.layout_collection_mine:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, CollectionActivity.class);
					startActivityForResult(intent, 5555);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			case R.id.layout_invited_friends:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, InvitedFriendsActivity.class);
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 5555);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			case R.id.layout_history_line:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, MyFormationsActivity.class);
					startActivityForResult(intent, 5555);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			// Offline maps is the only entry opened without a sign-in check.
			case R.id.layout_offline_map:
				intent = new Intent(mActivity, MKOfflineMapActivity.class);
				startActivityForResult(intent, 5555);
				break;
			case R.id.layout_user_appointment:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, YuYueActivity.class);
					startActivityForResult(intent, 5555);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			// Settings uses request 1028. onActivityResult treats result 1017 from it by opening
			// login, and result 1018 by redrawing the menu.
			case R.id.layout_setting:
				if (!"".equals(userId)) {
					intent = new Intent(mActivity, SettingActivity.class);
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 1028);
				}else{
					intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requests 1026 and 1028 are handled, so results for 5555 are ignored. Redraws
		// re-read the name and level from preferences but leave the userId field as it is.
		if (requestCode==1026) {
			if (resultCode==1018) {
				handler.sendMessage(handler.obtainMessage(17));
			}
		}else if (requestCode==1028) {
			if (resultCode==1017) {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivityForResult(intent, 5555);
			}else if (resultCode==1018) {
				handler.sendMessage(handler.obtainMessage(17));
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 17:
					// The nickname is preferred and the user name is the fallback. For example,
					// nickname "" with user name "u1" shows "u1".
					String nike_name = SharedPreferencesUtil.getNickName(mActivity);
					if ("".equals(nike_name)) {
					    nike_name = SharedPreferencesUtil.getUserName(mActivity);
					}
					mTvName.setText(nike_name);
					
					
					// The level string is matched exactly: "A" gives medal 1, "AAA" medal 3,
					// "AAAA" medal 4 and "AAAAA" medal 5. Any other value, such as "AA" or "",
					// falls to the ordinaryMember text and the plain medal.
					String levelDesc = SharedPreferencesUtil.getlevelDesc(mActivity);
					if ("A".equals(levelDesc)) {
						tvMember.setText("普通会员");
						imgMember.setImageResource(R.drawable.icon_medal_1);
					}else if ("AAA".equals(levelDesc)) {
						tvMember.setText("三星会员");
						imgMember.setImageResource(R.drawable.icon_medal_3);
					}else if ("AAAA".equals(levelDesc)) {
						tvMember.setText("四星会员");
						imgMember.setImageResource(R.drawable.icon_medal_4);
					}else if ("AAAAA".equals(levelDesc)) {
						tvMember.setText("五星会员");
						imgMember.setImageResource(R.drawable.icon_medal_5);
					}else{
						tvMember.setText(R.string.ordinaryMember);
						imgMember.setImageResource(R.drawable.icon_medal);
					}
					// The member row is shown only in the signed-in state; message 34 hides it
					// again.
					layoutMember.setVisibility(View.VISIBLE);
					break;
					
				case 34:
					layoutMember.setVisibility(View.GONE);
					// The avatar is reset here because onResume will not load an image while
					// userId is empty.
					mImgHead.setImageResource(R.drawable.icon_user_head_bg);
					mTvName.setText("点击头像登录");
					tvMember.setText(R.string.ordinaryMember);
					imgMember.setImageResource(R.drawable.icon_medal);
					break;
					
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Re-reads the stored user id on each broadcast, then redraws with 17 or 34. That keeps the
	 * click checks and the header in step with the new sign-in state.
	 */
	private BroadcastReceiver mySignReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			userId = SharedPreferencesUtil.getUserId(mActivity);
			if (!"".equals(userId)) {
				handler.sendMessage(handler.obtainMessage(17));
			}else{
				handler.sendMessage(handler.obtainMessage(34));
			}
		}
	};
}
