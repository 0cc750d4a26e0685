/*
 * Runs a live chat screen over a Socket.IO connection, with Google sign-in deciding who may post.
 * The socket is built when the instance is created, its listener is registered and the connection
 * opened in onCreate, and both are undone in onDestroy. Incoming events are parsed on the UI
 * thread into Message objects and appended through updateMessage, which locally sent messages also
 * use. Sign-in runs from the Google client's intent through onActivityResult and
 * handleSignInResult, sends the ID token to the backend login, stores the returned User through
 * SharedPrefHelper and toggles the input controls with updateUI. Song tags in the input travel as
 * "properties" ranges carrying Song extras, in both directions.
 */
package com.zendafen.saphira.musicplayer.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.MessageAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.interfaces.MessageExtraType;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Message;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.models.entities.message.Property;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.APIUlti;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.KeyboardUtil;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.SongSpan;
import com.zendafen.saphira.musicplayer.utils.TagSongHandler;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BasePlayFragment, whose handleSaveQueueAndPlaySong plays a song tapped inside a chat
 * message.
 */
public class ChatFragment extends BasePlayFragment {

    private MessageAdapter msgAdapter;
    private LinearLayoutManager mLayoutManager;

    private RecyclerView messageRV;
    private EditText chatInput;
    private SignInButton signIn;
    private ImageView signOut;
    private ImageView currentSongAction;
    private View tools;
    private View sendWrapper;
    private ImageView send;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * One list is shared by the history load, the live listener and local sends, and the adapter
     * receives this same reference on every update.
     */
    private List<Message> messages = new ArrayList<>();

    /**
     * Request code passed with the sign-in intent; onActivityResult handles only results that
     * carry it.
     */
    private static final int RC_GET_TOKEN = 9002;
    private Socket mSocket;

