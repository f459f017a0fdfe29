/*
 * Streams an audio promo for one film through a single MediaPlayer and controls it with a
 * play/pause button and two 30-second skip buttons. onCreate reads the nome_file and nome_film
 * extras and appends nome_file to a fixed base address. It then prepares the stream asynchronously
 * and registers listeners that update the buttons and the loading dialog. The click handler,
 * pause, completion and the end-of-range skip share one button convention: while playing, the
 * button reads Pause and both skips are enabled; when paused or rewound, it reads Play and the
 * skips are disabled. condividi shares a link built from both extras, and onDestroy frees the
 * player.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

public class PromoFilmActivity extends PortraitActivity {
    /**
     * The one player used by every listener and button handler; it is created in onCreate and
     * released in onDestroy, so nothing may call it after destruction.
     */
    MediaPlayer mp;
    Button btn_indietro, btn_avanti, btn_play_pause;
    String nome_file, nome_film, locandina;
    Helper helper;
    String id_film;

    LinearLayout lin_buttons_film;

    /**
     * Progress dialog shown while the stream prepares; it is hidden on prepare or error and
     * dismissed in onDestroy.
     */
    private Dialog loading_avvio;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new Helper();

        mContext = this;

        setContentView(R.layout.activity_promo_film);
        setTitle("Promo audiodescrittivo");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // The dialog is built before the player so that the error paths below can hide it.
        loading_avvio = Helper.loading(PromoFilmActivity.this, "Caricamento", "Avvio della promo in corso...");

        getIntent().getExtras();

        nome_file = getIntent().getStringExtra("nome_file");
        nome_film = getIntent().getStringExtra("nome_film");

        btn_indietro = findViewById(R.id.btn_indietro);
        btn_play_pause = findViewById(R.id.btn_play);
        btn_avanti = findViewById(R.id.btn_avanti);

        // All three buttons start enabled; until onPrepared restyles it, the middle button shows a
        // loading drawable and text instead of Play.
        btn_indietro.setEnabled(true);
        btn_play_pause.setEnabled(true);
        btn_avanti.setEnabled(true);

        btn_play_pause.setBackgroundResource( R.drawable.btn_loading );
        btn_play_pause.setText("Caricamento della promo in corso. Attendere");

        mp = new MediaPlayer();
        // The file name from the intent is appended as given; unlike in condividi, it is not
        // encoded here.
        String url = "https://media-portal.example/gestionale/upload_film/" + nome_file;

        Log.i("nfjsjmnfjkds", "fsdniosfismaaaaaa " + url);

        // prepareAsync returns at once, and readiness is reported later to the prepared listener.
        // If setDataSource throws an IOException, the server-error alert is shown instead.
        try{
            mp.setDataSource(url);
            mp.prepareAsync();
        }catch (IOException e){
            Log.i("errorerror", "errorerror");
            e.printStackTrace();
            Helper.showAlertDialog(this, getResources().getString(R.string.errore_server));
        }

        loading_avvio.show();

        // MediaPlayer delivers its callbacks through the looper of the thread that created it,
        // here the main thread. They therefore cannot arrive before onCreate returns, so
        // registering the listeners after prepareAsync still catches them.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A seek is only allowed once prepared.
                mp.seekTo(0);
                Log.i("prepared","prepared");
                // Once prepared, the middle button switches from the loading look to Play. This is
                // the first point at which pressing it can start playback.
                btn_play_pause.setBackgroundResource( R.drawable.btn_play );
                btn_play_pause.setText("Play");

                btn_play_pause.setEnabled(true);
                btn_indietro.setEnabled(true);

                // Only hidden here; the dialog is dismissed for good in onDestroy.
                loading_avvio.hide();

                // Move accessibility focus to the play button once the promo is ready
                Handler handler = new Handler();
                // After a one-second delay, focus is cleared and a focused accessibility event is
                // sent before requestFocus, so that a screen reader announces the play button.
                handler.postDelayed(new Runnable() {
                    public void run() {

                        btn_play_pause.clearFocus();
                        btn_play_pause.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                        btn_play_pause.requestFocus();
                        btn_play_pause.setFocusableInTouchMode(true);

                        Log.i("fmsksdlkfslksflksdmfd", "kldfnsldkjnfndskldsf");
                    }
                }, 1000);
            }
        });

        // A stream that can't be opened or read is told to the user.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading_avvio.hide();
                Helper.showAlertDialog(PromoFilmActivity.this, getResources().getString(R.string.errore_server));
                return true;
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds to 0 and pauses, so the next Play starts from the beginning. The skip
                // buttons are disabled, matching the paused state.
                mp.seekTo(0);
                mp.pause();
                btn_play_pause.setBackgroundResource( R.drawable.btn_play );
                btn_play_pause.setText("Play");

                btn_indietro.setEnabled(false);
                btn_avanti.setEnabled(false);
            }
        });

        btn_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("seekseek", "seekseek ");
                // isPlaying alone picks the branch: a playing stream is paused and the skips are
                // disabled, and any other state starts playback and enables them. This is the same
                // toggle as pause(View).
                if(mp.isPlaying()){
                    mp.pause();
                    btn_play_pause.setBackgroundResource( R.drawable.btn_play );
                    btn_play_pause.setText("Play");

                    btn_indietro.setEnabled(false);
                    btn_avanti.setEnabled(false);
                }else{
                    mp.start();

                    btn_play_pause.setBackgroundResource( R.drawable.btn_pause );
                    btn_play_pause.setText("Pause");

                    btn_indietro.setEnabled(true);
                    btn_avanti.setEnabled(true);
                }
            }
        });
    }

    /**
     * Builds share text made of a heading with the film name, a newline and a link whose query
     * carries both extras. Uri.encode escapes each value, so a title such as "La vita" becomes
     * "La%20vita", and an '&' in a name cannot split the query.
     */
    public void condividi(View view) {
        String message = "Promo audiodescrittivo " + nome_film +
                "\n"+
                "https://media-portal.example/app/mobile/condivisione_promo_audiodescrittivo.php?" +
                "nome_file=" + Uri.encode(nome_file) +
                "&nome_film=" + Uri.encode(nome_film);

        Log.i("fdandfkndskj", "sdasldljsja " + message);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick which app receives the plain-text message.
        startActivity(Intent.createChooser(shareIntent, "Condividi il promo audiodescrittivo"));
    }

    /**
     * Stops, resets and releases the player in that order, then dismisses the dialog so its window
     * does not outlive the activity. After release, the player must not be used again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mp.stop();
        mp.reset();
        mp.release();
        loading_avvio.dismiss();
    }

    /**
     * Same play/pause toggle as the click listener registered in onCreate, with the same button
     * states in each branch.
     */
    public void pause(View view) {
        Log.i("seekseek", "seekseek ");
        if(mp.isPlaying()){
            mp.pause();
            btn_play_pause.setBackgroundResource( R.drawable.btn_play );
            btn_play_pause.setText("Play");

            btn_indietro.setEnabled(false);
            btn_avanti.setEnabled(false);

        }else{
            mp.start();

            btn_play_pause.setBackgroundResource( R.drawable.btn_pause );
            btn_play_pause.setText("Pause");

            btn_indietro.setEnabled(true);
            btn_avanti.setEnabled(true);
        }
    }

    /**
     * Seeks back 30000 ms from the current position; at 45000 ms, for example, it seeks to 15000
     * ms.
     */
    public  void indietro30s(View view) {
        mp.seekTo(mp.getCurrentPosition() - 30000);
        Log.i("indietroindietro", "indietroindietrompmpmp " + mp.getCurrentPosition());
    }

    public void avanti30s(View view) {
        // Skips forward only while at least 30000 ms remain. With a duration of 120000 and a
        // position of 80000, it seeks to 110000. At position 100000 the target of 130000 is past
        // the end, so it rewinds to 0, pauses and shows Play with the skips disabled, as on
        // completion.
        if(mp.getDuration() > (mp.getCurrentPosition() + 30000)){
            mp.seekTo(mp.getCurrentPosition() + 30000);
        }else{
            mp.seekTo(0);
            mp.pause();
            btn_play_pause.setBackgroundResource( R.drawable.btn_play );
            btn_play_pause.setText("Play");

            btn_indietro.setEnabled(false);
            btn_avanti.setEnabled(false);
        }
        Log.i("avantiavanti", "avantiavantimpmpmp " + mp.getCurrentPosition());
    }
}
