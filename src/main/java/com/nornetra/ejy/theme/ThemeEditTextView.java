/*
 * TextView whose hint colour follows the saved colour style. The constructor reads the "styles"
 * int preference, maps 0 to 8 to bg_style_0 to bg_style_8, and maps any other value, including the
 * -1 returned for an unsaved key, to default_color. It sets only the hint colour, which shows only
 * while the text is empty. While the view is attached to a window, an inner receiver waits for
 * NORNETRA_THEME_SETTING_BROADCAST and repeats the lookup, so a newly saved style takes effect at
 * once.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nornetra.ejy.R;

public class ThemeEditTextView extends TextView {
    /**
     * Stored in a field so that the instance registered on attach is the one removed on detach.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // -1 as the fallback sends an unsaved preference to default_color rather than style 0.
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
        // Only the hint is coloured; any text that is set keeps its own colour.
        setHintTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        // Registration is tied to attachment and is undone in onDetachedFromWindow, so a detached
        // view receives no updates.
        getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregist();
        super.onDetachedFromWindow();
    }
    /**
     * All exceptions are caught and dropped, so unregistering a receiver that was never registered
     * does not throw.
     */
    private void unregist(){
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Inner class so its call to setHintTextColor targets the enclosing view. The broadcast
     * carries nothing, so the preference is read again.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Same lookup as the constructor. For example, a saved 0 gives bg_style_0 and a saved
            // -3 gives default_color.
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
            // Only the hint colour is refreshed, as in the constructor.
            setHintTextColor(color);
        }
    }
}
