/*
 * Plays one audio title on a portrait screen. onCreate asks the server for the resume second,
 * stream key, title and listen count, then builds an ExoPlayer over a URL made from that key and
 * leaves it paused until it is ready. The shared eventListener drives the rest: on the first READY
 * it seeks to the resume second, unlocks the controls and starts a 30-second loop that reports the
 * position. On ENDED, or IDLE near the end, it announces the minutes heard and closes the screen.
 * Button handlers pause, resume and jump 180 seconds, a call receiver pauses on incoming calls,
 * and onDestroy reports a last position with close=1 before releasing the player.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.PhoneCallReceiver;

/**
 * Fields are shared between the HTTP callbacks, the player listener, the button handlers and the
 * call receiver, all of which run on the main thread.
 */
public class AscoltaFilmNewActivity extends PortraitActivity {

    /**
     * Created in onCreate and replaced once in the server success path; eventListener is attached
     * to both instances.
     */
    SimpleExoPlayer player;

    /**
     * Tracks what the play button shows, not the player's own state; pause() and CallReceiver
     * toggle it. Starting false means the first tap on the play button starts playback.
     */
    boolean isPlaying = false;
    String locandina;
    String id_film;
    String chiave_film;
    String titolo_film;

    Button btn_play_pause;
    Button btn_avanti;
    Button btn_indietro;

    /**
     * Resume point in seconds from the server's start_from; the first READY multiplies it by 1000,
     * so 125 becomes seekTo(125000).
     */
    int sec_ascoltati;
    int durata_film;

    Context mContext;
    Handler handler;

    ImageView img_copertina;
    /**
     * Set from the server's ascolti; a value of 1 picks the "one of two" end announcement, and any
     * other value picks the "two of two" one.
     */
    int num_ascolti;

    /**
     * Stays 0 until the first READY has been handled, then 1. It guards the one-time setup in that
     * case and decides whether onDestroy sends the final position.
     */
    int first = 0;

    /**
     * loading_avvio is shown from the server reply until the first READY; loading is shown from
     * here until the reply has been handled.
     */
    private Dialog loading_avvio;
    private Dialog loading;

    LinearLayout lin_buttons_film;

    /**
     * Counts back jumps; only indietro30s changes it.
     */
    int n_indietro;

    Helper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;

        setContentView(R.layout.activity_ascolta_film);

        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        receiver = new CallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(receiver, intentFilter);

        setTitle("Ascolta Opera");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        // Toolbar title and toolbar content are excluded from accessibility, so screen readers
        // skip them.
        title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        handler = new Handler();
        loading = Helper.loading(AscoltaFilmNewActivity.this, "Caricamento", "Caricamento in corso...");
        loading_avvio = Helper.loading(AscoltaFilmNewActivity.this, "Caricamento", "Avvio dell'opera in corso...");
        this.loading.show();

        n_indietro = 0;

        img_copertina = findViewById(R.id.img_copertina);

        btn_indietro = findViewById(R.id.btn_indietro);
        btn_play_pause = findViewById(R.id.btn_play);
        btn_avanti = findViewById(R.id.btn_avanti);

        // The three controls stay disabled until the first READY. At that point play and back are
        // enabled, while forward is only enabled by pause() when playback starts.
        btn_indietro.setEnabled(false);
        btn_play_pause.setEnabled(false);
        btn_avanti.setEnabled(false);
        btn_play_pause.setBackgroundResource(R.drawable.btn_loading);
        btn_play_pause.setText("Caricamento dell'opera in corso. Attendere");

        // No null check: the launching Intent must carry extras with id_film and locandina, or
        // these lines throw.
        Bundle extras = getIntent().getExtras();
        id_film = extras.getString("id_film");
        locandina = extras.getString("locandina");

        // This first player never gets a media source. It keeps player non-null, so onDestroy can
        // stop and release it if the screen closes before the server replies.
        TrackSelector trackSelector = new DefaultTrackSelector(null);
        LoadControl loadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

        player.addListener(eventListener);

