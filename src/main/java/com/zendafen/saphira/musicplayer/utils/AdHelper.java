/*
 * Puts native ads into content lists and binds them into ad views, and limits how often an
 * interstitial ad is shown. getMixedData puts an ad before every tenth item, and
 * reCalculateCurrentIndex maps a position in that mixed list back by skipping entries that are
 * neither Song nor Playlist. The inflateNative entry points each cast the view to
 * UnifiedNativeAdView, call inflateBasic to find and register the child views and attach the ad,
 * then set icon and media visibility for their own layout. showInterstitialAd keeps the last show
 * time in the AppStats stored through SharedPrefHelper, so all callers share one interval.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdHelper {

    /**
     * Combine a list of content items with ad banners.
     *
     * @param items list of content items
     * @param ads list of Ad banner
     * @return list mixed content and Ad.
     */
    public static List<Object> getMixedData(List items, List<UnifiedNativeAd> ads) {
        // Always returns a new list; the caller's items list is never changed.
        List<Object> wholeList = new ArrayList<>();

        // With no ads the result is a plain copy of items; this check also keeps the modulo below
        // from dividing by zero.
        if (ads.size() == 0) {
            wholeList.addAll(items);
            return wholeList;
        }

        // Starts at -1 so the first ad used is index 0. Ads then rotate cyclically through the ad list.
        int lastAdsIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            int currentAdsIndex = (lastAdsIndex + 1) % ads.size();

            // An ad goes before items 0, 10, 20 and so on. Example: 25 items and 2 ads give ad0,
            // items 0-9, ad1, items 10-19, ad0, items 20-24, which is 28 entries.
            if (i % 10 == 0) {
                wholeList.add(ads.get(currentAdsIndex));
                lastAdsIndex = currentAdsIndex;
            }
            wholeList.add(items.get(i));
        }
        return wholeList;
    }

    /**
     * Keeps only the Song entries of a mixed list, in their order; ads and Playlist entries are
     * both dropped.
     */
    public List<Song> extractCurrentPlaylist(List<Object> songList) {
        List<Song> songs = new ArrayList<>();
        for (Object o : songList) {
            if (o instanceof Song)
                songs.add((Song) o);
        }
        return songs;
    }


    /**
     * Re-calculate current index.
     *
     * @param currentSongIndex index of the current playing song
     * @return currentSongIndex re-calculated.
     */
    public static int reCalculateCurrentIndex(int currentSongIndex, List<Object> songList) {
        // Subtracts one for each entry before the given position that is neither a Song nor a
        // Playlist, which means each ad for a list from getMixedData. Example: position 12 in a
        // mixed list with ads at 0 and 11 becomes 10.
        int index = currentSongIndex;
        // The position must not be larger than songList.size(), or get throws.
        for (int i = 0; i < currentSongIndex; i++) {
            if (!(songList.get(i) instanceof Song) && !(songList.get(i) instanceof Playlist)) {
                index--;
            }
        }
        return index;
    }


    /**
     * Song row: binds the common fields, animates the call-to-action colours, then shows either
     * the icon or the media view, not both.
     */
    public static void inflateNativeSong(View nativeAdView,
                                         UnifiedNativeAd unifiedNativeAd) {
        // The cast throws if the inflated layout's root is not a UnifiedNativeAdView; the same
        // holds for every inflate method below.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) nativeAdView;
        inflateBasic(adView, unifiedNativeAd, false);
        transitCallToAction(adView.getCallToActionView());
        inflateIconOrMediaView(adView, unifiedNativeAd);
    }

    /**
     * Unlike the song row, this shows the media view and the icon together, and hides the icon
     * only when the ad has none.
     */
    public static void inflateNativeExpand(View nativeAdView,
                                           UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) nativeAdView;
        inflateBasic(adView, unifiedNativeAd, false);
        if (adView.getMediaView() != null) {
            adView.getMediaView().setVisibility(View.VISIBLE);
            adView.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());
        }
        if (adView.getIconView() != null) {
            if (unifiedNativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                adView.getIconView().setVisibility(View.VISIBLE);
                ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            }
        }
    }

    /**
     * Shows the media content when a media view exists and hides the icon view only when the ad
     * has no icon; this method sets no icon image.
     */
    public static void inflateNativeBanner(View nativeAdView,
                                           UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) nativeAdView;
        inflateBasic(adView, unifiedNativeAd, false);
        if (adView.getMediaView() != null) {
            adView.getMediaView().setVisibility(View.VISIBLE);
            adView.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());
        }
        if (adView.getIconView() != null) {
            if (unifiedNativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            }
        }
    }


    /**
     * Same as the song row but without the call-to-action colour animation.
     */
    public static void inflateNativeProfile(View nativeAdView,
                                            UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) nativeAdView;
        inflateBasic(adView, unifiedNativeAd, false);
        inflateIconOrMediaView(adView, unifiedNativeAd);
    }

    /**
     * Looks up each optional child by id and registers each one that exists with the ad view, so a
     * layout may leave out any of them. Text fields get the ad's values. Rating, price, store and
     * advertiser views are set to INVISIBLE when the ad lacks them, which keeps their layout
     * space, unlike GONE.
     */
    private static void inflateBasic(UnifiedNativeAdView adView,
                                     UnifiedNativeAd unifiedNativeAd,
                                     Boolean adjustMediaImageScale) {
        TextView headline = adView.findViewById(R.id.native_ad_title);
        TextView body = adView.findViewById(R.id.native_ad_body);
        Button callToAction = adView.findViewById(R.id.native_ad_call_to_action);
        RoundedImageView adIcon = adView.findViewById(R.id.native_icon_view);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        RatingBar adStars = adView.findViewById(R.id.rating_bar);
        TextView price = adView.findViewById(R.id.ad_price);
        TextView store = adView.findViewById(R.id.ad_store);
        TextView advertiser = adView.findViewById(R.id.ad_advertiser);

        if (headline != null) {
            adView.setHeadlineView(headline);
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        }
        if (body != null) {
            adView.setBodyView(body);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }
        if (callToAction != null) {
            adView.setCallToActionView(callToAction);
            ((Button) adView.getCallToActionView()).setText(
                    unifiedNativeAd.getCallToAction()
            );
        }
        if (adIcon != null) {
            // The icon view is only registered here; the layout-specific callers set its image and
            // visibility.
            adView.setIconView(adIcon);
        }
        if (adStars != null) {
            adView.setStarRatingView(adStars);
            if (unifiedNativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(
                        unifiedNativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        if (price != null) {
            adView.setPriceView(price);
            if (unifiedNativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(
                        unifiedNativeAd.getPrice());
            }
        }

        if (store != null) {
            adView.setStoreView(store);
            if (unifiedNativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(
                        unifiedNativeAd.getStore());
            }
        }

        if (advertiser != null) {
            adView.setAdvertiserView(advertiser);
            if (unifiedNativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        if (mediaView != null) {
            adView.setMediaView(mediaView);
            // When true, every ImageView that the media view adds later is stretched to fill it
            // with FIT_XY and adjusted bounds.
            if (adjustMediaImageScale) {
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });
            }
        }

        // Called last, after every asset view is registered, so the ad is attached with the full
        // set of views.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Over 500 ms the button background fades from white to green while its text fades from green
     * to white. Any exception thrown while setting up or starting the animators is swallowed, so a
     * failure only skips the effect.
     */
    private static void transitCallToAction(View callToAction) {
        try {
            animateColor(callToAction,
                    "backgroundColor",
                    Color.WHITE,
                    Color.parseColor("#29B124")
            );
            animateColor(callToAction,
                    "textColor",
                    Color.parseColor("#29B124"),
                    Color.WHITE
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Prefers the icon: if the ad has one, the icon is shown and the media view hidden; if not,
     * the icon is hidden and the media content shown. When the ad has an icon, the icon view must
     * already be registered, because that branch does not check it for null.
     */
    private static void inflateIconOrMediaView(UnifiedNativeAdView adView,
                                               UnifiedNativeAd unifiedNativeAd) {
        MediaView mediaView = adView.getMediaView();
        if (unifiedNativeAd.getIcon() != null) {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            if (mediaView != null)
                mediaView.setVisibility(View.GONE);
        } else {
            if (adView.getIconView() != null) {
                adView.getIconView().setVisibility(View.GONE);
            }
            if (mediaView != null) {
                mediaView.setVisibility(View.VISIBLE);
                mediaView.setMediaContent(unifiedNativeAd.getMediaContent());
                MediaContent mediaContent = unifiedNativeAd.getMediaContent();
                // The media view is registered again only when the media content exists and is not
                // video.
                if (mediaContent != null && !mediaContent.hasVideoContent()) {
                    adView.setMediaView(mediaView);
                }
            }
        }
    }

    /**
     * ArgbEvaluator blends each colour channel on its own rather than the raw int, so midway
     * values are mixed colours and not jumps between unrelated ones.
     */
    private static void animateColor(View view, String property, int colorStart, int colorEnd) {
        ObjectAnimator animator = ObjectAnimator.ofInt(view, property, colorStart, colorEnd);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Shows only when the ad is loaded, a context is given, stored stats exist, and at least
     * 150000 ms (2.5 minutes) have passed since the stored time.
     */
    public static void showInterstitialAd(InterstitialAd interstitialAd, Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded() && context != null) {
            AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();

            if (appStats == null) return;
            long curTime = new Date().getTime();

            if (curTime - appStats.getLastTimeInterstitialShow() >= 2.5 * 60 * 1000) {
                /* Show ad at most once every 2.5 minutes */
                appStats.setLastTimeInterstitialShow(curTime);
                SharedPrefHelper.getInstance(context).saveAppStats(appStats);
                interstitialAd.show();
            }
        }
    }

}
