/*
 * EditText whose hint colour follows the saved colour style. The constructor reads the "styles"
 * int preference and picks bg_style_0 to bg_style_8 for values 0 to 8; every other value,
 * including the -1 default for an unsaved key, gets default_color. Only the hint colour is set.
 * While the field is attached to a window, an inner receiver listens for
 * NORNETRA_THEME_SETTING_BROADCAST and performs the same lookup, so the hint follows a newly saved
 * style straight away.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.nornetra.ejy.R;

public class ThemeEditText extends EditText {
    /**
     * Held in a field so registerReceiver and unregisterReceiver receive the same object.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();
    public ThemeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The -1 default means a missing preference leads to default_color instead of style 0.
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
        // Only the hint is themed; typed text keeps whatever colour the layout gives it.
        setHintTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        // Registered on every attach and unregistered on every detach, so updates arrive only
        // while the field is in a window.
        getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregist();
        super.onDetachedFromWindow();
    }
    /**
     * Swallows any failure from unregisterReceiver, for example when the receiver was not
     * registered.
     */
    private void unregist(){
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Inner class, so setHintTextColor and getResources act on the enclosing field. The broadcast
     * has no payload, so the style comes from the preference.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Same mapping as the constructor. For example, a stored 4 gives bg_style_4 and any
            // value outside 0 to 8 gives default_color.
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
            // Only the hint colour changes, matching the constructor.
            setHintTextColor(color);
        }
    }
}
