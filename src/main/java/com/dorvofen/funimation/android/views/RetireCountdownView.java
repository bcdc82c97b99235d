/*
 * Countdown banner showing the days left until a fixed expiry date, which is later for the paid
 * app than for the free one. While more than one day remains, a tap opens an in-app activity.
 * After that it opens the store listing for another package, falling back to the web store page
 * when no app handles the market link. The text changes only when update is called.
 */
package com.dorvofen.funimation.android.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.WereMovingActivity;
import com.dorvofen.funimation.android.free.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RetireCountdownView extends RelativeLayout {

    /**
     * The package whose store listing is opened.
     */
    private final String newAppPackageName = "com.dorvofen.funimation.android";

    public RetireCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.retire_countdown_view,
            this, true);
        setClickable(true);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (daysLeft() > 1) {
                    Intent i = new Intent(getContext(), WereMovingActivity.class);
                    getContext().startActivity(i);
                } else {
                    try {
                        getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + newAppPackageName)));
                    } catch (ActivityNotFoundException e) {
                        getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/"
                                + "store/apps/details?id="
                                + newAppPackageName)));
                    }
                }
            }
        });
    }

    public static long daysLeft() {
        Calendar expires = Calendar.getInstance();
        if (FunimationApplication.isPaidApp()) {
            expires.set(2016, 4, 15);
        } else {
            expires.set(2016, 1, 25);
        }
        
        Calendar now = Calendar.getInstance();
        
        now.setTime(new Date());
        
        // A negative difference means the expiry has passed.
        long diff = expires.getTimeInMillis() - now.getTimeInMillis();
                
        // toDays truncates toward zero, so 2.5 days remaining gives 2, and both half a day before
        // and half a day after expiry give 0.
        final long days = TimeUnit.MILLISECONDS.toDays(diff);
        return days;
    }

    public void update() {
        long days = daysLeft();
        // For 1, 0 or negative values, the last-day view replaces the countdown and the days text
        // is left as it was.
        if (days > 1) {
            ((TextView) findViewById(R.id.days)).setText(Long.toString(days));
        } else {
            findViewById(R.id.not_last_day).setVisibility(View.GONE);
            findViewById(R.id.last_day).setVisibility(View.VISIBLE);
        }
    }
}
