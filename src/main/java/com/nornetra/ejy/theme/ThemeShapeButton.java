/*
 * Tints a Button's outline and text with a single theme color taken from a stored style number.
 * The constructor and the inner receiver each read int "styles" from the private preferences file
 * "styles", with -1 when absent. Each resolves 0 through 8 to the bg_style color of that number
 * and any other value to default_color. That one color is used as a 0.5dp stroke on the background
 * shape and as the text color. The receiver is registered only while attached, so visible buttons
 * repaint on the theme broadcast.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.nornetra.ejy.R;

public class ThemeShapeButton extends Button {
    /**
     * One receiver instance per button, so attach and detach register and remove the same object.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences sp = context.getSharedPreferences("styles",
                Context.MODE_PRIVATE);
        // With -1 as the default, an absent key resolves to default_color, while a stored 0
        // resolves to bg_style_0.
        int styles = sp.getInt("styles", -1);
        int color;
        // The background must already be a GradientDrawable, such as a shape drawable set in the
        // layout. Another drawable type fails this cast with ClassCastException, and setStroke
        // below needs it non-null.
        GradientDrawable myGrad = (GradientDrawable) getBackground();
        switch (styles) {
            case 0:
                // getColor returns one packed ARGB int, not a state list, so the text keeps this
                // color in every state.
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
        // This sets the width and color of the stroke only; the shape's fill and corners stay as
        // defined. For example, on a density-2.0 display the width is 1 px.
        myGrad.setStroke(dp2px((float) 0.5), color);
        setTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        // Registration is not wrapped in try, so an exception here propagates and skips
        // super.onAttachedToWindow.
        this.getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is removed before the superclass detach runs.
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
     * applyDimension multiplies dp by the display density, and the int cast truncates toward zero.
     * So 0.5dp is 1 px at density 2.0, still 1 px at 3.0 (1.5 truncated), and 2 px at 4.0.
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Repeats the constructor's lookup and stroke update, so both switches must change together
     * whenever a style number is added or remapped.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sp = context.getSharedPreferences("styles",
                    Context.MODE_PRIVATE);
            int styles = sp.getInt("styles", -1);
            int color;
            // It fetches the current background again on each broadcast, so the same
            // GradientDrawable precondition holds here.
            GradientDrawable myGrad = (GradientDrawable) getBackground();

            switch (styles) {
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
            // The stroke is reset with the same 0.5dp width and the new color, and the text color
            // follows, so both stay matched after a broadcast.
            myGrad.setStroke(dp2px((float) 0.5), color);
            setTextColor(color);
        }
    }
}
