/*
 * Splash screen that fetches the remote config and then decides whether to show an interstitial
 * before opening MainActivity. On success it saves the config, raises the app open count, and goes
 * straight on or loads an interstitial. The interstitial path reaches MainActivity when the ad is
 * closed or fails to load. On a network error only a tinted toast is shown and the screen stays.
 * Every route to MainActivity forwards the launch intent's extras.
 */
package com.zendafen.saphira.musicplayer.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The first start stores the stats, with the install time, that the stats rules wait for.
        if (SharedPrefHelper.getInstance(this).getAppStats() == null) {
            SharedPrefHelper.getInstance(this).saveAppStats(new AppStats(new Date().getTime()));
        }

        // Navigation happens only inside these callbacks, so the splash stays on screen until the
        // config request answers.
        RequestService.getInstance(null).getConfig(new APICallback<Config>() {
            @Override
            public void onSuccess(Config data) {
                SharedPrefHelper.getInstance(SplashActivity.this).saveConfig(data);
                //show interstitial if satisfy condition
                //satisfy condition store in shared preferences
                //check condition
                AppStats appStats = SharedPrefHelper.getInstance(SplashActivity.this).getAppStats();
                // Without stored stats the open-count rules cannot apply, so the ad is skipped.
                if (appStats == null) {
                    goToMainActivity();
                    return;
                }

                //increase app open count & save to shared preferences
                appStats.setNumberOfAppOpen(appStats.getNumberOfAppOpen() + 1);
                SharedPrefHelper.getInstance(SplashActivity.this).saveAppStats(appStats);

                // A launch carrying a "type" extra skips the ad, though the open count was already
                // raised above; goToMainActivity still forwards those extras.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.getString("type") != null) {
                        goToMainActivity();
                        return;
                    }
                }

                // 150 * 1000 is 150000 ms, so at least 150 seconds must have passed since the last
                // recorded interstitial.
                boolean isSatisfyShowingInterstitial =
                        (new Date().getTime() - appStats.getLastTimeInterstitialShow()) >= 150 * 1000;
                // Shows only on every third open after the second: with 200 seconds since the last
                // ad, count 3 loads an ad, counts 4 and 5 go straight on, and count 6 loads again.
                if (isSatisfyShowingInterstitial && appStats.getNumberOfAppOpen() > 2 && appStats.getNumberOfAppOpen() % 3 == 0) {
                    preloadInterstitialAd();
                } else {
                    goToMainActivity();
                }
            }

            @Override
            public void onError(NetworkError error) {
                // No navigation happens here, so the user stays on the splash screen after the
                // toast.
                Toast toast = Toast.makeText(SplashActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT);
                View view = toast.getView();
                // The toast's own background is tinted with the primary colour and its message
                // view is recoloured to match the app.
                view.getBackground().setColorFilter(SplashActivity.this.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(getResources().getColor(R.color.text_title));
                toast.show();
            }
        });
        changeColorStatusBar();
    }

    private void goToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras are copied so MainActivity gets the same launch data the splash received.
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack, and overridePendingTransition(0, 0)
        // removes the switch animation.
        finish();
        overridePendingTransition(0, 0);
    }

    private void preloadInterstitialAd() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(SplashActivity.this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        loadInterstitialAd(mInterstitialAd);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                goToMainActivity();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("mylog", "loaded inters");
                // The ad is shown as soon as it loads; closing it triggers onAdClosed, which opens
                // MainActivity.
                AdHelper.showInterstitialAd(mInterstitialAd, SplashActivity.this);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                Log.d("mylog", "failed load inters: " + error);
                // A failed load still moves on, so the splash does not wait on an ad that will
                // never arrive.
                goToMainActivity();
            }
        });
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private void loadInterstitialAd(InterstitialAd interstitialAd) {
        // Avoids starting a second request while one is in flight or an ad is already loaded.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(getAdRequest());
        }
    }

    public void changeColorStatusBar() {
        // setStatusBarColor exists only from API 21, and it needs the system-bar-background flag
        // set and translucent status cleared to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }
}
