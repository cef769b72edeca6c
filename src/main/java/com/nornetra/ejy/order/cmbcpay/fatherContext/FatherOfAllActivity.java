/*
 * Base activity that wires up a shared title bar. Its setContentView override calls the subclass
 * hooks in a fixed order: findView, then initDatas, then it attaches the back and home views to
 * this listener, then initAction. Every click is passed on to click().
 */
package com.nornetra.ejy.order.cmbcpay.fatherContext;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;

public abstract class FatherOfAllActivity extends BaseActivity implements
		OnClickListener {

	protected String titleStr;
	private TextView title;
	private ImageView fanhui;
	private TextView zhuye;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findView();
		initDatas();
		
		fanhui = (ImageView) findViewById(R.id.fanhui);
		zhuye = (TextView) findViewById(R.id.zhuye);
		fanhui.setOnClickListener(this);
		zhuye.setOnClickListener(this);
		initAction();
		
		title = (TextView) findViewById(R.id.title);
		// titleStr is read only at this point, so subclasses have to assign it inside findView or
		// initDatas.
		title.setText(titleStr);
		
		
	}

	@Override
	public void onClick(View v) {
		click(v);
	}

	protected abstract void findView();

	protected abstract void initDatas();

	protected abstract void initAction();

	protected abstract void click(View v);

}
