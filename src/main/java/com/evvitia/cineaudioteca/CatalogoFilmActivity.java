/*
 * Lists catalog items for a category or a search string and opens the detail screen for the tapped
 * one. onCreate reads the category and search from the extras and shows a loading dialog. For
 * category "999994" it takes the list JSON from helper.getAllFilms; for any other category it
 * fetches the list with a GET request. displayFilms parses that JSON and inflates one row per
 * item, storing each item's id in its row tag. Each row's click handler passes that tag to
 * showFilm, which starts CatalogoDetailsActivity.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class CatalogoFilmActivity extends PortraitActivity {

    private Dialog loading;
    Context mContext;
    Helper helper;
    TextView txt_n_risultati;
    /**
     * Reassigned for every inflated row, so after displayFilms these fields refer only to the last
     * row.
     */
    public LinearLayout list_button;
    public TextView title_button;
    public ImageView icon_button;
    public ImageView enter_button;
    String id_categoria, str_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;
        setContentView(R.layout.activity_catalogo_film);
        setTitle("Catalogo");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View mTitleView = findViewById(R.id.toolbar_title);
        mTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        
        txt_n_risultati = findViewById(R.id.txt_n_risulatati);

        // The extras must exist and contain id_categoria, because both are dereferenced below;
        // search may be absent.
        Bundle extras = getIntent().getExtras();
        id_categoria = extras.getString("id_categoria");
        str_search = extras.getString("search");

        loading = Helper.loading(this, "Caricamento", "Caricamento in corso...");
        loading.show();

        // Category "999994" uses the locally stored list instead of the network. If that list is
        // null or empty, only the loading dialog is hidden and the result count text is left
        // unchanged.
        if (id_categoria.equals("999994")) {

            String allFilms = helper.getAllFilms(mContext);
            if (null != allFilms && !allFilms.equals("")) {
                displayFilms(helper.getAllFilms(mContext));
                Log.i("hasduiuashniads", "hasduiuashniads " + allFilms);
            } else {
                loading.hide();
            }
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.add("categories", id_categoria);
            params.add("ricerca", str_search);
            client.get("https://www.media-library.example/app/mobile/" + "get_film.php", params, new TextHttpResponseHandler() {

                // A non-cancelable dialog whose OK finishes the activity.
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
                    displayFilms(res);
                }
            });
        }
    }

    /**
     * Expects an object with a string "total" and a "data" array of items holding IDFILM,
     * FIL_TITOLO, FIL_VM and FIL_IDCATEGORIA_FILM.
     */
    public void displayFilms(String res) {
        Log.i("adsnasdjndsfkjndsfj", "nsadionasdfkdjsands " + res);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(res);
            // "total" is compared as text, and the count shown is the server's total, not the
            // array length.
            if (jsonObject.getString("total").equals("0")) {
                txt_n_risultati.setText("Nessun risultato trovato");
                loading.hide();
            } else {
                txt_n_risultati.setText("Risultati trovati: " + jsonObject.getString("total"));
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ViewGroup layout = findViewById(R.id.listViewFilm);
                // Existing rows are cleared before inflating, so rows are not duplicated when the
                // list is rebuilt.
                layout.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject film = jsonArray.getJSONObject(i);
                    String id_film = film.getString("IDFILM");
                    String text_button = film.getString("FIL_TITOLO");

                    String ext = "";
                    // The category check runs second and overrides the age-restriction suffix: an
                    // item with FIL_VM "1" and category "1" gets " - audiolibro".
                    if (film.getString("FIL_VM").equals("1")) {
                        ext = " (audiofilm vietato ai minori)";
                    }
                    if (film.getString("FIL_IDCATEGORIA_FILM").equals("1")) {
                        ext = " - audiolibro";
                    }

                    View item = getLayoutInflater().inflate(R.layout.item_main_list_template, layout, false);
                    list_button = item.findViewById(R.id.btn_item_main);
                    title_button = item.findViewById(R.id.text_main);
                    icon_button = item.findViewById(R.id.icon_main);
                    enter_button = item.findViewById(R.id.enter_main);
                    title_button.setText(text_button + ext);
                    title_button.setTextSize(18);
                    // The icon is looked up by resource name at runtime and is the same for every
                    // row.
                    int drawableResourceId = getResources().getIdentifier("btn_adotta_audiofilm", "drawable", getPackageName());
                    icon_button.setImageDrawable(getResources().getDrawable(drawableResourceId));
                    // The film id stored in the tag is what showFilm reads to build the detail
                    // intent.
                    list_button.setTag(id_film);
                    list_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFilm(v, getApplicationContext());

                        }
                    });
                    layout.addView(item);
                }
                loading.hide();
            }


        } catch (
                JSONException e) {
            // A parse failure or missing key shows an error dialog and hides the loader; rows
            // added before the failure stay, and the activity remains open.
            e.printStackTrace();
            Helper.showAlertDialog(CatalogoFilmActivity.this, getResources().getString(R.string.errore_server));
            loading.hide();
        }
    }

    /**
     * Rows pass the application context here. Starting an activity from a non-activity context
     * needs FLAG_ACTIVITY_NEW_TASK. show_add_playlist 1 keeps the playlist buttons visible on the
     * detail screen.
     */
    public void showFilm(View v, Context mContext) {
        Intent i = new Intent(v.getContext(), CatalogoDetailsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("id_film", v.getTag().toString());
        Bundle bundle = new Bundle();
        bundle.putString("id_film", v.getTag().toString());
        bundle.putString("id_categoria", id_categoria);
        bundle.putInt("show_add_playlist", 1);
        i.putExtras(bundle);
        mContext.startActivity(i);
    }

}