        // The cover image loads asynchronously from the poster file name in locandina.
        Picasso.with(this)
                .load("https://www.film-audio.example/gestionale/upload_locandine/" + locandina)
                .into(img_copertina);

        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("nfjsjmnfjkds", "fsdniosfism " + helper.getIdPersona(mContext));
        RequestParams params = new RequestParams();
        // The request identifies the user and contract year through Helper and the title through
        // id_film.
        params.add("IDPERSONA", helper.getIdPersona(mContext));
        params.add("ANNO_CONTRATTO", helper.getAnnoContratto(mContext));
        params.add("id", id_film);
        params.add("c", id_film);
        // 20-second timeout; a timeout or any HTTP error reaches onFailure.
        client.setTimeout(20000);
        client.get("https://www.film-audio.example/app/mobile/film_listen.new.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AscoltaFilmNewActivity.this.mContext);
                builder.setMessage(getResources().getString(R.string.errore_ascolto))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AscoltaFilmNewActivity.this.finish();
                            }
                        })
                ;
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                Log.i("errorerror", "errorerror " + statusCode + " --- " + responseString);
                loading.hide();
                AscoltaFilmNewActivity.this.finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject obj;

                try {
                    Log.i("fdmsdkmdfskl", "fsdniosfism " + responseString);
                    obj = new JSONObject(responseString);
                    // Success is the string "0" in error. Any other value shows the server's
                    // message with an OK button that closes the screen. A missing key throws
                    // JSONException and lands in the catch below.
                    if (!obj.getString("error").equals("0")) {
                        Helper.showAlertDialog(AscoltaFilmNewActivity.this, obj.getString("message"));
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                AscoltaFilmNewActivity.this).create();

                        // Setting Dialog Title
                        alertDialog.setTitle("Alert Dialog");

                        // Setting Dialog Message
                        alertDialog.setMessage(obj.getString("message"));

                        // Setting OK Button
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AscoltaFilmNewActivity.this.finish();
                            }
                        });

                        alertDialog.show();
                        loading.hide();
                    } else {
                        // These fields are read later: sec_ascoltati at the first READY,
                        // chiave_film and titolo_film by the position reports and the pause
                        // announcement, and num_ascolti at the end.
                        AscoltaFilmNewActivity.this.sec_ascoltati = obj.getInt("start_from");
                        AscoltaFilmNewActivity.this.chiave_film = obj.getString("chiave_film");
                        AscoltaFilmNewActivity.this.titolo_film = obj.getString("titolo_film");
                        AscoltaFilmNewActivity.this.num_ascolti = obj.getInt("ascolti");
                        // The stream URL is built by plain concatenation, with no URL encoding of
                        // the key or ids.
                        String url = "https://film-audio.example/app/mobile/film2play.php?key=" + AscoltaFilmNewActivity.this.chiave_film + "&IDPERSONA=" + helper.getIdPersona(mContext) + "&CODICE_FILM=" + AscoltaFilmNewActivity.this.id_film;
                        Log.i("nfjsjmnfjkds", "fsdniosfism " + url);
                        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
                        DefaultLoadControl loadControl = new DefaultLoadControl();
                        // The player made in onCreate is released before this one replaces it.
                        AscoltaFilmNewActivity.this.player.release();
                        AscoltaFilmNewActivity.this.player = ExoPlayerFactory.newSimpleInstance(AscoltaFilmNewActivity.this.mContext,
                                trackSelector, loadControl);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(AscoltaFilmNewActivity.this.mContext, Util.getUserAgent(AscoltaFilmNewActivity.this.mContext, "cineaudioteca"));
                        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        // Null event handler and listener, so this source reports load problems
                        // only through the player itself.
                        MediaSource audioSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);

                        // The listener is attached before prepare, so every state change from
                        // preparation, including the first READY, reaches eventListener.
                        AscoltaFilmNewActivity.this.player.addListener(AscoltaFilmNewActivity.this.eventListener);
                        AscoltaFilmNewActivity.this.player.prepare(audioSource);

                        // Preparing with playWhenReady false lets the player buffer and reach
                        // READY silently; sound only starts when pause() sets it to true.
                        AscoltaFilmNewActivity.this.player.setPlayWhenReady(false);
                        loading.hide();
                        loading_avvio.show();
                    }
                } catch (JSONException e) {
                    // A parse error or missing key shows the error text and hides loading. The
                    // screen stays open with every control disabled.
                    e.printStackTrace();
                    Helper.showAlertDialog(AscoltaFilmNewActivity.this, getResources().getString(R.string.errore_ascolto));
                    loading.hide();
                }
            }
        });

    }

    /**
     * Posts a runnable that calls storeTime30s after 30 s and then reposts itself every 30 s until
     * onDestroy clears the handler. It is called only from the first READY, so a single chain
     * runs. The position is read even while paused, so the same second can be sent repeatedly.
     */
    public void scheduleSendTime() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    storeTime30s();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The exception from storeTime30s is caught before this line, so a failed report
                // does not break the chain.
                handler.postDelayed(this, 30000);
            }
        }, 30000);
    }

    /**
     * Only onPlayerStateChanged acts; the other callbacks just log.
     */
    private ExoPlayer.EventListener eventListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            Log.i("EXO", "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
            Log.i("EXO", "onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i("EXO", "onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i("EXO", "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                    + " playbackState = " + playbackState);
            switch (playbackState) {
                // The end announcement turns milliseconds into whole minutes with integer
                // division: 5,430,000 ms becomes 5430 s, then 90 minutes. finish() then leads to
                // onDestroy and its final report.
                case ExoPlayer.STATE_ENDED:
                    Log.i("EXO", "Playback ended!");
                    if (num_ascolti == 1) {
                        btn_play_pause.announceForAccessibility(player.getCurrentPosition() / 1000 / 60 + " minuti ascoltati. Ascolto uno di due dell'opera terminato");
                    } else {
                        btn_play_pause.announceForAccessibility(player.getCurrentPosition() / 1000 / 60 + " minuti ascoltati. Ascolto due di due dell'opera terminato. Titolo trasferito in storico ascolti");
                    }
                    finish();
                    break;
                case ExoPlayer.STATE_READY:
                    // Later READY states after seeks or buffering skip this block, because first
                    // is set to 1 at its end.
                    if (first == 0) {
                        // The resume second is turned into milliseconds for seekTo.
                        player.seekTo(sec_ascoltati * 1000);
                        btn_play_pause.setBackgroundResource(R.drawable.btn_play);
                        btn_play_pause.setText("Play");
                        btn_play_pause.setEnabled(true);
                        btn_indietro.setEnabled(true);
                        // Position reports start 30 s after this point; nothing is sent before the
                        // first READY.
                        scheduleSendTime();
                        loading_avvio.hide();
                        // Duration in milliseconds cast to int, which holds up to 2,147,483,647
                        // ms, about 24.8 days.
                        durata_film = (int) player.getDuration();
                        Log.i("dsaiubnasndjd", "ndaskdmlkdsa");
                        // After one second the play button is focused and sends a focused
                        // accessibility event, so a screen reader lands on it once the loading
                        // dialog is gone.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                btn_play_pause.clearFocus();
                                btn_play_pause.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                btn_play_pause.requestFocus();
                                btn_play_pause.setFocusableInTouchMode(true);
                            }
                        }, 1000);
                        first = 1;
                    }
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    Log.i("EXO", "Playback buffering!");
                    break;
                case ExoPlayer.STATE_IDLE:
                    Log.i("EXO", "ExoPlayer idle! " + player.getCurrentPosition() + " --- " + player.getDuration());

                    // Less than 5000 ms left counts as finished: duration 600000 ms and position
                    // 597000 ms leave 3000 ms, so the screen announces and closes.
                    if (player.getDuration() - player.getCurrentPosition() < 5000) {
                        if (num_ascolti == 1) {
                            btn_play_pause.announceForAccessibility(player.getCurrentPosition() / 1000 / 60 + " minuti ascoltati. Ascolto uno di due dell'opera terminato");
                        } else {
                            btn_play_pause.announceForAccessibility(player.getCurrentPosition() / 1000 / 60 + " minuti ascoltati. Ascolto due di due dell'opera terminato. Titolo trasferito in storico ascolti");
                        }
                        finish();
                    } else {
                        // Otherwise it seeks 2 ms back from the current position and sets
                        // playWhenReady, leaving isPlaying and the button as they were.
                        player.seekTo(player.getCurrentPosition() - 2);
                        player.setPlayWhenReady(true);
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.i("EXO", "onPlaybackError: " + e.getMessage());
        }

        @Override
        public void onPositionDiscontinuity() {
            Log.i("EXO", "onPositionDiscontinuity");
        }
    };

    /**
     * Sends the position in whole seconds with close=1; 754,900 ms is sent as "754". onDestroy is
     * its only caller, and the response is ignored.
     */
    private void storeTime() throws UnsupportedEncodingException {
        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("storestore", "storestore " + player.getCurrentPosition() / 1000);
        RequestParams params = new RequestParams();
        params.add("IDPERSONA", helper.getIdPersona(mContext));
        params.add("ANNO_CONTRATTO", helper.getAnnoContratto(mContext));
        params.add("seconds", player.getCurrentPosition() / 1000 + "");
        params.add("action", "resume");
        params.add("close", "1");
        params.add("chiave_film", chiave_film);
        params.add("audio_code", id_film);
        params.add("title", titolo_film);
        client.setTimeout(20000);
        // Both handlers are empty, so a failed send is neither retried nor shown.
        client.get("https://www.film-audio.example/app/mobile/store_current_audio_time.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

        });
    }

    /**
     * Same request as storeTime except close is 0; the 30-second loop calls it.
     */
    private void storeTime30s() throws UnsupportedEncodingException {
        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("storestore", "storestore " + player.getCurrentPosition() / 1000);
        RequestParams params = new RequestParams();
        params.add("IDPERSONA", helper.getIdPersona(mContext));
        params.add("ANNO_CONTRATTO", helper.getAnnoContratto(mContext));
        params.add("seconds", player.getCurrentPosition() / 1000 + "");
        params.add("action", "resume");
        params.add("close", "0");
        params.add("chiave_film", chiave_film);
        params.add("audio_code", id_film);
        params.add("title", titolo_film);
        client.setTimeout(20000);
        // Responses are ignored; the next report follows 30 s later regardless.
        client.get("https://www.film-audio.example/app/mobile/store_current_audio_time.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // A null token removes every pending callback, including the reposting report runnable, so
        // no report runs against the released player. The one-second focus runnable was posted to
        // a separate Handler and is not cleared here.
        handler.removeCallbacksAndMessages(null);
        try {
            // Reads the player's position, so it runs before the player is stopped. Before the
            // first READY there is no position, and the one stored on the server stays.
            if (first == 1) storeTime();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        player.stop();
        player.release();

    }

    /**
     * Toggles on isPlaying rather than on the player's state. Pausing disables both jump buttons
     * and announces the title; resuming enables both jump buttons, which is the first time
     * btn_avanti becomes enabled.
     */
    public void pause(View view) {
        Log.i("seekseek", "seekseek " + player.getCurrentPosition() / 1000);
        if (isPlaying) {
            player.setPlayWhenReady(false);
            isPlaying = false;
            btn_play_pause.setBackgroundResource(R.drawable.btn_play);
            btn_play_pause.setText("Play");
            btn_indietro.setEnabled(false);
            btn_avanti.setEnabled(false);
            view.announceForAccessibility("In pausa " + titolo_film);
        } else {
            player.setPlayWhenReady(true);
            isPlaying = true;
            btn_play_pause.setBackgroundResource(R.drawable.btn_pause);
            btn_play_pause.setText("Pause");
            btn_indietro.setEnabled(true);
            btn_avanti.setEnabled(true);
        }
    }

    /**
     * Jumps back 180 s, never below 0 and, once past 900 s, never below 900 s. At 100 s it goes to
     * 0, at 600 s to 420 s, at 1000 s to 900 s because 820 is under 900, and at 2000 s to 1820 s.
     * Seconds come from integer division of milliseconds.
     */
    public void indietro30s(View view) {
        n_indietro++;
        if (player.getCurrentPosition() / 1000 - 180 < 0) {
            player.seekTo(0);
        } else {
            if (player.getCurrentPosition() / 1000 < 900) {
                player.seekTo(player.getCurrentPosition() - 180000);
                Log.i("adnsajksdjnkdasnjkad", "ndsnsjkdsnkjdsn 111 " + (player.getCurrentPosition() / 1000 - 180));
            } else {
                if (player.getCurrentPosition() / 1000 - 180 < 900) {
                    player.seekTo(900000);
                    Log.i("adnsajksdjnkdasnjkad", "ndsnsjkdsnkjdsn 222 " + (player.getCurrentPosition() / 1000 - 180));
                } else {
                    player.seekTo(player.getCurrentPosition() - 180000);
                    Log.i("adnsajksdjnkdasnjkad", "ndsnsjkdsnkjdsn 333 " + (player.getCurrentPosition() / 1000 - 180));
                }
            }
        }

        // Announces whole minutes of the position read right after the seek.
        view.announceForAccessibility(player.getCurrentPosition() / 1000 / 60 + " minuti");
        Log.i("indietroindietro", "indietroindietrompmpmp " + player.getCurrentPosition() / 1000 / 60);
    }

    /**
     * Jumps forward 180 s. If that reaches or passes the end in whole seconds, it seeks to 5 s
     * before the end instead: with a 3600 s duration and a 3500 s position, 3680 ≥ 3600 gives
     * seekTo(3595000).
     */
    public void avanti30s(View view) {

        if (player.getCurrentPosition() / 1000 + 180 >= player.getDuration() / 1000) {
            player.seekTo(player.getDuration() - 5000);
        } else {
            player.seekTo(player.getCurrentPosition() + 180000);
        }
        view.announceForAccessibility(player.getCurrentPosition() / 1000 / 60 + " minuti");
        Log.i("avantiavanti", "avantiavantimpmpmp " + player.getCurrentPosition() / 1000 / 60);
    }

    /**
     * The field initializer runs before onCreate, which assigns the CallReceiver instance
     * registered there.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Broadcast receiver for handling incoming and outgoing
     * calls.
     */
    public class CallReceiver extends PhoneCallReceiver {

        private String LOG_TAG = CallReceiver.class.getSimpleName();

        /**
         * Only an incoming call acts: it pauses exactly as pause() does but with no announcement,
         * and playback resumes only on a later tap. The other hooks just log.
         */
        @Override
        protected void onIncomingCallReceived(Context context, String number, Date start) {
            Log.i("callcallcall", "onIncomingCallReceived " + number);
            if(isPlaying) {
                player.setPlayWhenReady(false);
                isPlaying = false;
                btn_play_pause.setBackgroundResource(R.drawable.btn_play);
                btn_play_pause.setText("Play");
                btn_indietro.setEnabled(false);
                btn_avanti.setEnabled(false);
            }
        }

        @Override
        protected void onIncomingCallAnswered(Context context, String number, Date start) {
            Log.i("callcallcall", "onIncomingCallAnswered " + number);
        }

        @Override
        protected void onIncomingCallEnded(Context context, String number, Date start, Date end) {
            Log.i("callcallcall", "onIncomingCallEnded " + number);
        }

        @Override
        protected void onOutgoingCallStarted(Context context, String number, Date start) {
            Log.i("callcallcall", "onOutgoingCallStarted " + number);
        }

        @Override
        protected void onOutgoingCallEnded(Context context, String number, Date start, Date end) {
            Log.i("callcallcall", "onOutgoingCallEnded " + number);
        }

        @Override
        protected void onMissedCall(Context context, String number, Date start) {
            Log.i("callcallcall", "onMissedCall " + number);
        }

    }

    /**
     * Opens the detail screen for the title id stored in v's tag; a null tag throws here. id_film
     * goes in twice with the same value, and the bundle adds show_add_playlist=1.
     * FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not an Activity.
     */
    public void vaiFilm(View v, Context context) {
        Intent intent = new Intent(v.getContext(), CatalogoDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id_film", v.getTag().toString());
        Bundle bundle = new Bundle();
        bundle.putString("id_film", v.getTag().toString());
        bundle.putInt("show_add_playlist", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
