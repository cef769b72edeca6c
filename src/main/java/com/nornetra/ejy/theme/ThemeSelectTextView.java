/*
 * Colours a TextView's text from a stored style number and keeps it current while the view is
 * attached. The constructor and the inner receiver each read int "styles" from the private
 * preferences file "styles", with -1 when absent. Each maps 0 through 8 to the gray selector of
 * that number and any other value to the gray theme selector, then applies it with setTextColor.
 * Attach registers the receiver for NORNETRA_THEME_SETTING_BROADCAST and detach unregisters it, so
 * the order of these two lifecycle calls bounds when updates arrive.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nornetra.ejy.R;

public class ThemeSelectTextView extends TextView {
    /**
     * One receiver per view, created with it and reused for each attach and detach pair.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeSelectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences sp = context.getSharedPreferences("styles",
                Context.MODE_PRIVATE);
        // The default is -1 so that an absent key reaches the theme selector, because 0 is a valid
        // style here with its own selector.
        int styles = sp.getInt("styles", -1);
        ColorStateList color;
        // For example, a stored 2 gives gray style 2, while 10 gives the gray theme selector.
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
        // It uses a ColorStateList, so the text can take different colors in different view
        // states, as each selector resource lists.
        setTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration is not guarded, so a failure in registerReceiver throws out of attach
        // before super.onAttachedToWindow runs.
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        this.getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is removed first and then the superclass detach runs, mirroring the attach
        // order.
        unregist();
        super.onDetachedFromWindow();
    }

    /**
     * Unregisters mReceiver and absorbs the IllegalArgumentException that unregisterReceiver
     * throws when the receiver is not registered.
     */
    private void unregist() {
        try {
            this.getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the constructor's switch so a broadcast yields the same color as a fresh view; keep
     * the two switches identical when adding styles.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = context.getSharedPreferences("styles",
                    Context.MODE_PRIVATE);
            // Each broadcast rereads the preference, so the newest stored value wins, whatever the
            // intent carries.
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
            // The enclosing TextView is recoloured, since this non-static inner class reaches its
            // methods directly.
            setTextColor(color);
        }
    }
}
