/*
 * Builds the profile screen: hides the activity's profile toolbar, adds a rate button, a see-all
 * link to the favorites playlist, a native ad and a two-tab pager of favorites and the user's
 * playlists. onCreateView wires the buttons, then loadNativeAd observes the ad held by the
 * activity-scoped ProfileViewModel and loadMyLibrary sets up the pager and tabs. The see-all
 * button is a field because the tab listener in loadMyLibrary shows it on the favorites tab and
 * hides it on the other.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.ui.dialog.RateDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ProfileFragment extends BasePlayFragment {

    /**
     * Set in onCreateView before loadMyLibrary runs, because the tab listener there changes its
     * visibility.
     */
    private Button seeAll;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        /* setup toolbar */
        if (getActivity() != null)
            getActivity().findViewById(R.id.toolbar_profile).setVisibility(View.GONE);

        FloatingActionButton fabRate = view.findViewById(R.id.fab);
        fabRate.setOnClickListener(v -> {
            // The click can come after the fragment has left its context, so nothing opens in that
            // case.
            if (getContext() == null)
                return;

            RateDialog rateDialog = new RateDialog(getContext(), false);
            rateDialog.show();

            if (getActivity() != null) {
                Event.logOpenRate(FirebaseAnalytics.getInstance(getActivity()));
            }
        });

        // control visibility of rate button.
        AppStats appStats = SharedPrefHelper.getInstance(getContext()).getAppStats();
        // The rate button shows only after more than two favorites: 3 shows it, 2 hides it, and
        // missing stats hide it.
        if (appStats != null && appStats.getNumberOfFavorite() > 2) {
            fabRate.setVisibility(View.VISIBLE);
        } else {
            fabRate.setVisibility(View.GONE);
        }

        seeAll = view.findViewById(R.id.see_all_my_favorite);
        seeAll.setOnClickListener(v -> {
            /* go to Playlist Fragment. */
            Bundle args = new Bundle();
            // Id 1 is the favorites playlist, the same id PlaceholderFragment uses when it removes
            // a favorite.
            args.putInt("id", 1);
            args.putString("name", "Your Favorites");
            args.putString("thumbnail", null);
            Navigation.findNavController(view).navigate(R.id.action_view_my_playlist, args);
        });

        loadNativeAd(view);
        loadMyLibrary(view);
        return view;
    }

    // with adapter: some tab: favorite, my playlist
    private void loadMyLibrary(View view) {
        // The child fragment manager makes the tab pages children of this fragment, so they go
        // away with it.
        final ProfilePagerAdapter profilePagerAdapter = new ProfilePagerAdapter(getActivity(), getChildFragmentManager());
        final ViewPager viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(profilePagerAdapter);
        final TabLayout tabs = view.findViewById(R.id.tabs);
        // The tab titles come from ProfilePagerAdapter.getPageTitle.
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Page 0 is the favorites tab in ProfilePagerAdapter, the only tab where see-all
                // applies.
                if (tab.getPosition() == 0) {
                    seeAll.setVisibility(View.VISIBLE);
                } else {
                    seeAll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void loadNativeAd(View view) {
        // Without an activity the shared view model cannot be fetched, so no ad is observed.
        if (getActivity() == null)
            return;

        final ProfileViewModel profileViewModel = new ViewModelProvider(getActivity())
                .get(ProfileViewModel.class);
        // The owner is the view lifecycle, so this observer goes with the view it fills.
        profileViewModel.getNativeAdLiveData().observe(getViewLifecycleOwner(), newNativeAd -> {
            UnifiedNativeAdView nativeAdView = view.findViewById(R.id.native_ad_container);
            if (newNativeAd != null) {
                // ProfileViewModel holds the ad and releases it when it is cleared.
                AdHelper.inflateNativeProfile(nativeAdView, newNativeAd);
            } else {
                // With no ad the whole container is hidden instead of left empty.
                nativeAdView.setVisibility(View.GONE);
            }
        });
    }
}
