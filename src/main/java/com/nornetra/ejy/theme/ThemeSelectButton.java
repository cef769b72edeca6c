/*
 * Colours a Button's text from a stored style number and recolours it on the theme broadcast. The
 * constructor and the inner receiver share one lookup. Each reads int "styles" from the private
 * preferences file "styles", with -1 when absent. It maps 0 through 8 to the white selector of
 * that number and anything else to the white default selector, then hands it to setTextColor. The
 * receiver is registered on attach and unregistered on detach, so only attached buttons follow a
 * theme change.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Button;

import com.nornetra.ejy.R;

public class ThemeSelectButton extends Button {
    /**
     * One receiver instance belongs to each button for its whole life, so the same object is
     * registered on attach and unregistered on detach.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences sp = context.getSharedPreferences("styles",
                Context.MODE_PRIVATE);
        // With -1 as the default, a missing key lands in the default branch. A stored 0 selects
        // white style 0 rather than the default selector, and so does every value from 1 to 8 for
        // its own number.
        int styles = sp.getInt("styles", -1);
        ColorStateList color;
        // For example, a stored 5 gives white style 5, while 9 or -3 give the white default
        // selector.
        switch (styles) {
            case 0:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_0);
                break;
            case 1:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_1);
                break;
            case 2:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_2);
                break;
            case 3:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_3);
                break;
            case 4:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_4);
                break;
            case 5:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_5);
                break;
            case 6:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_6);
                break;
            case 7:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_7);
                break;
            case 8:
                color = getResources().getColorStateList(R.color.selector_of_color_white_style_8);
                break;
            default:
                color = getResources().getColorStateList(R.color.selector_of_color_white_default);
                break;
        }
        // The selector is a ColorStateList, so the text color can change with the button's state
        // as the resource defines, not just once here.
        setTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        // No try surrounds this call, so an exception from registerReceiver propagates, and
        // super.onAttachedToWindow is then skipped.
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        this.getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is removed before the superclass finishes detaching.
        unregist();
        super.onDetachedFromWindow();
    }

    /**
     * Removes mReceiver and absorbs the IllegalArgumentException that unregisterReceiver throws
     * for a receiver not currently registered.
     */
    private void unregist() {
        try {
            this.getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Performs the same lookup as the constructor, so any change to the style mapping must be made
     * in both switches.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = context.getSharedPreferences("styles",
                    Context.MODE_PRIVATE);
            // It rereads the preference on each broadcast and ignores the intent's contents.
            int styles = sp.getInt("styles", -1);
            ColorStateList color;
            switch (styles) {
                case 0:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_0);
                    break;
                case 1:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_1);
                    break;
                case 2:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_2);
                    break;
                case 3:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_3);
                    break;
                case 4:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_4);
                    break;
                case 5:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_5);
                    break;
                case 6:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_6);
                    break;
                case 7:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_7);
                    break;
                case 8:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_style_8);
                    break;
                default:
                    color = getResources().getColorStateList(R.color.selector_of_color_white_default);
                    break;
            }
            // As a non-static inner class, the receiver calls setTextColor on the enclosing
            // button.
            setTextColor(color);
        }
    }
}
