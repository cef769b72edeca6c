/*
 * Shows one point of interest as a single detail row with picture, name, ticket sale info, rating,
 * tags and distance, plus four buttons. The buttons open the detail screen, start a phone call,
 * search nearby in the current city, or open route planning. Each one launches from the hosting
 * activity with request code 5555. A call first goes through telPhone, which picks the merchant
 * number or a fixed service number. It then goes through tellphone, which asks for confirmation in
 * a PromptDialog and checks for a SIM card before dialling.
 */
package com.nornetra.ejy.home.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.home.model.POIInfo;
import com.nornetra.ejy.home.scenery.SceneryDetailsActivity;
import com.nornetra.ejy.home.scenery.ScenerySearchActivity;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.NotifiUtils;

public class POIDetailsAdapter extends BaseAdapter {
	private Activity mActivity;
	private POIInfo poiDetails;
	/**
	 * Holds the dialog most recently built by tellphone, so that dialog's own listener can dismiss
	 * it.
	 */
	private Dialog telDialog;
	public POIDetailsAdapter(Activity activity, POIInfo poiInfo) {
		this.mActivity = activity;
		this.poiDetails = poiInfo;
	}
	@Override
	public int getCount() {
		// The list has at most one row, so getItem ignores position and returns the single stored
		// item.
		return poiDetails == null ? 0 : 1;
	}

	@Override
	public POIInfo getItem(int position) {
		return poiDetails;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POIInfo item = getItem(position);
		// A fresh view is inflated on every call and convertView is ignored, so no state from an
		// earlier bind can carry over; for a one-row list this costs little.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_of_scenery_details, null);
		TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		ImageLoaderUtils.getInstance().loadIconImage((ImageView) view.findViewById(R.id.img), item.imgsmall);
		((TextView) view.findViewById(R.id.tvName)).setText(item.formatname);
        // An ispay of 1 shows the ticket label and the stop-selling time. Any other value hides
        // the label but keeps its space (INVISIBLE) and removes the time line entirely (GONE).
        if (item.ispay == 1) {
            tvLabel.setVisibility(View.VISIBLE);
            tvTime.setText(item.poi_stopbuytime+"停止售票");
            tvTime.setVisibility(View.VISIBLE);
        } else {
        	tvLabel.setVisibility(View.INVISIBLE);
        	tvTime.setVisibility(View.GONE);
        }
        ((RatingBar) view.findViewById(R.id.commentStar)).setRating(item.rate);
        ((TextView) view.findViewById(R.id.tvComment)).setText(item.modelid + "条评论");

        // Commas in the attributes become spaces, so "a,b,c" shows as "a b c"; a null or empty
        // value leaves the layout's default text.
        if (!TextUtils.isEmpty(item.poi_attributes)) {
            ((TextView) view.findViewById(R.id.tvLabels)).setText(item.poi_attributes.replace(",", " "));
        }
        ((TextView) view.findViewById(R.id.tvDistance)).setText(HttpUtils.getDistance((long)(item.lbs * 1000)));
        
        view.findViewById(R.id.btnDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent;
                intent = new Intent(mActivity, SceneryDetailsActivity.class);
                // The click handlers read the poiDetails field rather than the local item; within
                // this adapter they are the same object.
                intent.putExtra("sceneryId", poiDetails.formatid);
                mActivity.startActivityForResult(intent, 5555);
			}
        });
        view.findViewById(R.id.btnTel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	telPhone(poiDetails.telno);
			}
        });
        view.findViewById(R.id.btnNearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(mActivity, ScenerySearchActivity.class);
                intent.putExtra("city", BaseApplication.cityName);
                mActivity.startActivityForResult(intent, 5555);
			}
        });
        view.findViewById(R.id.btnNavi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(mActivity, RoutePlanningActivity.class);
                intent.putExtra("poiId", poiDetails.formatid);
                // Latitude is taken from gYaxis and longitude from gXaxis.
                intent.putExtra("latitude", poiDetails.gYaxis);
                intent.putExtra("longitude",poiDetails.gXaxis);
                mActivity.startActivityForResult(intent, 5555);
			}
        });
        return view;
	}

	private void telPhone(String telno) {
		// A null or empty number falls back to the fixed customer-service number with flag "3".
		if (!TextUtils.isEmpty(telno)) {
			tellphone(telno, "1");
		} else {
			tellphone("40000-00000", "3");
		}

	}
    private void tellphone(final String phone,String flag) {
    	
    	String prompt = "";
    	// Flag "1" marks a merchant number. Every other flag, including the "3" used for the
    	// fallback, gets the customer-service wording.
    	if("1".equals(flag)){
    		prompt = "是否拨打商户电话 " + phone;
    	}else {
    		prompt = "是否拨打客服电话  " + phone;
    	}
        telDialog = new PromptDialog(mActivity, R.style.mycall, prompt, "拨打", "取消",
        		new PromptDialog.MyDialogListener() {
                    @Override
                    public void ok() {
                    	TelephonyManager t = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                        // Only SIM_STATE_ABSENT blocks the call; other SIM states go on to dial.
                        int absent = t.getSimState();
                        if (TelephonyManager.SIM_STATE_ABSENT == absent) {
                            NotifiUtils.showToast(mActivity, "请确认sim卡是否插入或者sim卡暂时不可用！", 1000);
                        } else {
                            Uri uri = Uri.parse("tel:" + phone);
                            // ACTION_CALL places the call directly rather than opening the dialer
                            // with the number filled in, so the prompt dialog is the only
                            // confirmation step.
                            Intent call = new Intent(Intent.ACTION_CALL, uri);
                            mActivity.startActivityForResult(call, 5555);
                        }
                        // The dialog is dismissed in both branches, including after the no-SIM
                        // toast.
                        telDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        telDialog.dismiss();
                    }
                });
        telDialog.show();
    }
}
