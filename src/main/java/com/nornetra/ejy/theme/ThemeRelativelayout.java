package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nornetra.ejy.R;

/**
* <p>描述：主题色的RelativeLayout</p>
*/
public class ThemeRelativelayout extends RelativeLayout {
    /**
     * One receiver object per view, shared by the register and unregister calls.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    /**
     * Reads "styles" with a default of 0. The sp null check leaves styles at 0, which getDrawable
     * turns into the theme gradient.
     */
    public ThemeRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences sp = context.getSharedPreferences("styles",
                Context.MODE_PRIVATE);
        int styles = 0;
        if (sp != null) {
            styles = sp.getInt("styles", 0);
        }
        setBackground(getDrawable(styles));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Registered on every attach and removed on detach, so only attached views react to
            // theme broadcasts.
            IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
            this.getContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Swallows the IllegalArgumentException raised when the receiver was never registered.
            this.getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Styles 1 to 8 have their own gradient. Anything else, including 0 and -1, falls to the theme
     * gradient.
     */
    public Drawable getDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_style1_to_light);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_style2_to_light);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_style3_to_light);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_style4_to_light);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_style5_to_light);
                break;
            case 6:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_style6_to_light);
                break;
            case 7:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_style7_to_light);
                break;
            case 8:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_style8_to_light);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.shape_of_gradient_color_theme_to_light);
                break;
        }
        return drawable;
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The style is reread on each broadcast, so the new value must already be stored when
            // the broadcast is sent.
            SharedPreferences sp = context.getSharedPreferences("styles",
                    Context.MODE_PRIVATE);
            int styles = sp.getInt("styles", 0);
            setBackground(getDrawable(styles));
        }
    }
}