    {
        // Instance initializer that runs before onCreate, so the socket exists when onCreate
        // registers the listener; if the URI is rejected, the exception is swallowed and mSocket
        // stays null.
        try {
            String token = "YOUR_CHAT_TOKEN";
            mSocket = IO.socket(APIUlti.CHAT_URL + "?token=" + token);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Socket.IO calls this off the main thread, so the body moves to the UI thread before it
     * touches the list and the adapter; it does nothing once the fragment has no activity.
     */
    private Emitter.Listener onNewMessage = args -> {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {
            // The payload must hold username, msg, color and created_at; if any is missing, a
            // JSONException is thrown and the catch below drops the whole message without a trace.
            JSONObject data = (JSONObject) args[0];

            String username;
            String message;
            String color;
            Long createdAt;
            try {
                username = data.getString("username");
                message = data.getString("msg");
                color = data.getString("color");
                createdAt = data.getLong("created_at");

                Message msg = new Message();
                msg.setUsername(username);

                if (data.has("user_id")) {
                    msg.setUserId(data.getInt("user_id"));
                } else {
                    // A message without user_id gets -1, so the own-message check below treats it
                    // as another user's unless the session user's id is also -1.
                    msg.setUserId(-1);
                }

                if(data.has("properties")) {
                    // Re-parsing the value's string form accepts both a nested JSON array and a
                    // string that contains one.
                    JSONArray properties = new JSONArray(data.get("properties").toString());

                    List<Property> listProperties = new ArrayList<>();
                    for(int i=0; i< properties.length(); i++) {
                        JSONObject item = (JSONObject) properties.get(i);
                        Property property = new Property();
                        property.setType(item.getString("type"));
                        property.setStart(item.getInt("start"));
                        property.setEnd(item.getInt("end"));
                        if(item.has("extra")) {
                            // Only song-type ranges have their extra turned into a Song through
                            // Gson; other types keep their start and end but carry no extra.
                            if(item.getString("type").equals(MessageExtraType.SONG.getValue())) {
                                Song song = new Gson().fromJson(item.get("extra").toString(), Song.class);
                                property.setExtra(song);
                            }
                        }

                        listProperties.add(property);
                    }
                    msg.setProperties(listProperties);
                }

                msg.setMsg(message);
                msg.setCreatedAt(createdAt);
                msg.setColor(color);
                User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
                // Own messages are already shown when sent
                if(user == null || user.getId() != msg.getUserId()) {
                    updateMessage(msg);
                }
            } catch (JSONException e) {
            }

        });
    };

    /**
     * Appends, hands the list to the adapter, redraws every row and scrolls toward the position
     * equal to the list size. It must run on the UI thread; both callers do.
     */
    private void updateMessage(Message msg) {
        messages.add(msg);
        msgAdapter.updateData(messages);
        msgAdapter.notifyDataSetChanged();
        messageRV.smoothScrollToPosition(messages.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An ID token is requested because the backend login call takes the Google ID token rather
        // than the account itself.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // The client exists only if the fragment was attached here; getIdToken and signOut use it
        // without a null check.
        if (getActivity() != null) {
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }
        Config config = SharedPrefHelper.getInstance(getContext()).getConfig();

        // The event name comes from the stored Config, and onDestroy looks it up the same way to
        // remove the listener.
        mSocket.on(config.getMessageEvent(), onNewMessage);
        mSocket.connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        chatInput = view.findViewById(R.id.chat_input);
        signIn = view.findViewById(R.id.sign_in_button);
        currentSongAction = view.findViewById(R.id.current_song_action);
        tools = view.findViewById(R.id.tools);
        sendWrapper = view.findViewById(R.id.send_wrapper);
        send = view.findViewById(R.id.send);

        // Replaces the label text inside the Google button, which has no direct setter for it.
        setGooglePlusButtonText(signIn, "Sign in to chat and sync your playlists");

        signIn.setOnClickListener((v) -> {
            getIdToken();
        });

        send.setOnClickListener(v -> {
            // Input that is empty or only whitespace is ignored.
            if (chatInput.getText().toString().trim().equals(""))
                return;

            Config config = SharedPrefHelper.getInstance(getContext()).getConfig();
            if (getActivity() == null) {
                Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            if (sessionUser == null) {
                Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            Message msg = new Message();
            msg.setUserId(sessionUser.getId());
            // The display name falls back to the email when the name is null or empty.
            if (sessionUser.getName() != null && !sessionUser.getName().equals("")) {
                msg.setUsername(sessionUser.getName());
            } else {
                msg.setUsername(sessionUser.getEmail());
            }

            msg.setMsg(chatInput.getText().toString());
            msg.setColor(sessionUser.getColor());
            msg.setCreatedAt(System.currentTimeMillis());
            Gson gson = new Gson();
            try {
                // Each SongSpan in the input becomes a song property with character offsets, the
                // same shape onNewMessage parses. For "hi Yesterday" with the tag over
                // "Yesterday", the property is start 3, end 12.
                SongSpan[] listSpans =  chatInput.getText().getSpans(0, chatInput.length(), SongSpan.class);
                List<Property> listProperties = new ArrayList<>();
                for (SongSpan span : listSpans) {
                    int start = chatInput.getEditableText().getSpanStart(span);
                    int end = chatInput.getEditableText().getSpanEnd(span);
                    Log.d("mylog", start + " " + end + span.getSong().getTitle());
                    Property property = new Property();
                    property.setType(MessageExtraType.SONG.getValue());
                    property.setStart(start);
                    property.setEnd(end);
                    property.setExtra(span.getSong());
                    listProperties.add(property);
                }
                msg.setProperties(listProperties);

                // Gson serializes the Message, and the result is wrapped in a JSONObject so
                // Socket.IO sends it as an object under the configured send event.
                JSONObject jsonObj = new JSONObject(gson.toJson(msg));
                mSocket.emit(config.getEventSend(), jsonObj);
                // The message is shown at once; when the server echoes it back, onNewMessage skips
                // it because the user ids match.
                chatInput.setText("");
                updateMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });

        currentSongAction.setOnClickListener(v -> {
            List<Song> queue = SharedPrefHelper.getInstance(getContext()).getQueue();
            // The index defaults to -1 when none is stored, so the check rejects a missing index,
            // an empty queue and an index past the end.
            int index = SharedPrefHelper.getInstance(getContext()).getQueueIndex(-1);

            if(index < 0 || queue.isEmpty() || index >= queue.size()) {
                Toast.makeText(getContext(), getText(R.string.play_song_first), Toast.LENGTH_LONG).show();
                return;
            }

            Song song = queue.get(index);
            chatInput.requestFocus();
            // The song at the current queue index is passed to TagSongHandler for the focused
            // input.
            TagSongHandler tagSongHandler = new TagSongHandler(chatInput);
            tagSongHandler.insert(song);
        });

        signOut = view.findViewById(R.id.sign_out_btn);
        signOut.setOnClickListener(v -> {
            signOut();
        });

        if (getContext() != null) {

            // A cached Google account is logged in silently with its token: success shows the
            // controls and stores the user, and a null user clears both.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());

            if (account != null) {
                String idToken =  account.getIdToken();
                RequestService.getInstance(null).login("google", idToken, new APICallback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        if (data != null) {
                            updateUI(account);
                            SharedPrefHelper.getInstance(ChatFragment.this.getContext()).saveSessionUser(data);
                        } else {
                            updateUI(null);
                            SharedPrefHelper.getInstance(ChatFragment.this.getContext()).saveSessionUser(null);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // After a login network error, interactive sign-in is started only if a
                        // session user was stored earlier.
                        if (SharedPrefHelper.getInstance(getActivity()).getSessionUser() != null) {
                            getIdToken();
                        }
                    }
                });

            }
        }

        if (getActivity() != null) {
            // Constructed only for its effect on the activity and view; the instance is not kept.
            new KeyboardUtil(getActivity(), view);
        }
        // Must run before any updateMessage call, because it creates messageRV and msgAdapter.
        setupChat(view);
        return view;
    }

    private void setupChat(View view) {
        // recycler view setup

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        messageRV = view.findViewById(R.id.msg_list);

        messageRV.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(view.getContext());
        messageRV.setLayoutManager(mLayoutManager);

        msgAdapter = new MessageAdapter(R.layout.row_message, getContext());
        // Tapping a song in a message plays it as a one-song queue at index 0, then expands the
        // sliding player panel when the host is MainActivity.
        msgAdapter.setListener(song -> {
            List<Song> listSong = new ArrayList<>();
            listSong.add(song);
            handleSaveQueueAndPlaySong(listSong, 0);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        messageRV.setAdapter(msgAdapter);

        // History is fetched again every time the view is created.
        RequestService.getInstance(null).getMessages(new APICallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> data) {
                // The fragment and its list outlive a recreated view, so the history replaces
                // what the list held.
                messages.clear();
                messages.addAll(data);
                msgAdapter.updateData(messages);
                msgAdapter.notifyDataSetChanged();
                if(getActivity() != null) {
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Returns milliseconds per pixel; at 440 dpi this is about 0.023 ms,
                            // so the scroll is quick.
                            return 10f / displayMetrics.densityDpi;
                        }

                        @Override
                        protected int getVerticalSnapPreference() {
                            // Aligns the top of the target item with the top of the list.
                            return LinearSmoothScroller.SNAP_TO_START ;
                        }
                    };
                    smoothScroller.setTargetPosition(messages.size());
                    // Jumps to five items before the end first so the smooth scroll covers only a
                    // short distance: with 40 messages it jumps to 35, then glides toward 40.
                    mLayoutManager.scrollToPosition(messages.size() - 5);
                    mLayoutManager.startSmoothScroll(smoothScroller);
                }
            }

            @Override
            public void onError(NetworkError error) {

            }
        });

        // Keep the latest messages in view when the list gets shorter (e.g. keyboard shown)
        messageRV.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // The scroll runs only when the list's bottom edge moved up.
            if (bottom < oldBottom) {
                // Same fast scroller as after the history load.
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 10f / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START ;
                    }
                };
                smoothScroller.setTargetPosition(messages.size());
                mLayoutManager.scrollToPosition(messages.size() - 5);
                mLayoutManager.startSmoothScroll(smoothScroller);
            }
        });
    }

    /**
     * Opens the Google sign-in activity; its result comes back through onActivityResult with
     * RC_GET_TOKEN.
     */
    private void getIdToken() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_GET_TOKEN);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; the catch resets
            // the UI to the signed-out state.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String idToken =  account.getIdToken();
                RequestService.getInstance(null).login("google", idToken, new APICallback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        if (data != null) {
                            updateUI(account);
                            SharedPrefHelper.getInstance(ChatFragment.this.getContext()).saveSessionUser(data);
                        } else {
                            updateUI(null);
                            SharedPrefHelper.getInstance(ChatFragment.this.getContext()).saveSessionUser(null);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // A failed login only shows a toast; the visible controls and the stored
                        // user are left as they were.
                        Toast.makeText(getActivity(), getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("mylog", "handleSignInResult:error", e);
            updateUI(null);
        }
    }

    private void signOut() {
        if (getActivity() == null) {
            return;
        }

        // Ends the Google session, then, when the task completes with success or failure, hides
        // the chat controls and clears the stored user.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(getActivity(), task -> {
                    updateUI(null);
                    SharedPrefHelper.getInstance(getContext()).saveSessionUser(null);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GET_TOKEN) {
            // Turns the returned intent into a task that handleSignInResult unwraps.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * A non-null account shows the input, send button, tools and sign-out; null shows only
     * sign-in. Sign-out is hidden as INVISIBLE so it keeps its space, while the others become
     * GONE.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            signIn.setVisibility(View.GONE);
            signOut.setVisibility(View.VISIBLE);
            tools.setVisibility(View.VISIBLE);
            sendWrapper.setVisibility(View.VISIBLE);
            chatInput.setVisibility(View.VISIBLE);
        } else {
            signIn.setVisibility(View.VISIBLE);
            signOut.setVisibility(View.INVISIBLE);
            tools.setVisibility(View.GONE);
            sendWrapper.setVisibility(View.GONE);
            chatInput.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting and removing the listener stop onNewMessage from firing after the fragment
        // is destroyed.
        mSocket.disconnect();
        Config config = SharedPrefHelper.getInstance(getContext()).getConfig();
        mSocket.off(config.getMessageEvent(), onNewMessage);
    }

    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }
}
