/*
 * Shows a dialog whose number counts down one step per second from the given seconds, and closes
 * it when the count reaches zero. show starts the countdown once the view exists. Each tick is
 * posted on the message TextView. Every dismissal, whether timed or from a touch outside, reports
 * through the listener's cancel callback.
 */
package com.nornetra.ejy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nornetra.ejy.R;

public class CountDownDialog extends Dialog {

    /**
     * Remaining seconds: shown in tvMessage, lowered by each tick and set to 0 on dismissal.
     */
    private int seconds = 5;
    private TextView tvMessage;
    private MyDialogListener listener;

    public interface MyDialogListener {
        void cancel();
    }

    public CountDownDialog(Context context, int theme, int seconds, MyDialogListener listener) {
        super(context, theme);
        this.seconds = seconds;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // 设置透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.dialog_count_down);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setText(String.valueOf(seconds));

        setCanceledOnTouchOutside(true);

        // This fires for both the timed dismissal and a touch outside, so listener.cancel runs
        // however the dialog ends.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                seconds = 0;
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }

    /**
     * Each tick decrements first, then either reposts itself one second later or dismisses.
     * Starting from 3, the text shows 3, 2, 1, 0 and the dialog closes at 0.
     */
    private void countDown() {
        tvMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                seconds--;
                tvMessage.setText(String.valueOf(seconds));

                if (seconds > 0) {
                    tvMessage.postDelayed(this, 1000);
                } else {
                    CountDownDialog.this.dismiss();
                }
            }
        }, 1000);
    }


    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so tvMessage is set before countDown posts
        // on it.
        super.show();
        countDown();
    }

}
