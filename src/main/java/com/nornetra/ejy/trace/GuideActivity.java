/*
 * Runs a four-step tap-through guide over the screen. init clears the gift-guide preference flag
 * and places the second step horizontally from the gifts extra. Each tap hides the current step
 * and shows the next. Tapping the fourth step, or pressing back, returns RESULT_OK and closes the
 * activity.
 */
package com.nornetra.ejy.trace;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.utils.DensityUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ImageView guide1, guide2, guide3, guide4;

    private int gifts;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

    @Override
    public void init() {
        guide1 = (ImageView)findViewById(R.id.gift_guide_1);
        guide2 = (ImageView)findViewById(R.id.gift_guide_2);
        guide3 = (ImageView)findViewById(R.id.gift_guide_3);
        guide4 = (ImageView)findViewById(R.id.gift_guide_4);

        // The flag is cleared as soon as the guide opens, before the user steps through it.
        SharedPreferencesUtil.setGiftGuide(GuideActivity.this, false);

        // A missing extra is treated as 1 gift.
        gifts = getIntent().getIntExtra("gifts", 1);

        //设置要显示第 几个指向弹出框
        int screenWidth = DensityUtils.getScreenWidth(this);
        int marginleft;
        // Each further gift moves the pointer 23 dp further left of center: 21, 44, 67 and 90 dp
        // for 1 to 4 gifts. For example, if dp2px(this, 44) is 132 px, a 1080 px wide screen gives
        // 540 - 132 = 408 px for 2 gifts. Any other count uses the 1-gift offset.
        switch (gifts){
            case 1:
                marginleft = screenWidth / 2 - DensityUtils.dp2px(this, 21);
                break;
            case 2:
                marginleft = screenWidth / 2 - DensityUtils.dp2px(this, 44);
                break;
            case 3:
                marginleft = screenWidth / 2 - DensityUtils.dp2px(this, 67);
                break;
            case 4:
                marginleft = screenWidth / 2 - DensityUtils.dp2px(this, 90);
                break;
            default:
                marginleft = screenWidth / 2 - DensityUtils.dp2px(this, 21);
                break;
        }
        // Only guide2 is moved. Its left margin is set, and its top, right and bottom margins
        // become zero.
        setMargins(guide2, marginleft, 0, 0, 0);
        guide1.setOnClickListener(this);
        guide2.setOnClickListener(this);
        guide3.setOnClickListener(this);
        guide4.setOnClickListener(this);
    }

    @Override
    public void setMargins (View v, int l, int t, int r, int b) {
        // A view whose layout params hold no margins is left as it is. requestLayout makes the new
        // margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // Steps advance in the order 1, 2, 3, 4, and which step is visible at first comes from the
        // layout.
        switch(v.getId()){
            case R.id.gift_guide_1:
                guide1.setVisibility(View.GONE);
                guide2.setVisibility(View.VISIBLE);
                break;
            case R.id.gift_guide_2:
                guide2.setVisibility(View.GONE);
                guide3.setVisibility(View.VISIBLE);
                break;
            case R.id.gift_guide_3:
                guide3.setVisibility(View.GONE);
                guide4.setVisibility(View.VISIBLE);
                break;
            case R.id.gift_guide_4:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the same RESULT_OK as finishing the guide, so the caller gets the same
        // result either way.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
