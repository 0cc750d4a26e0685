package com.zendafen.saphira.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.media.MediaBrowserServiceCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.repositories.DashboardRepository;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.RecentSearchRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.zendafen.saphira.musicplayer.room.AppDatabase;
import com.zendafen.saphira.musicplayer.service.MusicService;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part that Android does and Robolectric leaves out: starts Picasso's provider,
 * binds MusicService, gives the shadow MediaPlayer media info, and resets the app's singletons
 * between runs. Graphics run in Robolectric's native mode (robolectric.properties), so bitmaps
 * keep their pixels as on Android. The base URLs are pointed at the stand-in servers by the pom's system properties.
 */
public class Host {

    /** The service bound for the media browser, as Android would create it. */
    public static MusicService musicService;

    public static void start() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        musicService = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                musicService.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        MediaBridge.attach(ReflectionHelpers.getField(musicService, "mSession"));
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> AndroidSchedulers.from(Looper.getMainLooper()));
    }

    /** Runs the main looper, where network answers arrive, until the condition holds (20 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** One frame: the looper's clock moves on and the window is drawn, as a sliding panel needs. */
    public static void frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    public static void reset() {
        // A new process starts with an empty library, and view models get its application.
        MusicLibrary.setQueueItems(new ArrayList<>());
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        for (Class<?> type : new Class<?>[]{AppDatabase.class, Picasso.class, SharedPrefHelper.class, RequestService.class,
                QueueManager.class, SongRepository.class, PlaylistRepository.class,
                RecentSearchRepository.class, DashboardRepository.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        if (field.get(null) instanceof AppDatabase) ((AppDatabase) field.get(null)).close();
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
