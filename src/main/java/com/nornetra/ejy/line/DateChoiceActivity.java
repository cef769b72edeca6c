/*
 * Lets the user pick a date from a calendar of release entries passed in the launching Intent,
 * then returns the chosen index. onCreate sets the layout and calls init. init reads the extras,
 * shows price and remaining-seat text for the preselected entry, and wires the calendar and
 * buttons. A calendar tap updates `selected` and refreshes the same text. Confirm returns
 * `selected` with RESULT_OK; back finishes without setting a result.
 */
package com.nornetra.ejy.line;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.ClubRelease;
import com.nornetra.ejy.model.ClubReleaseArray;
import com.nornetra.ejy.widget.CalendarView;

import java.util.Date;

/**
 * 日期选择
 */
public class DateChoiceActivity extends BaseActivity {

	private ImageView btn_left;
	private TextView tv_title;
	
	private CalendarView calendar;
	private ImageView calendarLeft;
	private TextView calendarCenter;
	private ImageView calendarRight;
	
	private TextView name;// 名称
	private TextView aPrice;// 成人票价
	private TextView cPrice;// 儿童票价
	private TextView leftnum;// 余量
	
	private ClubReleaseArray relArray;
	
	private String formatName;
	private String limit;
	private TextView btn_right;
	
	/**
	 * Index into relArray.reList for the current choice. It defaults to 0 when the extra is
	 * absent, and it is the value the confirm button returns.
	 */
	int selected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_choice);

		init();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		
		// relArray and limit are required extras: both are used below with no fallback.
		relArray = getIntent().getParcelableExtra("relArray");
		formatName = getIntent().getStringExtra("formatName");
		limit = getIntent().getStringExtra("limit");
		selected = getIntent().getIntExtra("selected", 0);
		
		leftnum = (TextView) findViewById(R.id.leftnum);
		aPrice = (TextView) findViewById(R.id.aPrice);
		cPrice = (TextView) findViewById(R.id.cPrice);
		name = (TextView) findViewById(R.id.name);
		btn_right= (TextView) findViewById(R.id.btn_right);
		btn_right.setText("确定");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提交...
                Intent intent = new Intent();
                // Only the index is returned, so the caller must map it back onto its own release
                // list.
                intent.putExtra("selected", selected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        
		name.setText(formatName);
		ClubRelease clubRelease = relArray.reList.get(selected);
		aPrice.setText(getString(R.string.price,clubRelease.adultPrice)+ "/成人");
		// Only an empty string or the exact text "0.00" counts as no child ticket. Any other value
		// is formatted as a price.
		if ("".equals(clubRelease.childPrice)||"0.00".equals(clubRelease.childPrice)) {
			cPrice.setText("暂无儿童票");
		} else {
			cPrice.setText(getString(R.string.price,clubRelease.childPrice)+ "/儿童");
		}
		
		// Remaining seats are limit minus userCount. For example, limit "20" and userCount "7"
		// show 13. Both must be integer strings, or parseInt throws NumberFormatException.
		leftnum.setText(getString(R.string.left_num,
				 (Integer.parseInt(limit)-Integer.parseInt(clubRelease.userCount))+""));
		
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("日期选择");
		
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendarLeft = (ImageView) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageView) findViewById(R.id.calendarRight);
		
		calendar.setPriceDate(relArray.reList,selected);// 设置价格
		
		// 默认日历中
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
		
		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String leftYearAndmonth = calendar.clickLeftMonth();
				String[] ya = leftYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String rightYearAndmonth = calendar.clickRightMonth();
				String[] ya = rightYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, int pos) {
				// pos is used directly as an index into reList, so the calendar's positions must
				// follow the list order given to setPriceDate.
				selected = pos;

				ClubRelease clubRelease = relArray.reList.get(pos);
				aPrice.setText(getString(R.string.price,clubRelease.adultPrice)+ "/成人");
				if ("".equals(clubRelease.childPrice)||"0.00".equals(clubRelease.childPrice)) {
					cPrice.setText("暂无儿童票");
				} else {
					// selected was just set to pos, so this is the same entry as clubRelease.
					cPrice.setText(getString(R.string.price,relArray.reList.get(selected).childPrice)+ "/儿童");
				}
				
				leftnum.setText(getString(R.string.left_num,
						 (Integer.parseInt(limit)-Integer.parseInt(clubRelease.userCount))+""));
				
			}
		});
		
	}

}
