/*
 * Shows the films of one category or search as a scrollable list and opens a film's details when a
 * row is tapped. For one fixed category id the film JSON is read from `Helper.getAllFilms`; for
 * any other id it is fetched from the server with the category and search text from the launching
 * intent. Both paths feed `displayFilms`, which fills a `FilmSimpleAdapter`, builds its letter
 * index, writes the result count and hides the loading dialog. A server failure instead shows a
 * dialog whose OK button closes the activity.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.MyAccessibilityDelegate;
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
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class CatalogoFilmNewActivity extends PortraitActivity {
    public TextView title_button;
    public ImageView icon_button;
    public ImageView enter_button;
    public LinearLayout list_button;
    /**
     * Holds the activity itself, so the anonymous listeners and HTTP handlers below can reach it
     * where `this` would mean the listener.
     */
    Context mContext;
    private FilmSimpleAdapter adapter;
    private ListView list;
    private Dialog loading;
    Helper helper;
    /**
     * Read from the intent extras; it picks the local or the remote source and is passed on to the
     * details screen.
     */
    String id_categoria;
    String str_search;
    TextView txt_n_risultati;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;
        setContentView(R.layout.activity_catalogo_film_new);
        setTitle("Catalogo");

        // Toolbar - controller custom
        Toolbar header = findViewById(R.id.toolbar);
        setSupportActionBar(header);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        header.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // Results counter; the accessibility delegate below also uses it as a jump-to-top target.
        txt_n_risultati = findViewById(R.id.txt_n_risulatati);
        list = findViewById(R.id.list);


        LinearLayout l = findViewById(R.id.lin_cat_film);
        // The container's delegate sees accessibility events bubbling up from its children, so one
        // delegate can react to focus on the counter.
        l.setAccessibilityDelegate(new MyAccessibilityDelegate(){

            @Override
            public boolean onRequestSendAccessibilityEvent (ViewGroup host, View child, AccessibilityEvent event){

                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    // when the results counter gets accessibility focus, move the list back to the top
                    if(child.getId() == R.id.txt_n_risulatati){
                        Log.i("sanusadioais", "ahshdisuahiuas Event: "+event.toString());
                        // Scrolls the list so its first item follows any header, so the counter
                        // and the list's top are read in order.
                        list.setSelectionAfterHeaderView();
                    }
                }
                // Calling super lets the event continue up the hierarchy; returning false here
                // would swallow it.
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });

        // The launching intent is expected to carry both `id_categoria` and `search`.
        Bundle extras = getIntent().getExtras();
        id_categoria = extras.getString("id_categoria");
        str_search = extras.getString("search");
        loading = Helper.loading(this, "Caricamento", "Caricamento in corso...");
        loading.show();
        String allFilms;
        // The fixed id selects the film list already stored on the device instead of a network
        // request.
        if(id_categoria.equals("999994")){
            allFilms = helper.getAllFilms(mContext);
            // A null or empty stored list only closes the dialog, so the counter keeps its layout
            // text and the list stays empty.
            if(allFilms!=null && !allFilms.equals("")){
                displayFilms(helper.getAllFilms(mContext));
                Log.i("hasduiuashniads","hasduiuashniads "+allFilms);
            } else {
                loading.hide();
            }
        } else{
            RequestParams params = new RequestParams();
            AsyncHttpClient client = new AsyncHttpClient();
            params.add("categories", id_categoria);
            params.add("ricerca", str_search);
            // Both `categories` and `ricerca` are sent as query parameters of one GET request.
            client.get("https://www.filmservice.example/app/mobile/get_film.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The dialog cannot be cancelled, and its OK button finishes the activity, so
                    // a failed load never leaves an empty list on screen.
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
                    // `displayFilms` throws on a malformed reply or a missing `data` array; those
                    // cases show an alert but keep the activity open.
                    try {
                        displayFilms(responseString);
                    } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                        Helper.showAlertDialog(CatalogoFilmNewActivity.this, getResources().getString(R.string.errore_server));
                        loading.hide();
                    }
                }

            });
        }
    }

    /**
     * Builds a fresh adapter on every call, so earlier results are replaced, not appended.
     * Malformed JSON or a missing "data" array throws; the server reply's caller catches it.
     */
    public void displayFilms(String responseString) {
        // The new empty list becomes the adapter's backing list, so each `adapter.add` below
        // appends to it and earlier results are dropped.
        adapter = new FilmSimpleAdapter(this, new ArrayList<JsonObject>());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Rows hold the raw JSON objects, so the film id is read from the `IDFILM` field
                // of the tapped row.
                String id_film = ((JsonObject) adapterView.getItemAtPosition(i)).get("IDFILM").getAsString();
                //launch activity
                Intent intent = new Intent(mContext, CatalogoDetailsActivity.class);
                // `putExtras` merges the bundle into the intent, so `id_film` ends up set once,
                // alongside `id_categoria` and `show_add_playlist` = 1.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id_film", id_film);
                Bundle b = new Bundle();
                b.putString("id_film", id_film);
                b.putString("id_categoria", id_categoria);
                b.putInt("show_add_playlist", 1);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });
        // The adapter is attached while still empty; `notifyDataSetChanged` after filling redraws
        // the list.
        list.setAdapter(adapter);


        // Expects a top-level object such as {"data":[{...},{...}]}, which yields two rows; any
        // other shape throws before any row is added.
        JsonArray response = new JsonParser().parse(responseString).getAsJsonObject().get("data").getAsJsonArray();
        for (int i = 0; i < response.size(); i++) {
            // Get current json object
            JsonObject film = response.get(i).getAsJsonObject();
            adapter.add(film);
        }
        // Runs after all rows are added so the letter index covers the whole result.
        adapter.setupLetters();
        adapter.notifyDataSetChanged();
        // For example, 12 parsed films give "Risultati trovati: 12", and 0 gives the no-results
        // text.
        if (adapter.getCount() == 0)
            txt_n_risultati.setText("Nessun risultato trovato");
        else
            txt_n_risultati.setText("Risultati trovati: " + adapter.getCount());
        loading.hide();
    }

    /**
     * Takes the film id from the view's tag and sends the same extras as a row tap, starting the
     * activity through the given context.
     */
    public void showFilm(View v, Context mContext) {


        final Intent intent = new Intent(v.getContext(), CatalogoDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id_film", v.getTag().toString());
        Bundle b = new Bundle();
        b.putString("id_film", v.getTag().toString());
        b.putString("id_categoria", id_categoria);
        b.putInt("show_add_playlist", 1);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }


}
