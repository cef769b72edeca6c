/*
 * Keeps a LinearLayout's background in step with a stored style number. The constructor reads the
 * int stored under key "styles" in the private preferences file "styles" and passes it to
 * getDrawable, which picks one of nine gradient drawables. While the view is attached, an inner
 * receiver listens for the NORNETRA_THEME_SETTING_BROADCAST action. On each broadcast it rereads
 * the same preference and swaps the background, so a value written to preferences reaches visible
 * layouts once that action is sent.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nornetra.ejy.R;

/**
* <p>描述：主题色的LinearLayout</p>
*/
public class ThemeLinearlayout extends LinearLayout {
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences sp = context.getSharedPreferences("styles",
                Context.MODE_PRIVATE);
        // A null preferences object or a missing key leaves styles at 0, which has no case in
        // getDrawable and so gives the theme gradient.
        int styles = 0;
        if (sp != null) {
            styles = sp.getInt("styles", 0);
        }
        setBackground(getDrawable(styles));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration waits for attach, so a view that is never shown holds no registration. Any
        // exception from registerReceiver is swallowed, and the view then keeps its constructor
        // background.
        try {
            IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
            this.getContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as after a failed registration on attach; the empty catch absorbs it.
            this.getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Values 1 through 8 each select their own gradient; every other value, including 0, negatives
     * and 9, selects the theme gradient. For example, 3 gives the style3 drawable and 12 gives the
     * theme drawable.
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

    /**
     * It is a non-static inner class, so onReceive calls this view's setBackground and getDrawable
     * directly. Only the stored preference decides the result; nothing is read from the intent.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = context.getSharedPreferences("styles",
                    Context.MODE_PRIVATE);
            int styles = sp.getInt("styles", 0);
            setBackground(getDrawable(styles));
        }
    }
}
