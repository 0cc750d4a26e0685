/*
 * Shows a star-rating prompt and records the user's choice in the stored AppStats, mostly by
 * moving its earliest-next-showing time forward by 1, 3 or 100 days. onCreate wires the rating
 * bar, the Later and Never buttons and the Back key, and each of these closes the dialog. The
 * rating and button paths also log an analytics event and may notify the optional DialogListener.
 * When AppStats exists, creation also decides whether Never is visible and counts automatic
 * showings.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;

public class RateDialog extends Dialog {
    private final Context context;
    private DialogListener listener;
    /**
     * Set only by the two-argument constructor; it decides whether Later defers the prompt,
     * whether Never may appear, and whether this showing is counted.
     */
    private boolean autoOpen = false;

    public RateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public RateDialog(Context context, boolean autoOpen) {
        super(context);
        this.context = context;
        this.autoOpen = autoOpen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);

        TextView btnLater = findViewById(R.id.btn_later);
        TextView btnNever = findViewById(R.id.btn_never);

        RatingBar bar = findViewById(R.id.rating_bar);
        setCanceledOnTouchOutside(false);

        // Any rating closes the dialog and defers the next showing by 100 days; only 4 stars or
        // more call Helper.goToMyApp and onOk, while lower ratings just show a toast.
        bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            Event.logRateStars(FirebaseAnalytics.getInstance(getContext()), rating);
            if (rating >= 4) {
                Helper.goToMyApp(getContext(), true);
                addManyDays();

                if (listener != null) {
                    listener.onOk(rating);
                }

                RateDialog.this.dismiss();

            } else {
                Toast.makeText(getContext(), "We will try our best to improve your expectations", Toast.LENGTH_LONG).show();
                addManyDays();
                RateDialog.this.dismiss();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event.logRateLater(FirebaseAnalytics.getInstance(getContext()));

                if (listener != null) {
                    listener.onLater();
                }

                // A manually opened dialog leaves the stored date unchanged on Later.
                if(autoOpen){
                    addDays(3);
                }

                RateDialog.this.cancel();
            }
        });

        btnNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event.logRateNever(FirebaseAnalytics.getInstance(getContext()));

                if (listener != null) {
                    listener.onNever();
                }

                addManyDays();

                RateDialog.this.cancel();
            }
        });

        // Returning true consumes every key, so keys other than Back do nothing; Back defers the
        // prompt by one day before cancelling.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    addDays(1);
                    RateDialog.this.cancel();
                }
                return true;
            }
        });

        AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();

        if (appStats != null) {
            // The check runs before the increment, so Never is hidden on the first automatic
            // showing (count 0, then saved as 1) and visible from the second on; a manual showing
            // always hides it.
            if (!autoOpen || appStats.getNumberOfRateDialogAutoOpen() == 0) {
                btnNever.setVisibility(View.GONE);
            }

            // Only automatic showings are counted, and only in an AppStats that already exists;
            // with null nothing changes.
            if (autoOpen) {
                appStats.setNumberOfRateDialogAutoOpen(appStats.getNumberOfRateDialogAutoOpen() + 1);
            }

            SharedPrefHelper.getInstance(context).saveAppStats(appStats);
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener {
        void onOk(float rating);

        void onLater();

        void onNever();
    }

    /**
     * The product is int milliseconds, e.g. 3 days gives 259,200,000; nothing is saved when no
     * AppStats is stored.
     */
    private void addDays(int numberOfDays) {
        long time = System.currentTimeMillis() + numberOfDays * 24 * 60 * 60 * 1000;

        AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();

        if (appStats != null) {
            appStats.setRateDialogMinDateToShow(time);
            SharedPrefHelper.getInstance(context).saveAppStats(appStats);
        }
    }

    /**
     * Calendar adds 100 calendar days, handling month and year rollover; the result is saved only
     * when AppStats exists.
     */
    private void addManyDays() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_MONTH, 100);
        long time = calendar.getTime().getTime();

        AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();

        if (appStats != null) {
            appStats.setRateDialogMinDateToShow(time);
            SharedPrefHelper.getInstance(context).saveAppStats(appStats);
        }
    }

}
