/*
 * Button whose background fill follows the saved colour style. The constructor reads the "styles"
 * int preference and maps 0 to 8 onto bg_style_0 to bg_style_8; any other value, including the -1
 * default for an unsaved key, maps to default_color. The result is set on the background drawable.
 * While the button is attached to a window, an inner receiver listens for
 * NORNETRA_THEME_SETTING_BROADCAST and repeats the same lookup, so a newly saved style repaints
 * the button in place.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.nornetra.ejy.R;

public class ThemeButton extends Button {
    /**
     * One receiver per button, so that register and unregister refer to the same object.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With -1 as the default, an unsaved preference falls through to default_color rather than
        // style 0.
        int styles=context.getSharedPreferences("styles",Context.MODE_PRIVATE).getInt("styles",-1);
        int color;
        // The cast requires the background set on the button to be a GradientDrawable; any other
        // type throws ClassCastException here.
        GradientDrawable myGrad = (GradientDrawable)getBackground();
        switch (styles){
            case 0:
                color = getResources().getColor(R.color.bg_style_0);
                break;
            case 1:
                color = getResources().getColor(R.color.bg_style_1);
                break;
            case 2:
                color = getResources().getColor(R.color.bg_style_2);
                break;
            case 3:
                color = getResources().getColor(R.color.bg_style_3);
                break;
            case 4:
                color = getResources().getColor(R.color.bg_style_4);
                break;
            case 5:
                color = getResources().getColor(R.color.bg_style_5);
                break;
            case 6:
                color = getResources().getColor(R.color.bg_style_6);
                break;
            case 7:
                color = getResources().getColor(R.color.bg_style_7);
                break;
            case 8:
                color = getResources().getColor(R.color.bg_style_8);
                break;
            default:
                color = getResources().getColor(R.color.default_color);
                break;
        }
        // Only the drawable's fill changes; the text colour is left as the layout set it.
        myGrad.setColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        // Registration happens on every attach and removal on every detach, so the receiver fires
        // only while the button is in a window.
        getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregist();
        super.onDetachedFromWindow();
    }
    /**
     * Any exception from unregisterReceiver is swallowed, such as the IllegalArgumentException for
     * a receiver that is not registered, so detaching cannot throw.
     */
    private void unregist(){
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Inner rather than static, so it can reach the button's getBackground and getResources. It
     * re-reads the preference because the broadcast carries no extras.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Same mapping as the constructor. For example, a saved 5 gives bg_style_5, while a
            // saved 12 or a missing key gives default_color.
            int styles=context.getSharedPreferences("styles",Context.MODE_PRIVATE).getInt("styles",-1);
            int color;
            GradientDrawable myGrad = (GradientDrawable)getBackground();
            switch (styles){
                case 0:
                    color = getResources().getColor(R.color.bg_style_0);
                    break;
                case 1:
                    color = getResources().getColor(R.color.bg_style_1);
                    break;
                case 2:
                    color = getResources().getColor(R.color.bg_style_2);
                    break;
                case 3:
                    color = getResources().getColor(R.color.bg_style_3);
                    break;
                case 4:
                    color = getResources().getColor(R.color.bg_style_4);
                    break;
                case 5:
                    color = getResources().getColor(R.color.bg_style_5);
                    break;
                case 6:
                    color = getResources().getColor(R.color.bg_style_6);
                    break;
                case 7:
                    color = getResources().getColor(R.color.bg_style_7);
                    break;
                case 8:
                    color = getResources().getColor(R.color.bg_style_8);
                    break;
                default:
                    color = getResources().getColor(R.color.default_color);
                    break;
            }
            myGrad.setColor(color);
        }
    }
}
