/*
 * Colours a RadioButton's text from a stored style number and recolours it when the theme
 * broadcast arrives. The constructor and the inner receiver run the same lookup. Each reads int
 * "styles" from the private preferences file "styles", using -1 when the key is absent. It maps 0
 * through 8 to the matching gray selector and any other value to the theme selector, then passes
 * the result to setTextColor. The receiver is registered on attach and removed on detach, so only
 * attached buttons follow a change.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.nornetra.ejy.R;

public class ThemeRadioButton extends RadioButton {
    /**
     * A single receiver instance belongs to each button and is reused across attach and detach
     * cycles, so the object removed on detach is the one registered on attach.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences sp = context.getSharedPreferences("styles",
                Context.MODE_PRIVATE);
        // The default here is -1, not 0 as in the layouts, because 0 is a real style with its own
        // selector. Only an absent key, or any value outside 0..8, falls through to the theme
        // selector.
        int styles = sp.getInt("styles", -1);
        // It is a ColorStateList rather than one packed color, so the text color can vary with the
        // button's state as each selector resource defines.
        ColorStateList color;
        switch (styles) {
            case 0:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_0);
                break;
            case 1:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_1);
                break;
            case 2:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_2);
                break;
            case 3:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_3);
                break;
            case 4:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_4);
                break;
            case 5:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_5);
                break;
            case 6:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_6);
                break;
            case 7:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_7);
                break;
            case 8:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_style_8);
                break;
            default:
                color = getResources().getColorStateList(R.color.selector_of_color_gray_theme);
                break;
        }
        setTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        // This registration is not wrapped in try, so an exception from registerReceiver leaves
        // this method before super.onAttachedToWindow runs.
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        this.getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is removed before the superclass detach work, which mirrors the order used
        // on attach.
        unregist();
        super.onDetachedFromWindow();
    }

    /**
     * Unregisters mReceiver and absorbs the IllegalArgumentException that unregisterReceiver
     * throws when the receiver is not currently registered.
     */
    private void unregist() {
        try {
            this.getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the constructor's lookup, so a broadcast gives the same color a freshly built button
     * would get. Both switches must be edited together when a style number is added.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = context.getSharedPreferences("styles",
                    Context.MODE_PRIVATE);
            // It reads through the broadcast's context, but the file and key are the same ones the
            // constructor reads.
            int styles = sp.getInt("styles", -1);
            ColorStateList color;
            switch (styles) {
                case 0:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_0);
                    break;
                case 1:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_1);
                    break;
                case 2:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_2);
                    break;
                case 3:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_3);
                    break;
                case 4:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_4);
                    break;
                case 5:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_5);
                    break;
                case 6:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_6);
                    break;
                case 7:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_7);
                    break;
                case 8:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_style_8);
                    break;
                default:
                    color = getResources().getColorStateList(R.color.selector_of_color_gray_theme);
                    break;
            }
            // It runs on the enclosing button, so only this button's text color changes.
            setTextColor(color);
        }
    }
}
