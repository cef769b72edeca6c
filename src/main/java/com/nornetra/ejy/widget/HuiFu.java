/*
 * Dialog fragment for writing a reply to a shown message: title, time and body come from the given
 * list, and the callback receives the trimmed reply, or null when the user declines.
 */
package com.nornetra.ejy.widget;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.ejy.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class HuiFu extends DialogFragment {
	private String TAG = HuiFu.class.getSimpleName();
	TextView m_tvTitle, m_tvTime, m_tvBody;
	EditText m_etEditText;
	ArrayList<String> m_ArrayList = null;
	Button m_btnOk,m_btnNO;
	private LinearLayout ll_img;


	private OnHuiFu cusHuiFu;

	public HuiFu() {
	}

	/**
	 * A non-null list needs at least four entries, read as title, time, body and image in that
	 * order. The no-argument constructor leaves list and callback null, so the fields stay blank
	 * and both buttons only dismiss.
	 */
	public HuiFu(ArrayList<String> arrayList, OnHuiFu Huifu ) {

		this.cusHuiFu = Huifu;
		this.m_ArrayList = arrayList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.is_huifu, container, false);

		// Removes the dialog window's title bar; it must run before the dialog's content is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_tvTitle = (TextView) v.findViewById(R.id.mbutton_title);
		m_tvTime = (TextView) v.findViewById(R.id.mbutton_times);
		m_tvBody = (TextView) v.findViewById(R.id.mbutton_body);
		ll_img = (LinearLayout) v.findViewById(R.id.ll_img);

		m_etEditText = (EditText) v.findViewById(R.id.huifu_edit);
		if (null != m_ArrayList) {
			m_tvTitle.setText(m_ArrayList.get(0));
			m_tvTime.setText(m_ArrayList.get(1));
			m_tvBody.setText(m_ArrayList.get(2));
			setImg(m_ArrayList.get(3));
			
		}

		m_btnOk = (Button) v.findViewById(R.id.button_ok);
		m_btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strhuifu = m_etEditText.getText().toString().trim();
				// Blank or whitespace-only input keeps the dialog open and calls nothing.
				if (!strhuifu.equals("")) {
					
					
					if (HuiFu.this.cusHuiFu != null) {
						HuiFu.this.cusHuiFu.back(strhuifu);
					}
					dismiss();
				}
			}
		});

		m_btnNO = (Button) v.findViewById(R.id.button_no);
		m_btnNO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HuiFu.this.cusHuiFu != null) {
					// Null tells the callback that no reply was sent, as distinct from a typed
					// one.
					HuiFu.this.cusHuiFu.back(null);
				}
				dismiss();
			}
		});

		return v;
	}

	public void setImg(String img){
		Log.e(TAG, "---img:"+img);

		
	}
	

	
	public interface OnHuiFu {
		void back(String text);
	}

}
