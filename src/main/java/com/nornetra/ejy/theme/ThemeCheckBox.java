/*
 * CheckBox whose text colour follows the saved colour style. The constructor reads the "styles"
 * int preference and turns 0 to 8 into bg_style_0 to bg_style_8; any other value, including the -1
 * used when nothing is saved, becomes default_color. The result is applied with setTextColor.
 * While the checkbox is attached to a window, an inner receiver waits for
 * NORNETRA_THEME_SETTING_BROADCAST and runs the same lookup again, so saving a style recolours the
 * label in place.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.nornetra.ejy.R;

public class ThemeCheckBox extends CheckBox {
    /**
     * Kept in a field so the same instance is registered on attach and unregistered on detach.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The -1 default sends a never-saved preference to default_color instead of style 0.
        int styles=context.getSharedPreferences("styles",Context.MODE_PRIVATE).getInt("styles",-1);
        int color;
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
        // Only the label text is coloured; the box drawable is not touched.
        setTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        // Registered on each attach; the matching unregister in onDetachedFromWindow keeps the
        // context from holding the receiver after the view leaves its window.
        getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregist();
        super.onDetachedFromWindow();
    }
    /**
     * Exceptions are ignored, so unregistering a receiver that is not registered does not
     * propagate out of onDetachedFromWindow.
     */
    private void unregist(){
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Inner class, so setTextColor and getResources act on the enclosing checkbox. The broadcast
     * has no extras, so the index comes from the preference.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Reuses the constructor's mapping. For example, a stored 2 gives bg_style_2 and a
            // stored 9 gives default_color.
            int styles=context.getSharedPreferences("styles",Context.MODE_PRIVATE).getInt("styles",-1);
            int color;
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
            setTextColor(color);
        }
    }
}
