/*
 * Drives the chat tab end to end under Robolectric. setUp resets the host wiring, stores the
 * server's config as launchMain does, opens MainActivity and taps the chat tab, then keeps the
 * ChatFragment in a field that the view, row and count helpers all read. Sign-in is done by
 * answering the Google sign-in request with a crafted result intent, and every server answer is
 * awaited with Host.waitFor, which runs the main looper. A second Socket.IO client acts as another
 * user, both to push a message into the app and to capture what the app sends. tearDown
 * disconnects that client and takes the current activity through pause, stop and destroy.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.chat.ChatFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.SongSpan;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The chat tab against the stand-in chat server, with a second Socket.IO client as another user. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Paths such as "api/v1/messages" are appended with no separator, so each property value must
     * end in a slash.
     */
    private static final String CHAT_URL = System.getProperty("saphira.chat.url");
    private static final String API_URL = System.getProperty("saphira.api.url");

    /**
     * One test replaces this with a rebuilt activity, so tearDown destroys whichever controller is
     * current.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Stays null unless chatFlow opens the second client, hence the null check in tearDown.
     */
    private Socket other;
    /**
     * The helpers read this field, so after the activity is rebuilt the test must look the
     * fragment up again.
     */
    private ChatFragment chat;

    @Before
    public void setUp() throws Exception {
        // Host.start clears the app's singletons and binds MusicService before any activity
        // exists, so each test starts from fresh prefs and a fresh request service.
        Host.start();
        controller = launchMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.navigation_chat).performClick();
        // The lookup is recursive because the fragment can sit in a child fragment manager rather
        // than the activity's own.
        chat = find(main.getSupportFragmentManager(), ChatFragment.class);
        assertNotNull(chat);
    }

    @After
    public void tearDown() {
        // Both guards cover a setUp or test that failed before the field was assigned.
        if (other != null) other.disconnect();
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Stores the server's config and the stats as the splash screen does, then opens MainActivity. */
    static ActivityController<MainActivity> launchMain() {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback, which runs later on the main looper,
        // hand its result out.
        Config[] config = new Config[1];
        RequestService.getInstance(null).getConfig(new APICallback<Config>() {
            @Override
            public void onSuccess(Config response) {
                config[0] = response;
            }

            // An error leaves config[0] null, so the wait below gives up after its 20 s and the
            // "config" assertion fails.
            @Override
            public void onError(NetworkError error) {
            }
        });
        assertTrue("config", Host.waitFor(() -> config[0] != null));
        SharedPrefHelper.getInstance(app).saveConfig(config[0]);
        // The stats take the current time as install time and otherwise hold the constructor's
        // defaults.
        SharedPrefHelper.getInstance(app).saveAppStats(new AppStats(System.currentTimeMillis()));
        // setup() runs create, start and resume; visible() attaches the window so views are
        // measured and can be drawn.
        return Robolectric.buildActivity(MainActivity.class).setup().visible();
    }

    /**
     * Depth-first over each fragment and then its child manager, returning the first instance of
     * type. It returns null when no manager in the tree holds one.
     */
    static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T found = find(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Blocking GET on the calling thread that returns the whole body as UTF-8; a failed connection
     * throws out of the test.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The generic return lets callers assign straight to EditText, RecyclerView and so on; a wrong
     * type fails with ClassCastException at the assignment.
     */
    private <V extends View> V view(int id) {
        return chat.getView().findViewById(id);
    }

    /** The message row at position, bound by the chat's adapter as the list binds it. */
    private TextView row(int position) {
        RecyclerView list = view(R.id.msg_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A fresh holder is created and bound for every call, so any position can be read,
        // including rows not laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.message);
    }


    private static int playbackState() {
        // The session is read from MusicService's private field; a session with no state set yet
        // counts as STATE_NONE.
        MediaSessionCompat session = ReflectionHelpers.getField(Host.musicService, "mSession");
        PlaybackStateCompat state = session.getController().getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private int count() {
        // Counts the adapter's items rather than visible rows, so it includes messages scrolled
        // out of view.
        return ((RecyclerView) view(R.id.msg_list)).getAdapter().getItemCount();
    }

    /** Taps the sign-in button and answers the sign-in intent with an account carrying idToken. */
    private void signIn(String idToken, String email, String name) {
        // The sign-in button forwards its inner button's clicks, where a tap lands.
        ((ViewGroup) view(R.id.sign_in_button)).getChildAt(0).performClick();
        // The tap starts the sign-in activity for a result; the test reads that recorded request
        // instead of running it.
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.getAction());
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
        // The crafted extras go back as RESULT_OK for that same request, so the code that started
        // it receives an account with this id token.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, result);
    }

    private void assertSignedIn(boolean signedIn) {
        // Signed in means the input and send wrapper show and the sign-in button is gone; signed
        // out is the exact reverse.
        int shown = signedIn ? View.VISIBLE : View.GONE;
        assertEquals(shown, view(R.id.chat_input).getVisibility());
        assertEquals(shown, view(R.id.send_wrapper).getVisibility());
        assertEquals(signedIn ? View.GONE : View.VISIBLE, view(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void chatFlow() throws Exception {
        // The steps run in one test because each depends on the last: the session, the song being
        // played and the open sockets.
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(controller.get());
        // History from the server.
        int history = new JSONArray(get(CHAT_URL + "api/v1/messages")).length();
        // The list is filled asynchronously, so the wait ends only when it holds as many rows as
        // the server returned.
        assertTrue("history", Host.waitFor(() -> count() == history));
        assertEquals("Cleo: Hi all, what are you listening to?", row(0).getText().toString());
        assertSignedIn(false);

        // The view is made again while the fragment stays: the history shows once.
        FragmentManager fm = chat.getParentFragmentManager();
        // Detaching and reattaching destroys and recreates the view but keeps the fragment
        // instance. An equal count afterwards shows that the history was not appended a second
        // time.
        fm.beginTransaction().detach(chat).commitNow();
        fm.beginTransaction().attach(chat).commitNow();
        assertTrue("history again", Host.waitFor(() -> count() > 0));
        assertEquals(history, count());

        // Sign in, then log in to the server.
        signIn("stand-in-id-token-ann", "ann@example.com", "Ann");
        // Login finishes asynchronously: the session user is stored only once the server has
        // answered.
        assertTrue("login", Host.waitFor(() -> prefs.getSessionUser() != null));
        assertEquals("Ann", prefs.getSessionUser().getName());
        assertNotNull(prefs.getSessionUser().getApiToken());
        assertSignedIn(true);

        // Nothing played yet: tagging the current song only gives its toast.
        EditText input = view(R.id.chat_input);
        view(R.id.current_song_action).performClick();
        // With no current song, the action only shows the toast and leaves the input untouched.
        assertEquals(chat.getString(R.string.play_song_first), ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());

        // Another user's message with a tagged song arrives live.
        Socket appSocket = ReflectionHelpers.getField(chat, "mSocket");
        other = IO.socket(CHAT_URL + "?token=other");
        List<JSONObject> relayed = Collections.synchronizedList(new ArrayList<>());
        // Events arrive on the socket's own thread while the test reads on the main thread, hence
        // the synchronized list.
        other.on("new_message", args -> relayed.add((JSONObject) args[0]));
        other.connect();
        assertTrue("sockets", Host.waitFor(() -> other.connected() && appSocket.connected()));
        JSONObject song = new JSONArray(get(API_URL + "api/v1/playlists/3/songs")).getJSONObject(0);
        assertEquals("Night Drive", song.getString("title"));
        // The nonce makes this run's messages distinct from anything already in the server's
        // history, which the checks below search.
        String nonce = Long.toString(System.nanoTime());
        // The range 4 to 15 covers "Night Drive": "try " is 4 characters and the title 11. The row
        // shown later is prefixed with the sender's name, yet the span still covers only the
        // title.
        other.emit("send_message", new JSONObject().put("user_id", 902).put("username", "Dan")
                .put("msg", "try Night Drive " + nonce).put("color", "#FB8C00")
                .put("created_at", System.currentTimeMillis())
                .put("properties", new JSONArray().put(new JSONObject()
                        .put("type", "song").put("start", 4).put("end", 15).put("extra", song))));
        assertTrue("live message", Host.waitFor(() -> count() == history + 1));
        TextView live = row(history);
        assertEquals("Dan: try Night Drive " + nonce, live.getText().toString());

        // Tapping the tagged song plays it.
        ClickableSpan[] tags = ((Spanned) live.getText()).getSpans(0, live.length(), ClickableSpan.class);
        // Exactly one clickable span is expected, made from the message's single song property.
        assertEquals(1, tags.length);
        assertEquals("Night Drive", live.getText().subSequence(((Spanned) live.getText()).getSpanStart(tags[0]),
                ((Spanned) live.getText()).getSpanEnd(tags[0])).toString());
        // Calls the span's click handler directly, as a tap on the title would.
        tags[0].onClick(live);
        TextView miniTitle = controller.get().findViewById(R.id.mini_title);
        assertTrue("plays", Host.waitFor(() -> "Night Drive".contentEquals(miniTitle.getText())
                && playbackState() == PlaybackStateCompat.STATE_PLAYING));
        // The panel moves over several frames; each Host.frame advances the looper 16 ms and
        // draws, until the panel reports EXPANDED.
        assertTrue("player opens", Host.waitFor(() -> {
            Host.frame(controller.get());
            return controller.get().getSlidingPaneLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        }));

        // A blank message is ignored.
        input.setText("   ");
        // A whitespace-only input adds no row, so the count stays at one above the history.
        view(R.id.send).performClick();
        assertEquals(history + 1, count());

        // Tag the current song into a message and send it: shown once, and it reaches the server.
        input.setText("Listen to ");
        // With the cursor at the end, the tagged title is inserted after "Listen to ".
        input.setSelection(input.length());
        view(R.id.current_song_action).performClick();
        assertEquals("Listen to Night Drive", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), SongSpan.class).length);
        // Text appended after the title is not absorbed, because the span is exclusive at both
        // ends.
        input.append(" " + nonce);
        view(R.id.send).performClick();
        assertEquals("", input.getText().toString());
        // The sent message shows at once, before any relay. The same count checked again after the
        // relay shows the app does not add its own message a second time.
        assertEquals(history + 2, count());
        assertEquals("Ann: Listen to Night Drive " + nonce, row(history + 1).getText().toString());
        assertTrue("relayed", Host.waitFor(() -> !relayed.isEmpty()));
        JSONObject sent = relayed.get(0);
        assertEquals("Listen to Night Drive " + nonce, sent.getString("msg"));
        JSONObject tag = sent.getJSONArray("properties").getJSONObject(0);
        // "Listen to " is 10 characters, so the 11-character title runs from 10 to 21.
        assertEquals(10, tag.getInt("start"));
        assertEquals(21, tag.getInt("end"));
        // The property's extra carries the tagged song, whose id is sent as a string.
        assertEquals("1002", tag.getJSONObject("extra").getString("id"));
        // The message is also stored by the server, not only relayed to the other client.
        assertTrue(get(CHAT_URL + "api/v1/messages").contains("Listen to Night Drive " + nonce));
        assertEquals(history + 2, count());

        // Sign out.
        view(R.id.sign_out_btn).performClick();
        assertTrue("signed out", Host.waitFor(() -> prefs.getSessionUser() == null));
        assertSignedIn(false);
        // The Google account is forgotten as well, so the chat has no remembered account to log in
        // with again.
        assertNull(GoogleSignIn.getLastSignedInAccount(controller.get()));
    }

    @Test
    public void rejectedIdTokenShowsLoginFailed() {
        // The server refuses this id token, so login fails with a toast and no session is stored.
        signIn("not-an-account", "eve@example.com", "Eve");
        assertTrue("toast", Host.waitFor(() ->
                chat.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(SharedPrefHelper.getInstance(controller.get()).getSessionUser());
        assertSignedIn(false);
    }

    @Test
    public void rememberedAccountLogsInAgainWhenChatOpens() throws Exception {
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(controller.get());
        // An empty display name is given here so the last step can check the email fallback.
        signIn("stand-in-id-token-bob", "bob@example.com", "");
        assertTrue("login", Host.waitFor(() -> prefs.getSessionUser() != null));
        assertEquals("bob@example.com", prefs.getSessionUser().getEmail());

        // The app starts again with the account remembered but no session: the chat logs in anew.
        controller.pause().stop().destroy();
        prefs.saveSessionUser(null);
        // The history is read first so the wait can also require the rebuilt list to be fully
        // loaded.
        int history = new JSONArray(get(CHAT_URL + "api/v1/messages")).length();
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // The fragment is looked up again because the helpers read the field and the old fragment
        // belonged to the destroyed activity.
        chat = find(controller.get().getSupportFragmentManager(), ChatFragment.class);
        assertTrue("login again", Host.waitFor(() -> prefs.getSessionUser() != null && count() == history));
        assertEquals("bob@example.com", prefs.getSessionUser().getEmail());
        assertSignedIn(true);

        // Bob has no name: his message goes out under his email.
        ((EditText) view(R.id.chat_input)).setText("hello");
        view(R.id.send).performClick();
        // With an empty name, the local row is labelled with the email instead.
        assertEquals("bob@example.com: hello", row(count() - 1).getText().toString());
    }
}
