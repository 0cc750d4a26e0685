package com.zendafen.saphira.musicplayer;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.compat.Compatibility;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The host's text toasts as Android makes them for the app's target: Robolectric's ShadowToast
 * makes text toasts without a view; Android gives them one for this app's target (Q), and the
 * splash toast styles it. This runs Toast's own makeText and getView, and keeps the text for
 * ShadowToast's queries. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastWithView extends ShadowToast {
    /** Android's change that drops a text toast's view, enabled for targets after Q. */
    private static final long CHANGE_TEXT_TOASTS_IN_THE_SYSTEM = 147798919L;

    @RealObject
    private Toast realToast;

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Robolectric turns every compat change on; Android answers this one from the target.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != CHANGE_TEXT_TOASTS_IN_THE_SYSTEM
                        || context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.Q;
            }
        });
        try {
            Toast toast = reflector(ToastReflector.class).makeText(context, text, duration);
            toast.setText(text);
            return toast;
        } finally {
            Compatibility.clearBehaviorChangeDelegate();
        }
    }

    @Implementation
    @Override
    protected View getView() {
        return reflector(ToastReflector.class, realToast).getView();
    }

    @ForType(Toast.class)
    interface ToastReflector {
        @Static
        @Direct
        Toast makeText(Context context, CharSequence text, int duration);

        @Direct
        View getView();
    }
}
