/*
 * Button whose text and hint colours follow the saved colour style. The constructor reads the
 * "styles" int preference, maps 0 to 8 to bg_style_0 to bg_style_8, and maps anything else,
 * including the -1 default for an unsaved key, to default_color. Both colours are set to that
 * value. While the button is attached to a window, an inner receiver catches
 * NORNETRA_THEME_SETTING_BROADCAST and repeats the lookup, so a style saved on the settings screen
 * is applied without rebuilding the view.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.Button;

import com.nornetra.ejy.R;

public class ThemeEditButton extends Button {
    /**
     * A single instance held for the button's lifetime, so detach unregisters exactly what attach
     * registered.
     */
    private BroadcastReceiver mReceiver = new MyReceiver();

    public ThemeEditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reading with a default of -1 means no saved style yields default_color, not style 0.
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
        // Text and hint get the same colour, so the hint looks the same as real text.
        setTextColor(color);
        setHintTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
        // Listening is tied to window attachment: it starts here and stops in
        // onDetachedFromWindow.
        getContext().registerReceiver(mReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregist();
        super.onDetachedFromWindow();
    }
    /**
     * The catch ignores every exception, including the one for a receiver that was never
     * registered, so detaching stays quiet.
     */
    private void unregist(){
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Inner class so its calls set the enclosing button's colours. The index is re-read from
     * preferences because the broadcast carries no data.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Identical mapping to the constructor. For example, a saved 7 gives bg_style_7 and an
            // unknown -1 gives default_color.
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
            // Both colours are updated together, keeping them equal after every theme change.
            setTextColor(color);
            setHintTextColor(color);
        }
    }
}
