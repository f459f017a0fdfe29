/*
 * Streams one audiofilm for a listener and keeps the server told how far they got. On create it
 * registers a phone-state receiver, shows a loading dialog and asks the server for the film's
 * start position, key, title and listen count. On success a MediaPlayer is pointed at a streaming
 * URL built from that key and prepared in the background. Once prepared it seeks to the saved
 * position, enables the controls and starts a 30-second cycle that posts the current position to
 * the server; onDestroy cancels the cycle and sends one last save.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.PhoneCallReceiver;

/**
 * The activity is also the completion listener for its own player, attached in onPrepared.
 */
public class AscoltaFilmActivity extends PortraitActivity implements MediaPlayer.OnCompletionListener {

    LinearLayout lin_buttons_film;

    String locandina;
    /**
     * One player for the whole activity: created in onCreate, given a source once the server
     * replies, released in onDestroy.
     */
    MediaPlayer mp;
    ImageView img_copertina;
    Button btn_indietro;
    Button btn_play_pause;
    Button btn_avanti;

    Helper helper;
    Context mContext;
    /**
     * Shown from creation until the first server reply, success or failure, comes back.
     */
    private Dialog loading;
    /**
     * Shown while the stream prepares and hidden in onPrepared.
     */
    private Dialog loading_avvio;
    String id_film;
    /**
     * Key from the listen response, used in the streaming URL and sent with each position save.
     */
    String chiave_film;
    String titolo_film;
    /**
     * Listen count from the server; onCompletion reads 1 as the first of two listens and any other
     * value as the second.
     */
    int num_ascolti;
    /**
     * Created on the main thread in onCreate; carries the repeating save task and is cleared in
     * onDestroy.
     */
    Handler handler;

    /**
     * Duration in milliseconds, set when the player is prepared; it stays 0 before that, which
     * onDestroy uses to skip the final save.
     */
    int durata_film;
    /**
     * Counts rewind presses since the activity was created.
     */
    int n_indietro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;

        setContentView(R.layout.activity_ascolta_film);
        // Listens for phone-state and outgoing-call broadcasts so that a ringing phone can pause
        // playback; unregistered in onDestroy.
        receiver = new CallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        AscoltaFilmActivity.this.registerReceiver(receiver, intentFilter);

        setTitle("Ascolta Opera");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView mTitleTextView = findViewById(R.id.toolbar_title);
        mTitleTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        handler = new Handler();
        // Both dialogs are built up front: the first shows now, the second only once the stream
        // starts preparing.
        loading = Helper.loading(AscoltaFilmActivity.this, "Caricamento", "Caricamento in corso...");
        loading_avvio = Helper.loading(AscoltaFilmActivity.this, "Caricamento", "Avvio dell'opera in corso...");
        loading.show();
        n_indietro = 0;

        img_copertina = findViewById(R.id.img_copertina);
        btn_indietro = findViewById(R.id.btn_indietro);
        btn_play_pause = findViewById(R.id.btn_play);
        btn_avanti = findViewById(R.id.btn_avanti);
        // All three controls start disabled; onPrepared enables play and rewind, and skip-forward
        // is enabled only once playback starts.
        btn_indietro.setEnabled(false);
        btn_play_pause.setEnabled(false);
        btn_avanti.setEnabled(false);

        btn_play_pause.setBackgroundResource(R.drawable.btn_loading);
        btn_play_pause.setText("Caricamento dell'opera in corso. Attendere");

        // The launching intent must carry extras holding id_film and locandina.
        Bundle b = getIntent().getExtras();
        id_film = b.getString("id_film");
        locandina = b.getString("locandina");

        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Loads the poster by its file name into the cover image, independently of the audio
        // request below.
        Picasso.with(AscoltaFilmActivity.this).load("https://www.audiofilm.example/gestionale/upload_locandine/" + locandina).into(img_copertina);

        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("nfjsjmnfjkds", "fsdniosfism "+helper.getIdPersona(mContext));
        RequestParams params = new RequestParams();
        params.add("IDPERSONA", helper.getIdPersona(mContext));
        params.add("ANNO_CONTRATTO", helper.getAnnoContratto(mContext));
        params.add("id", id_film);
        // The same film id is sent as both id and c.
        params.add("c", id_film);
        // Timeout in milliseconds, i.e. 20 seconds.
        client.setTimeout(20000);

