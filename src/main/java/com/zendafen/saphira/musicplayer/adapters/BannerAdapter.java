/*
 * Feeds a pager from one mixed list of Playlist entries and UnifiedNativeAd objects.
 * instantiateItem checks each entry's type, inflates either a playlist banner or a native ad
 * banner, tags it with its position and adds it to the container. The inflated view is itself the
 * page key that isViewFromObject and destroyItem compare and remove. Taps on playlist pages go to
 * the listener given to setOnClickListener; ad pages get no tap handler here.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import java.util.List;

public class BannerAdapter extends EnchantedViewPagerAdapter {
    /**
     * The same list is handed to the superclass; any entry that is not a Playlist is cast to
     * UnifiedNativeAd.
     */
    private List bannerPlaylist;
    private LayoutInflater inflater;
    private BannerAdapterListener mListener;

    public BannerAdapter(Context context, List list) {
        super(list);
        inflater = LayoutInflater.from(context);
        bannerPlaylist = list;
    }

    public void setOnClickListener(BannerAdapterListener mListener){
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return bannerPlaylist.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills 87% of the pager width, so part of the neighbouring page stays visible.
        return 0.87f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (bannerPlaylist.get(position) instanceof Playlist) {
            View view = inflater.inflate(R.layout.row_banner, container, false);
            RoundedImageView bannerBackGround = view.findViewById(R.id.banner_background);
            TextView title = view.findViewById(R.id.title);

            Playlist playlist = (Playlist) bannerPlaylist.get(position);

            if (title != null) {
                title.setText(playlist.getName());
            }

            Picasso.get().load(playlist.getThumbnailUrl())
                    .into(bannerBackGround);

            // The tag joins a fixed prefix with the position, e.g. position 2 gives
            // ENCHANTED_VIEWPAGER_POSITION2, the same form the ad branch uses.
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(view);

            // The listener gets the position captured when the page was built, not the Playlist
            // itself.
            view.setOnClickListener(v -> mListener.onClick(position));

            return view;
        } else {
            UnifiedNativeAd ad = (UnifiedNativeAd) bannerPlaylist.get(position);
            View view;
            // Ads whose media content has video use the video banner layout; all other ads use the
            // plain native banner layout.
            if (ad.getMediaContent().hasVideoContent()) {
                view = inflater.inflate(R.layout.row_native_video_banner, container, false);
            } else {
                view = inflater.inflate(R.layout.row_native_banner, container, false);
            }

            AdHelper.inflateNativeBanner(view, ad);
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(view);
            return view;
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after a data change instead of
        // reusing existing views.
        return POSITION_NONE;
    }

    public interface BannerAdapterListener {
        void onClick(int position);
    }

}
