/*
 * Lets the user pick a date from a price calendar and returns the picked index. The caller passes
 * the price list and the current index, and the calendar view draws them. The arrows page through
 * months and rewrite the year-month header. Item taps only update the held index, and the confirm
 * button hands that index back.
 */
package com.nornetra.ejy.home.scenery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.home.model.PriceCalendar;
import com.nornetra.ejy.widget.POICalendarView;

import java.util.ArrayList;
import java.util.Date;

/** 日期选择，返回所选日期在价格日历中的位置 */

public class DateChoiceActivity extends BaseActivity {
    private TextView tv_title;
    private TextView btn_right;
    private POICalendarView calendar;
    private ImageView calendarLeft;
    private TextView calendarCenter;
    private ImageView calendarRight;

    private ArrayList<PriceCalendar> priceCalendar;
    /**
     * Index into priceCalendar, not a date. It only leaves the screen through the confirm button.
     */
    private int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_date_choice);
        init();
    }

    @Override
    protected void init() {
        setActionBarLayout(findViewById(R.id.actionBar));

        priceCalendar = (ArrayList<PriceCalendar>) getIntent().getSerializableExtra("priceCalendar");
        // A missing extra defaults to index 0, the first entry in the price list.
        selected = getIntent().getIntExtra("selected", 0);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("日期选择");

        btn_right = (TextView) findViewById(R.id.btn_right);
        btn_right.setText("确定");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result is RESULT_OK with the last tapped index, or the incoming one if
                // nothing was tapped.
                intent.putExtra("selected", selected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });

        calendar = (POICalendarView) findViewById(R.id.calendar);
        calendarLeft = (ImageView) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageView) findViewById(R.id.calendarRight);

        calendar.setPriceDate(priceCalendar, selected);
        // The calendar reports its month as a year and month joined by a hyphen. The first part
        // becomes the year and the second the month in the header, and the arrow handlers format
        // their results the same way.
        String[] ya = calendar.getYearAndmonth().split("\\-");
        calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

        calendarLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] ya = calendar.clickLeftMonth().split("\\-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
            }
        });
        calendarRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] ya = calendar.clickRightMonth().split("\\-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
            }
        });
        calendar.setOnItemClickListener(new POICalendarView.OnItemClickListener() {
            public void OnItemClick(Date selectedDate, Date downDate, int index) {
                // Only the index is kept; the two dates are ignored.
                selected = index;
            }
        });
    }
}
