/*
 * Shows the detail sheet of one catalog item and lets the user add it to a playlist. onCreate
 * reads the film id from the intent, cancels the notification with that id, shows a loading dialog
 * and sends a GET request. The response fills labelled text views, choosing labels by category and
 * hiding each field whose value is empty. The response also stores the promo file name and the
 * title in fields, so ascoltaPromo only has data once that request has succeeded. addPlaylist asks
 * for confirmation, then either sends the user to the password screen or posts the add request
 * with the stored credentials and acts on the returned error code.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;
import Utils.ProportionalImageViewDettaglioFilm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogoDetailsActivity extends PortraitActivity {

    /**
     * Shown in onCreate and hidden by every outcome of the detail request; the playlist request's
     * failure path hides it too.
     */
    private Dialog loading;
    Context mContext;
    Helper helper;
    ProportionalImageViewDettaglioFilm img_copertina;
    TextView txt_title, txt_subtitle, txt_genere, txt_regia, txt_casa_editrice, txt_produzione_audio, txt_cast, txt_trama;
    public LinearLayout list_button;
    public TextView title_button;
    public ImageView icon_button;
    public ImageView enter_button;
    /**
     * nome_promo and nome_film stay null until the detail response sets them, and ascoltaPromo
     * forwards them as they are at click time.
     */
    String id_categoria, id_film, nome_promo, nome_film;
    /**
     * A value of 0 hides both playlist buttons; any other value shows them, including the default
     * 1 used when the extra is absent.
     */
    int show_add_playlist;
    Button btn_ascolta_promo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;
        setContentView(R.layout.activity_catalogo_details);
        btn_ascolta_promo = findViewById(R.id.btn_ascolta_promo);
        setTitle("Scheda dell'opera");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View mTitleView = findViewById(R.id.toolbar_title);
        // Screen readers skip the title view and the whole toolbar subtree, so the toolbar is not
        // announced.
        mTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        img_copertina = findViewById(R.id.img_copertina);
        txt_title = findViewById(R.id.txt_title);
        txt_subtitle = findViewById(R.id.txt_subtitle);
        txt_genere = findViewById(R.id.txt_genere);
        txt_regia = findViewById(R.id.txt_regia);
        txt_casa_editrice = findViewById(R.id.txt_casa_editrice);
        txt_produzione_audio = findViewById(R.id.txt_produzione_audio);
        txt_cast = findViewById(R.id.txt_cast);
        txt_trama = findViewById(R.id.txt_trama);

        // The returned Bundle is discarded; each extra is read on its own below.
        getIntent().getExtras();
        id_film = getIntent().getStringExtra("id_film");
        id_categoria = getIntent().getStringExtra("id_categoria");
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the numeric film id, so id_film must be a decimal integer string:
        // Integer.parseInt throws NumberFormatException when it is missing or not numeric.
        manager.cancel(Integer.parseInt(id_film));
        show_add_playlist = getIntent().getIntExtra("show_add_playlist", 1);

        Button btn_inserisci_playlist = findViewById(R.id.add_playlist);
        Button add_playlist_bottom = findViewById(R.id.add_playlist_bottom);
        if (show_add_playlist == 0) {
            btn_inserisci_playlist.setVisibility(View.GONE);
            add_playlist_bottom.setVisibility(View.GONE);
        } else {
            btn_inserisci_playlist.setVisibility(View.VISIBLE);
            add_playlist_bottom.setVisibility(View.VISIBLE);
        }

        loading = Helper.loading(this, "Caricamento", "Caricamento in corso...");
        loading.show();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The film id is the only query parameter sent.
        params.add("id", id_film);
        client.get("https://www.media-library.example/app/mobile/" + "catalogo_dettaglio.php", params, new TextHttpResponseHandler() {

            // A non-cancelable dialog whose OK finishes the activity, so the screen never stays
            // open without its data.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(getResources().getString(R.string.errore_server))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // finish activity
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

                Log.i("errorerror", "errorerror " + statusCode + " --- " + responseString);

                loading.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);

                    Log.i("imgimg", "imgimg " + jsonObject.getString("FIL_LOCANDINA"));

                    // An empty FIL_PROMO hides the promo button and leaves nome_promo null;
                    // otherwise the file name is kept for ascoltaPromo.
                    if (jsonObject.getString("FIL_PROMO").equals("")) {
                        btn_ascolta_promo.setVisibility(View.GONE);
                    } else {
                        btn_ascolta_promo.setVisibility(View.VISIBLE);
                        nome_promo = jsonObject.getString("FIL_PROMO");
                    }

                    // Picasso loads the poster asynchronously into the image view only when a file
                    // name is present; otherwise the view keeps its layout content.
                    if (null != jsonObject.getString("FIL_LOCANDINA") && !jsonObject.getString("FIL_LOCANDINA").equals("")) {
                        Picasso.with(CatalogoDetailsActivity.this).load("https://www.media-library.example/gestionale/upload_locandine/" + jsonObject.getString("FIL_LOCANDINA")).into(img_copertina);
                    }

                    String ext = "";
                    // Category "1" gets a suffix in the shown title only. For example, FIL_TITOLO
                    // "X" shows "X - Audiolibro", while nome_film stays "X".
                    if (jsonObject.getString("FIL_IDCATEGORIA_FILM").equals("1")) {
                        ext = " - Audiolibro";
                    }
                    txt_title.setText(jsonObject.getString("FIL_TITOLO") + ext);
                    nome_film = jsonObject.getString("FIL_TITOLO");

                    // Example: FIL_ANNO "1999" and FIL_DURATA "90" outside category 11 give "Anno:
                    // 1999    Durata: 90". With an empty year, the text starts with the four
                    // spaces.
                    String subtitle = "";


                    if (null != jsonObject.getString("FIL_ANNO") && !jsonObject.getString("FIL_ANNO").equals("")) {

                        if (jsonObject.getInt("FIL_IDCATEGORIA_FILM") == 11) {
                            subtitle += "Anno di edizione: " + jsonObject.getString("FIL_ANNO");
                        } else {
                            subtitle += "Anno: " + jsonObject.getString("FIL_ANNO");
                        }
                    }
                    if (null != jsonObject.getString("FIL_DURATA") && !jsonObject.getString("FIL_DURATA").equals("")) {
                        subtitle += "    Durata: " + jsonObject.getString("FIL_DURATA");
                    }
                    txt_subtitle.setText(subtitle);

                    // The genre is hidden for category 11 even when a description is present.
                    if (null != jsonObject.getString("GEN_DESCRIZIONE") && !jsonObject.getString("GEN_DESCRIZIONE").equals("") && jsonObject.getInt("FIL_IDCATEGORIA_FILM") != 11) {
                        txt_genere.setText("Genere: " + jsonObject.getString("GEN_DESCRIZIONE"));
                    } else {
                        txt_genere.setVisibility(View.GONE);
                    }

                    if (null != jsonObject.getString("FIL_REGIA") && !jsonObject.getString("FIL_REGIA").equals("")) {
                        // This check and the two after it read IDCATEGORIA_FILM and CAF_NOME
                        // instead of FIL_IDCATEGORIA_FILM. The label is "Autore" for ids 8, 11 or
                        // 1, or when the name contains "LIBR" (case-sensitive), and "Regia"
                        // otherwise.
                        if (jsonObject.getInt("IDCATEGORIA_FILM") == 8 || jsonObject.getString("CAF_NOME").contains("LIBR") || jsonObject.getInt("IDCATEGORIA_FILM") == 11 || jsonObject.getInt("IDCATEGORIA_FILM") == 1) {
                            txt_regia.setText("Autore: " + jsonObject.getString("FIL_REGIA"));
                        } else {
                            txt_regia.setText("Regia: " + jsonObject.getString("FIL_REGIA"));
                        }
                    } else {
                        txt_regia.setVisibility(View.GONE);
                    }

                    // Publisher and audio production are shown only for category 11; for every
                    // other category they are hidden.
                    if (null != jsonObject.getString("FIL_CASA_EDITRICE") && !jsonObject.getString("FIL_CASA_EDITRICE").equals("") && jsonObject.getInt("IDCATEGORIA_FILM") == 11) {
                        txt_casa_editrice.setText("Casa editrice: " + jsonObject.getString("FIL_CASA_EDITRICE"));
                    } else {
                        txt_casa_editrice.setVisibility(View.GONE);
                    }

                    if (null != jsonObject.getString("FIL_AUDIODESCRITTORE") && !jsonObject.getString("FIL_AUDIODESCRITTORE").equals("") && jsonObject.getInt("IDCATEGORIA_FILM") == 11) {
                        txt_produzione_audio.setText("Produzione audio: " + jsonObject.getString("FIL_AUDIODESCRITTORE"));
                    } else {
                        txt_produzione_audio.setVisibility(View.GONE);
                    }

                    if (null != jsonObject.getString("FIL_CON") && !jsonObject.getString("FIL_CON").equals("")) {
                        txt_cast.setText("Con " + jsonObject.getString("FIL_CON"));
                    } else {
                        txt_cast.setVisibility(View.GONE);
                    }

                    // The plot label depends on category: "Contenuto" for 1, "Descrizione" for 11,
                    // "Trama" for the rest.
                    if (null != jsonObject.getString("FIL_TRAMA") && !jsonObject.getString("FIL_TRAMA").equals("")) {
                        if (jsonObject.getInt("FIL_IDCATEGORIA_FILM") == 1) { //audiolibro
                            txt_trama.setText("Contenuto: " + jsonObject.getString("FIL_TRAMA"));
                        } else if (jsonObject.getInt("FIL_IDCATEGORIA_FILM") == 11) {
                            txt_trama.setText("Descrizione: " + jsonObject.getString("FIL_TRAMA"));
                        } else {
                            txt_trama.setText("Trama: " + jsonObject.getString("FIL_TRAMA"));
                        }
                    } else {
                        txt_trama.setVisibility(View.GONE);
                    }

                    loading.hide();


                } catch (JSONException e) {
                    // A missing key or a non-integer read by getInt throws JSONException and lands
                    // here. Fields already filled stay filled, the remaining views keep their
                    // layout defaults, and an error dialog appears while the activity stays open.
                    e.printStackTrace();
                    Helper.showAlertDialog(CatalogoDetailsActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }
            }
        });


    }

    /**
     * Starts the promo screen with the file name and title saved from the detail response; both
     * are null if the response had no promo or has not arrived.
     */
    public void ascoltaPromo(View v) {

        Intent i = new Intent(v.getContext(), PromoFilmActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("nome_file", nome_promo);
        bundle.putString("nome_film", nome_film);
        i.putExtras(bundle);
        v.getContext().startActivity(i);
    }


    /**
     * The category id comes from the clicked view's tag, so the tag must be non-null. The activity
     * is started through the passed context, not the view's.
     */
    public void showCategory(View v, Context mContext) {

        Intent i = new Intent(v.getContext(), ButtonsListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("id_categoria", v.getTag().toString());
        i.putExtras(bundle);
        mContext.startActivity(i);
    }


    /**
     * Confirmation is needed first. On OK, either the password screen opens or the add request is
     * sent; Annulla does nothing.
     */
    public void addPlaylist(final View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage("Sei sicuro di voler aggiungere l'opera alla playlist?");

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // An empty stored password sends the user to PasswordActivity, and no
                        // request is made.
                        if (helper.getPassword(v.getContext()).equals("") || helper.getPassword(v.getContext()) == null) {
                            Intent i = new Intent(v.getContext(), PasswordActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            v.getContext().startActivity(i);
                        } else {


                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.add("pass", helper.getPassword(v.getContext()));
                            params.add("id", id_film);
                            // The device is identified by its ANDROID_ID, with a fixed device_type
                            // of "1".
                            params.add("id_device", Settings.Secure.getString(v.getContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
                            params.add("device_type", "1");
                            params.add("notification_token", helper.getNotificationToken(v.getContext()));
                            params.add("PER_NASCITA", helper.getDataNascita(v.getContext()));
                            params.add("IDPERSONA", helper.getIdPersona(v.getContext()));
                            params.add("ANNO_CONTRATTO", helper.getAnnoContratto(v.getContext()));
                            client.post("https://www.media-library.example/app/mobile/" + "aggiungi_film.new.php", params, new TextHttpResponseHandler() {

                                // Failure behaves like the detail request: a blocking dialog whose
                                // OK finishes the activity.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setMessage(getResources().getString(R.string.errore_server))
                                            .setCancelable(false)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // finish activity
                                                    finish();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();

                                    Log.i("errorerror", "errorerror " + statusCode + " --- " + responseString);

                                    loading.hide();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String res) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(res);


                                        // Error "0" is success. Error "2" clears the stored birth
                                        // date, person id, contract year and password, shows the
                                        // server message and finishes. Any other code only shows
                                        // the message.
                                        if (jsonObject.getString("error").equals("0")) {
                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(v.getContext());

                                            // num_opere must be an integer in the response; if it
                                            // is missing, getInt throws and the catch below shows
                                            // the generic server error.
                                            builder2.setMessage("Opera " + jsonObject.getInt("num_opere") + " di 36 disponibili aggiunta con successo");

                                            DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case DialogInterface.BUTTON_POSITIVE:

                                                            // CLEAR_TOP removes any activities above an existing
                                                            // MainActivity in the task, and the open_activity
                                                            // extra "playlist" tells it which screen to show.
                                                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("open_activity", "playlist");
                                                            i.putExtras(bundle);
                                                            startActivity(i);

                                                            break;

                                                    }
                                                }
                                            };
                                            builder2.setPositiveButton("Ok", dialogClickListener2);

                                            builder2.create().show();
                                        } else if (jsonObject.getString("error").equals("2")) {
                                            // With the password cleared, the next addPlaylist call
                                            // goes to PasswordActivity instead of posting.
                                            helper.saveDataNascita("", v.getContext());
                                            helper.saveIdPersona("", v.getContext());
                                            helper.saveAnnoContratto("", v.getContext());
                                            helper.savePassword("", v.getContext());
                                            Helper.showAlertDialog(CatalogoDetailsActivity.this, jsonObject.getString("message"));
                                            finish();
                                        } else {
                                            Helper.showAlertDialog(CatalogoDetailsActivity.this, jsonObject.getString("message"));
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Helper.showAlertDialog(CatalogoDetailsActivity.this, getResources().getString(R.string.errore_server));
                                    }
                                }
                            });
                        }

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        builder.setPositiveButton("Ok", dialogClickListener);
        builder.setNegativeButton("Annulla", dialogClickListener);

        AlertDialog alert = builder.create();
        alert.show();
    }


}