        client.get("https://www.audiofilm.example/app/mobile/film_listen.new.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                // On a network failure or timeout the controls stay disabled and the player never
                // gets a source.
                Helper.showAlertDialog(AscoltaFilmActivity.this, getResources().getString(R.string.errore_ascolto));
                Log.i("errorerror", "errorerror "+statusCode+" --- "+response);
                loading.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Log.i("fdmsdkmdfskl", "fsdniosfism "+statusCode);
                    JSONObject responseObject = new JSONObject(response);
                    // Any error value other than "0" means the listen was refused: its message is
                    // shown, and a second dialog with an OK button closes the activity.
                    if(!responseObject.getString("error").equals("0")){
                        Helper.showAlertDialog(AscoltaFilmActivity.this, responseObject.getString("message"));


                        AlertDialog alertDialog = new AlertDialog.Builder(AscoltaFilmActivity.this).create();
                        alertDialog.setTitle("Alert Dialog");
                        alertDialog.setMessage(responseObject.getString("message"));
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                        alertDialog.show();

                        loading.hide();
                    } else {
                        // start_from is the resume point in seconds; it is multiplied by 1000
                        // below because seekTo takes milliseconds.
                        int sec_ascoltati = responseObject.getInt("start_from");
                        chiave_film = responseObject.getString("chiave_film");
                        titolo_film = responseObject.getString("titolo_film");
                        num_ascolti = responseObject.getInt("ascolti");
                        // The stream URL carries the key, the person id and the film code as query
                        // parameters.
                        String url = "https://audiofilm.example/app/mobile/film2play.php?key="+chiave_film+"&IDPERSONA="+helper.getIdPersona(mContext)+"&CODICE_FILM="+id_film;
                        Log.i("nfjsjmnfjkds", "fsdniosfism CODICE_FILM="+id_film);

                        // These headers are only logged, from a thread of their own so that the
                        // blocking request never holds the screen. Playback opens its own
                        // connection to the same URL.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URL myUrl = new URL(url);
                                    URLConnection conn = myUrl.openConnection();
                                    Map<String, List<String>> headerFields = conn.getHeaderFields();
                                    for (String k : headerFields.keySet()) {
                                        List<String> v = headerFields.get(k);
                                        StringBuilder sb = new StringBuilder();
                                        for (String value : v) {
                                            sb.append(value).append("");
                                        }
                                        Log.i("sdonifdsfnlkksd", "dsfijnsadodsf"+k +"="+ sb.toString());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // setDataSource can throw IOException, which is caught at the end of this
                        // handler.
                        mp.setDataSource(url);         // Streaming

                        // Preparation runs in the background; the listener set below runs when the
                        // stream is ready.
                        mp.prepareAsync();

                        // onPrepared seeks to the same point again once the stream is ready.
                        mp.seekTo(sec_ascoltati*1000); //START_FROM
                        loading.hide();
                        loading_avvio.show();

                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                Log.i("prepared", "prepared");
                                // E.g. a start_from of 95 seeks to 95000 ms.
                                player.seekTo(sec_ascoltati*1000); //START_FROM
                                player.setOnCompletionListener(AscoltaFilmActivity.this);
                                btn_play_pause.setBackgroundResource(R.drawable.btn_play);
                                btn_play_pause.setText("Play");
                                btn_play_pause.setEnabled(true);
                                btn_indietro.setEnabled(true);

                                // The save cycle starts only here, so no position is sent before
                                // the player has one.
                                scheduleSendTime();

                                loading_avvio.hide();

                                // Used by onCompletion's end check and onDestroy's final-save
                                // check.
                                durata_film = player.getDuration();

                                Log.i("dsaiubnasndjd", "ndaskdmlkdsa");
                                // After one second focus moves to the play button and a focus
                                // event is sent, so a screen reader lands on it once loading ends.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn_play_pause.clearFocus();
                                        btn_play_pause.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                        btn_play_pause.requestFocus();
                                        btn_play_pause.setFocusableInTouchMode(true);
                                    }
                                }, 1000);
                            }
                        });

                        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                Log.i("bufbufbufbufbuf", "bufbufbufbufbufbuf"+percent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper.showAlertDialog(AscoltaFilmActivity.this, getResources().getString(R.string.errore_ascolto));
                    loading.hide();
                } catch (IOException e) {
                    e.printStackTrace();
                    Helper.showAlertDialog(AscoltaFilmActivity.this, getResources().getString(R.string.errore_ascolto));
                    loading.hide();
                }

            }
        });
    }
    /**
     * Acts only when the position has reached the duration recorded at prepare time: it announces
     * the minutes listened and whether this was listen one or two of two, then closes, e.g.
     * 5,400,000 ms is announced as 90 minuti.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("ibusaskdfjaksadfj", "fsdainsddsafkjndsfakj");
        if (mp.getCurrentPosition() >= durata_film) {
            if (num_ascolti == 1) {
                btn_play_pause.announceForAccessibility(mp.getCurrentPosition()/1000/60 + " minuti ascoltati. Ascolto uno di due dell'opera terminato");
            } else {
                btn_play_pause.announceForAccessibility(mp.getCurrentPosition() / 1000 / 60 + " minuti ascoltati. Ascolto due di due dell'opera terminato. Titolo trasferito in storico ascolti");
            }
            finish();
        }
    }
    /**
     * Only the ringing callback acts: it pauses a playing film and resets the controls as the
     * pause button does, without the spoken announcement. Every other call event is only logged.
     */
    public class CallReceiver extends PhoneCallReceiver
    {
        private String LOG_TAG = CallReceiver.class.getSimpleName();

        @Override
        protected void onIncomingCallReceived(Context ctx, String number, Date start)
        {
            Log.i("callcallcall", "onIncomingCallReceived "+number);
            if(mp.isPlaying()) {
                mp.pause();
                btn_play_pause.setBackgroundResource(R.drawable.btn_play);
                btn_play_pause.setText("Play");
                btn_indietro.setEnabled(false);
                btn_avanti.setEnabled(false);

            }
        }

        @Override
        protected void onIncomingCallAnswered(Context ctx, String number, Date start)
        {
            Log.i("callcallcall", "onIncomingCallAnswered "+number);
        }
        @Override
        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end)
        {
            Log.i("callcallcall", "onIncomingCallEnded "+number);
        }
        @Override
        protected void onOutgoingCallStarted(Context ctx, String number, Date start)
        {
            Log.i("callcallcall", "onOutgoingCallStarted "+number);
        }
        @Override
        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end)
        {
            Log.i("callcallcall", "onOutgoingCallEnded "+number);
        }
        @Override
        protected void onMissedCall(Context ctx, String number, Date start)
        {
            Log.i("callcallcall", "onMissedCall "+number);
        }

    }
    /**
     * Set in onCreate and cleared after unregistering in onDestroy, so it is unregistered at most
     * once.
     */
    private BroadcastReceiver receiver = null;
    /**
     * The runnable reposts itself after each save, so saves repeat every 30 seconds on the main
     * handler until onDestroy removes its callbacks; each call starts a chain of its own.
     */
    public void scheduleSendTime()
    {
        //Store the current position every 30 seconds
        final int delay = 30000;
        handler.postDelayed(new Runnable(){
            public void run(){
                try {
                    storeTime();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //Schedule the next update
                handler.postDelayed(this, delay);
            }
        }, delay);
    }
    /**
     * Sends the current position in whole seconds with the person id, contract year, key, film
     * code and title, e.g. 125,700 ms is sent as 125. A failure shows an error dialog and a
     * success is ignored.
     */
    private void storeTime() throws UnsupportedEncodingException {
        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("storestore", "storestore "+mp.getCurrentPosition()/1000);
        RequestParams params = new RequestParams();
        params.add("IDPERSONA", helper.getIdPersona(mContext));
        params.add("ANNO_CONTRATTO", helper.getAnnoContratto(mContext));
        params.add("seconds", ""+mp.getCurrentPosition()/1000);
        params.add("action", "resume");
        params.add("close", "1");
        params.add("chiave_film", chiave_film);
        params.add("audio_code", id_film);
        params.add("title", titolo_film);
        client.setTimeout(20000);

        client.get("https://www.audiofilm.example/app/mobile/store_current_audio_time.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                Helper.showAlertDialog(AscoltaFilmActivity.this, getResources().getString(R.string.errore_ascolto));
                Log.i("errorerror", "errorerror "+statusCode+" --- "+response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

            }
        });
    }

    /**
     * Order matters: the receiver is unregistered and the save cycle cancelled first, then the
     * last position is sent while the player still holds it, then the player is stopped, reset and
     * released and both dialogs dismissed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Removes all callbacks and Runnables
        handler.removeCallbacksAndMessages(null);
        try {
            // The final save must run before stop and reset, because they discard the playback
            // position. Before the player is prepared (durata_film still 0) there is no position,
            // and the one stored on the server stays.
            if (durata_film > 0) storeTime();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mp.stop();
        mp.reset();
        mp.release();
        loading.dismiss();
        loading_avvio.dismiss();
    }

    /**
     * Toggles on the player's own state rather than on the button text. Rewind and skip are
     * enabled only while playing, and only pausing is announced, with the title.
     */
    public void pause(View v) {
        Log.i("seekseek", "seekseek "+mp.getCurrentPosition());

        if(mp.isPlaying()){
            mp.pause();
            btn_play_pause.setBackgroundResource(R.drawable.btn_play);
            btn_play_pause.setText("Play");
            btn_indietro.setEnabled(false);
            btn_avanti.setEnabled(false);
            v.announceForAccessibility("In pausa "+titolo_film);
        } else {
            mp.start();
            btn_play_pause.setBackgroundResource(R.drawable.btn_pause);
            btn_play_pause.setText("Pause");
            btn_indietro.setEnabled(true);
            btn_avanti.setEnabled(true);
        }
    }
    /**
     * Moves back 180,000 ms, but a position at or past 900 seconds never goes below 900 seconds.
     * E.g. at 600 s it seeks to 420 s; at 1000 s, 1000-180 = 820 is under 900, so it seeks to 900
     * s; at 1200 s it seeks to 1020 s.
     */
    public void indietro30s(View v) {
        n_indietro++;
        if(mp.getCurrentPosition()/1000 < 900) {
            mp.seekTo(mp.getCurrentPosition()-180000);
            Log.i("adnsajksdjnkdasnjkad", "ndsnsjkdsnkjdsn 111 "+(mp.getCurrentPosition()/1000-180));
        } else {
            if(mp.getCurrentPosition()/1000-180 < 900) {
                mp.seekTo(900 * 1000);
                Log.i("adnsajksdjnkdasnjkad", "ndsnsjkdsnkjdsn 222 "+(mp.getCurrentPosition()/1000-180));
            } else {
                mp.seekTo(mp.getCurrentPosition()-180000);
                Log.i("adnsajksdjnkdasnjkad", "ndsnsjkdsnkjdsn 333 "+(mp.getCurrentPosition()/1000-180));
            }
        }
        // Announces the position read right after the seek, in whole minutes, e.g. 1020 s gives
        // 17.
        v.announceForAccessibility(mp.getCurrentPosition()/1000/60 + " minuti");
        Log.i("indietroindietro", "indietroindietrompmpmp "+mp.getCurrentPosition()/1000/60);
    }
    /**
     * Skips ahead 180,000 ms, three minutes, and announces the minute reached, e.g. from 600 s to
     * 780 s, read as 13 minuti.
     */
    public void avanti30s(View v) {
        mp.seekTo(mp.getCurrentPosition()+180000);
        v.announceForAccessibility(mp.getCurrentPosition()/1000/60 + " minuti");
        Log.i("avantiavanti", "avantiavantimpmpmp "+mp.getCurrentPosition()/1000/60);
    }

    /**
     * Opens the catalogue detail screen for the film id held in the view's tag, which must be set.
     * The id goes in as a plain extra and again in a bundle with show_add_playlist set to 1; the
     * new-task flag lets a context that is not an activity start it.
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
