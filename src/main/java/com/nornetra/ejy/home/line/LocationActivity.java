/*
 * Hosts the location screen: it reads ids from the launching Intent, shows a LocationShare
 * fragment at once and asks the server for the release's prize list. If the reply reports a count
 * above zero and the activity is still alive, it swaps in a LocationGame fragment, runs a short
 * progress overlay and may then open GuideActivity. Its public fields hold state shared with the
 * hosted fragments, which read them through their activity reference. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, closes the screen when the share-logout
 * action arrives.
 */
package com.nornetra.ejy.home.line;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.home.location.EntityManager;
import com.nornetra.ejy.model.DuringInfo;
import com.nornetra.ejy.model.DuringList;
import com.nornetra.ejy.trace.GuideActivity;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationActivity extends BaseFragmentActivity {
	
	private BaseLocation location;
	/**
	 * Filled from Intent extras in init; a missing extra leaves its field null.
	 */
	public String releaseId;
	public String formatId;
	public String userId;
	public String creatorType;
	public String flag;
	public String rlId;
	/**
	 * Prize list from the last successful reply; its size is passed to the guide screen as the
	 * gift count.
	 */
	public ArrayList<DuringInfo> mList;
	/**
	 * Sent as during_type in the prize request.
	 */
	public int groupType = 0;
	private ProgressBar mProgress;
	private FrameLayout loadingbg;
	/**
	 * Overlay progress from 0 to 100, advanced by the runnable in init.
	 */
	private int progress;
	/**
	 * Set in onDestroy so that a late prize reply does not swap fragments on a finished activity.
	 */
	private boolean destroyed;

	private BroadcastReceiver receiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action is ignored, though the filter registers only this one.
			if("com.nornetra.ejy.location.MeetingShareLogout".equals(action)){
				LocationActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		init();
		IntentFilter filter = new IntentFilter("com.nornetra.ejy.location.MeetingShareLogout");
        registerReceiver(receiver, filter);
	}

	@Override
	protected void init() {

        // EntityManager is bound to this activity before any fragment is attached, because the
        // fragments use it from onResume.
        EntityManager.getInstance().init(this);
		loadingbg = (FrameLayout) findViewById(R.id.rl_bg);
		mProgress = (ProgressBar) loadingbg.findViewById(R.id.progress_loading);
		//获取用户id
        userId = SharedPreferencesUtil.getUserId(this);
		//获取数据
	    Intent intent=getIntent();
		releaseId = intent.getStringExtra("releaseId");
		formatId = intent.getStringExtra("formatId");
		creatorType = intent.getStringExtra("creatorType");
		flag = intent.getStringExtra("flag");	
		rlId = intent.getStringExtra("rl_id");		
		
        // Shown at once, in place of any fragment restored after a recreation. It is replaced only
        // after the prize request returns a count above zero.
        location = new LocationShare();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, location).commit();

		String url = "http://api.example/CarFormat_Server/prizeDuring/getDuringPrizeList";
		Map<String, String> params = new HashMap<>();
		params.put("releaseId", releaseId);
		params.put("during_type", String.valueOf(groupType));
		params.put("userId", userId);
		// The hash is computed over the three params before it is added itself; the full set, hash
		// included, then becomes the query string.
		String hash = HttpUtils.getHash(params,"YOUR_HASH_KEY");
		params.put("hash", hash);
		url = HttpUtils.getURL(params, url);
		MyVolleyUtils.get(this, url, new VolleyListener() {

			@Override
			public void onResponse(String responseString) {
				DuringList duringList = GsonUtils.parseJSON(responseString, DuringList.class);
				// Only resCode "0" is acted on; other codes, and network errors, keep
				// LocationShare in place.
				if("0".equals(duringList.resCode)) {
					int count = duringList.resData.count;
					mList = duringList.resData.list;
					if (count > 0 && !destroyed) {
						location = new LocationGame();
						replaceFragment(location);

						loadingbg.setVisibility(View.VISIBLE);
						progress = 0;
						mProgress.setIndeterminate(false);
						// Adds 2 every 60 ms: 50 ticks reach 100 and the 51st hides the overlay,
						// about 3.06 s in all.
						mProgress.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (progress < 100) {
									progress += 2;
									mProgress.setProgress(progress);
									mProgress.postDelayed(this, 60);
								} else {
									loadingbg.setVisibility(View.GONE);
                                    // The guide opens only when the gift-guide preference is set,
                                    // and it receives the gift count from mList.
                                    if(SharedPreferencesUtil.getGiftGuide(LocationActivity.this)) {
                                        Intent intent = new Intent(LocationActivity.this, GuideActivity.class);
                                        intent.putExtra("flag", "0");
                                        intent.putExtra("gifts", mList.size());
                                        startActivity(intent);
                                    }
								}
							}
						}, 60);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// Set first, so a callback still pending sees it before teardown.
		destroyed = true;
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private void replaceFragment(BaseLocation fragment){
		// Uses commitAllowingStateLoss because the reply can arrive after the activity saved its
		// state, where a plain commit would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
	}
}
