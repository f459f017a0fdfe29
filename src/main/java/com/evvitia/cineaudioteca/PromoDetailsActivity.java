/*
 * Plays one audio promo, chosen by an id in the intent, with play/pause and 30-second skip
 * controls and a share action. onCreate dismisses the matching notification, disables the controls
 * and requests the promo details. A successful reply gives the audio file name, which is streamed
 * into the MediaPlayer through prepareAsync. The prepared, error and completion listeners then
 * switch the button states, and pause, indietro30s, avanti30s and condividi act on the same player
 * and fields. onDestroy stops and releases the player.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoDetailsActivity extends PortraitActivity {

    Helper helper;
    Context mContext;
    /**
     * Created in onCreate whether or not the request succeeds, so the controls and onDestroy
     * always have a player; it gets a data source only from a successful reply.
     */
    MediaPlayer mp;
    Button btn_play_pause,btn_indietro,btn_avanti;
    String id_promo,id_film,locandina,nome_file,nome_film;
    LinearLayout lin_buttons_film;
    /**
     * loading covers the details request, and loading_avvio covers stream buffering until the
     * player is prepared or reports an error.
     */
    private Dialog loading,loading_avvio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new Helper();
        mContext = this;

        setContentView(R.layout.activity_promo_details);

        setTitle("Promo audio");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);

        toolbarTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        loading = Helper.loading(PromoDetailsActivity.this, "Caricamento", "Caricamento in corso...");
        loading_avvio = Helper.loading(PromoDetailsActivity.this, "Caricamento", "Avvio della promo in corso...");

        loading.show();
        getIntent().getExtras();
        // The promo id arrives in the "id_news" extra and also serves as the notification id, so
        // it must be an integer string, or parseInt throws.
        id_promo = getIntent().getStringExtra("id_news");

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Integer.parseInt(id_promo));


        btn_indietro = findViewById(R.id.btn_indietro);
        btn_play_pause = findViewById(R.id.btn_play);
        btn_avanti = findViewById(R.id.btn_avanti);
        // All three controls start disabled, and play shows a loading label until onPrepared
        // enables play and back.
        btn_indietro.setEnabled(false);
        btn_play_pause.setEnabled(false);
        btn_avanti.setEnabled(false);
        btn_play_pause.setBackgroundResource(R.drawable.btn_loading);
        btn_play_pause.setText("Caricamento della promo in corso. Attendere");

        mp = new MediaPlayer();

        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("nfjsjmnfjkds","fsdniosfism "+helper.getIdPersona(mContext));
        final RequestParams params = new RequestParams();
        params.add("id",id_promo);
        client.setTimeout(20000);

        client.get("https://www.audiofilm.example/app/mobile/get.news.details.php", params ,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(getResources().getString(R.string.errore_server))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                Log.i("errorerror", "errorerror "+statusCode+" --- "+responseString);
                loading.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    Log.i("fdmsdkmdfskl","fsdniosfism "+responseString);
                    JSONObject jObj = new JSONObject(responseString);

                    // Only an "error" value other than "0" counts as failure; a reply with no
                    // "error" key, or with "0", is read as a success.
                    if(jObj.has("error") && !jObj.getString("error").equals("0")) {

                        AlertDialog alertError = new AlertDialog.Builder(PromoDetailsActivity.this).create();
                        alertError.setTitle("Alert Dialog");
                        alertError.setMessage(jObj.getString("message"));

                        alertError.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                            }
                        });
                        alertError.show();
                    } else {

                        JSONObject data = jObj.getJSONObject("data");

                        nome_file = data.getString("NEW_AUDIO");
                        nome_film = "";
                        // A title stored as the text "NULL" becomes an empty name for sharing.
                        if(data.getString("FIL_TITOLO").equals("NULL") || data.getString("FIL_TITOLO")==null){
                            nome_film="";
                        } else {
                            nome_film = data.getString("FIL_TITOLO");
                        }


                        String url = "https://audiofilm.example/upload/audio/"+nome_file;
                        Log.i("nfjsjmnfjkds","fsdniosfism "+url);
                        // prepareAsync() returns at once and onPrepared follows once the stream is
                        // ready; a stream that can't be opened reaches the error listener below.
                        mp.setDataSource(url);

                        mp.prepareAsync();

                        // The details dialog gives way to the start-up dialog while the stream
                        // buffers.
                        loading.hide();
                        loading_avvio.show();
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                // A seek is only allowed once prepared.
                                mp.seekTo(0);
                                Log.i("prepared","prepared");
                                btn_play_pause.setBackgroundResource(R.drawable.btn_play);
                                btn_play_pause.setText("Play");
                                btn_play_pause.setEnabled(true);
                                btn_indietro.setEnabled(true);
                                loading_avvio.hide();
                                // One second after preparing, play gets focus and a focus
                                // accessibility event, so a screen reader lands on it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        btn_play_pause.clearFocus();
                                        btn_play_pause.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                        btn_play_pause.requestFocus();
                                        btn_play_pause.setFocusableInTouchMode(true);
                                        Log.i("fmsksdlkfslksflksdmfd","kldfnsldkjnfndskldsf");
                                    }
                                }, 1000);

                            }
                        });

                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener.
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                loading_avvio.hide();
                                Helper.showAlertDialog(PromoDetailsActivity.this, getResources().getString(R.string.errore_server));
                                return true;
                            }
                        });

                        // At the end the player is rewound and paused and both skip buttons are
                        // disabled, so play is the only active control.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            public void onCompletion(MediaPlayer mp) {
                                mp.seekTo(0);
                                mp.pause();
                                btn_play_pause.setBackgroundResource(R.drawable.btn_play);
                                btn_play_pause.setText("Play");
                                btn_indietro.setEnabled(false);
                                btn_avanti.setEnabled(false);
                            }
                        });
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper.showAlertDialog(PromoDetailsActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                } catch (IOException e) {
                    // Reached when setDataSource can't take the stream URL; the same server error
                    // is shown as for a bad reply.
                    e.printStackTrace();
                    Helper.showAlertDialog(PromoDetailsActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }

            }
        });
    }

    /**
     * nome_file and nome_film are only set after a successful response; before that there is
     * nothing to share. Both are encoded for the link's query.
     */
    public void condividi(View v){
        if (nome_film == null) return;
        String message = "Promo "+nome_film+"\n";
        // Uri.encode percent-encodes both values for the query, so a title with spaces becomes,
        // for example, "Il%20film".
        message = message + "https://audiofilm.example/app/mobile/condivisione_promo_news.php?nome_file="+Uri.encode(nome_file)+"&nome_film="+Uri.encode(nome_film);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT,message);
        startActivity(Intent.createChooser(i, "Condividi la news"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop() comes before reset(); release() then frees the player.
        mp.stop();
        mp.reset();
        mp.release();
    }

    /**
     * Toggles based on the player's own state: if it is playing, it pauses and disables both
     * skips; otherwise it starts and enables them. Through the UI this runs only after onPrepared,
     * because the play button stays disabled until then.
     */
    public void pause(View v){
        Log.i("seekseek","seekseek "+mp.getCurrentPosition());

            if(mp.isPlaying()){
                mp.pause();
                btn_play_pause.setBackgroundResource(R.drawable.btn_play);
                btn_play_pause.setText("Play");
                btn_indietro.setEnabled(false);
                btn_avanti.setEnabled(false);
            } else {
                mp.start();
                btn_play_pause.setBackgroundResource(R.drawable.btn_pause);
                btn_play_pause.setText("Pause");
                btn_indietro.setEnabled(true);
                btn_avanti.setEnabled(true);
            }

    }

    public void indietro30s(View v){
        // The target is the current position minus 30000 ms; for example, 45000 ms becomes 15000
        // ms.
        mp.seekTo(mp.getCurrentPosition() - 30000);
        Log.i("indietroindietro","indietroindietrompmpmp "+mp.getCurrentPosition());
    }

    public void avanti30s(View v){
        // A seek happens only when the target is strictly before the end. For example, at 100000
        // ms of a 120000 ms promo the target 130000 is past the end, so the player rewinds to 0
        // and pauses, as it does on completion.
        if(mp.getDuration()>(mp.getCurrentPosition()+30000)){
            mp.seekTo(mp.getCurrentPosition() + 30000);
        } else {
            mp.seekTo(0);
            mp.pause();
            btn_play_pause.setBackgroundResource(R.drawable.btn_play);
            btn_play_pause.setText("Play");
            btn_indietro.setEnabled(false);
            btn_avanti.setEnabled(false);
        }
        Log.i("avantiavanti","avantiavantimpmpmp "+mp.getCurrentPosition());
    }

}
