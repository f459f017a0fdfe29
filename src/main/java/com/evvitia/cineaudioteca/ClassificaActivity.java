/*
 * Shows a ranking of the year's most-listened audio films fetched from the server, one tappable
 * row per entry. The rows are built by hand into a container rather than through an adapter. Each
 * row is labelled with an Italian ordinal, the title and the genre, and carries its film id in a
 * tag that `showFilm` reads to open the details screen. A loading dialog covers the request; a
 * network failure shows a dialog that closes the activity, and a JSON error shows an alert and
 * leaves the activity open.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassificaActivity extends PortraitActivity {
    /**
     * These four view fields are reassigned for every row built, so after loading they point at
     * the last row's views. Clicks find their film through the tag instead.
     */
    public TextView title_button;
    public ImageView icon_button;
    public ImageView enter_button;
    public LinearLayout list_button;
    /**
     * The activity itself, kept so the HTTP handler can build dialogs with an activity context.
     */
    Context mContext;
    Helper helper;
    private Dialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;
        setContentView(R.layout.activity_classifica);
        setTitle("I più ascoltati dell'anno");

        // Toolbar - controller custom
        Toolbar header = findViewById(R.id.toolbar);
        setSupportActionBar(header);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        header.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        loading = Helper.loading(this, "Caricamento", "Caricamento in corso...");
        loading.show();
        // The ranking request sends no parameters.
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("https://www.filmservice.example/gestionale/catalogo/get.audiofilm.classifica.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The dialog cannot be cancelled, and OK finishes the activity, so the user is
                // returned to the previous screen rather than left on an empty ranking.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setMessage(getResources().getString(R.string.errore_server))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                Log.i("errorerror", "errorerror " + statusCode + " --- " + responseString);
                loading.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    // prendo i dati della classifica dalla risposta json
                    JSONObject json_risposta = new JSONObject(responseString);
                    // A reply without a `data` array throws `JSONException`, which the catch below
                    // turns into an alert.
                    JSONArray list = json_risposta.getJSONArray("data");
                    final ViewGroup layout = findViewById(R.id.listViewFilm);
                    // Clearing first means a second successful reply replaces the rows instead of
                    // appending to them.
                    layout.removeAllViews();
                    for (int i = 0; i < list.length(); i++) {
                        final JSONObject film = list.getJSONObject(i);
                        // `getString` throws on a missing field, ending the loop. Rows already
                        // added stay visible, and the alert is shown.
                        String id_film = film.getString("PRE_IDFILM");
                        String titolo = film.getString("FIL_TITOLO");


                        // Stays empty for positions beyond 20, so such labels begin with ": ".
                        String pos = "";
                        // The index is zero-based and the ranking one-based, so the entry at i = 0
                        // is labelled "Prima" and the one at i = 19 "Ventesima".
                        switch (i + 1) {
                            case 1:
                                pos = "Prima";
                                break;
                            case 2:
                                pos = "Seconda";
                                break;
                            case 3:
                                pos = "Terza";
                                break;
                            case 4:
                                pos = "Quarta";
                                break;
                            case 5:
                                pos = "Quinta";
                                break;
                            case 6:
                                pos = "Sesta";
                                break;
                            case 7:
                                pos = "Settima";
                                break;
                            case 8:
                                pos = "Ottava";
                                break;
                            case 9:
                                pos = "Nona";
                                break;
                            case 10:
                                pos = "Decima";
                                break;
                            case 11:
                                pos = "Undicesima";
                                break;
                            case 12:
                                pos = "Dodicesima";
                                break;
                            case 13:
                                pos = "Tredicesima";
                                break;
                            case 14:
                                pos = "Quattordicesima";
                                break;
                            case 15:
                                pos = "Quindicesima";
                                break;
                            case 16:
                                pos = "Sedicesima";
                                break;
                            case 17:
                                pos = "Diciasettesima";
                                break;
                            case 18:
                                pos = "Diciottesima";
                                break;
                            case 19:
                                pos = "Diciannovesima";
                                break;
                            case 20:
                                pos = "Ventesima";
                                break;
                        }

                        // creo l'elemento v
                        View v = getLayoutInflater().inflate(R.layout.item_main_list_template, layout, false);

                        title_button = v.findViewById(R.id.text_main);
                        icon_button = v.findViewById(R.id.icon_main);
                        enter_button = v.findViewById(R.id.enter_main);
                        list_button = v.findViewById(R.id.btn_item_main);

                        // For example, the second entry gives "Seconda: <title> - <genre>", with
                        // the genre taken from `GEN_DESCRIZIONE`.
                        title_button.setText(pos + ": " + titolo + " - " + film.getString("GEN_DESCRIZIONE"));
                        title_button.setTextSize(18);

                        // The icon is looked up by resource name at run time, and the same
                        // drawable is used for every row.
                        int resID = getResources().getIdentifier("btn_adotta_audiofilm", "drawable", getPackageName());
                        final Drawable icon = getResources().getDrawable(resID);
                        icon_button.setImageDrawable(icon);

                        // The film id travels in the clickable row's tag, so one listener shape
                        // serves all rows.
                        list_button.setTag(id_film);

                        list_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The application context is not an activity, so starting an
                                // activity from it needs the NEW_TASK flag that `showFilm` sets.
                                showFilm(v, getApplicationContext());
                            }
                        });

                        // setto l'elemento di listview al layout
                        layout.addView(v);
                    }
                    // The loading dialog closes only after every row has been added.
                    loading.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper.showAlertDialog(ClassificaActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }
            }
        });
    }

    /**
     * Reads the film id from the clicked view's tag. Unlike the catalogue version, it sends no
     * category id, only the id and `show_add_playlist` = 1.
     */
    public void showFilm(View v, Context mContext) {

        final Intent intent = new Intent(v.getContext(), CatalogoDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id_film", v.getTag().toString());
        Bundle b = new Bundle();
        b.putString("id_film", v.getTag().toString());
        b.putInt("show_add_playlist", 1);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }


}
