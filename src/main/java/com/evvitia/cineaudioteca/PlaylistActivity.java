/*
 * Shows the user's playlist as a two-column grid of titles fetched from a server, plus a button to
 * resume the title heard last. onCreate sets up the toolbar and attaches layout listeners that
 * keep each column's current height in a field. onResume shows a loading dialog and, one second
 * later, calls loadFilms. loadFilms posts the stored login data and device identifiers, then shows
 * an error, shows an empty-playlist prompt, or inflates one item per entry and alternates the
 * items between the left and right columns. Tapping an item or the resume button passes the view's
 * tag to goToListen, which opens the listening screen.
 */
package com.evvitia.cineaudioteca;

import Utils.FontManager;
import Utils.Helper;
import Utils.PortraitActivity;
import Utils.ProportionalImageView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistActivity extends PortraitActivity {

    Helper helper;
    Context mContext;
    LinearLayout column_left,column_right,lin_film;
    /**
     * Latest measured heights of the two columns, refreshed by the global layout listeners;
     * loadFilms reads them only in a log line.
     */
    int height_left, height_right;
    /**
     * Views of the item being filled in; loadFilms reassigns them for each entry, so after the
     * loop they refer to the last item built.
     */
    ProportionalImageView img_film;
    TextView txt_titolo,txt_genere,txt_durata,txt_min_ascoltati,txt_ascolti,txt_icon_min_ascoltati,txt_icon_ascolti;
    /**
     * Progress dialog created by onResume; loadFilms hides it when it handles a response.
     */
    private Dialog loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper=new Helper();
        mContext=this;
        setContentView(R.layout.activity_playlist);
        column_left= findViewById(R.id.column_left);
        column_right= findViewById(R.id.column_right);

        getIntent().getExtras();
        setTitle("Playlist");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // The toolbar and its title are kept out of accessibility focus, so screen readers skip
        // them.
        toolbarTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // These listeners fire on each layout pass of the columns and are never removed in this
        // class, so the height fields follow every resize.
        column_left.getViewTreeObserver().addOnGlobalLayoutListener(new MyGlobalListenerClassLeft());
        column_right.getViewTreeObserver().addOnGlobalLayoutListener(new MyGlobalListenerClassRight());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new dialog is created on each resume. The request starts 1000 ms after it is shown, so
        // the dialog is on screen before any response can arrive. A dialog still up from an
        // earlier resume is dismissed first.
        if (loading != null) loading.dismiss();
        loading = Helper.loading(PlaylistActivity.this, "Caricamento", "Caricamento in corso...");


        loading.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFilms();

            }
        }, 1000);

    }

    /**
     * Sends the saved password, person id and contract year, the device's ANDROID_ID, a fixed
     * device type of "1" and the notification token. The handlers below build dialogs and item
     * views directly from the reply.
     */
    public void loadFilms(){
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.add("pass", helper.getPassword(mContext));
        params.add("id_persona", helper.getIdPersona(mContext));
        params.add("anno_contratto", helper.getAnnoContratto(mContext));
        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.add("id_device", android_id);
        params.add("device_type", "1");
        params.add("notification_token",helper.getNotificationToken(mContext));
        // 20000 ms, or 20 s, before an unanswered request ends in onFailure.
        client.setTimeout(20000);

        client.post("https://www.audiofilm.example/app/mobile/i_miei_film.new.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A reply that arrives after the screen was left has nothing to show on.
                if (isDestroyed()) return;
                // The dialog can't be cancelled, so OK is the only way out, and OK closes this
                // screen.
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
                Log.i("errorerror","errorerror "+statusCode+" --- "+responseString);
                loading.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (isDestroyed()) return;
                try {

                    Log.i("playlistplaylist","playlistplaylist "+responseString);
                    JSONObject jObj = new JSONObject(responseString);
                    // An "error" key means the server refused the request; code "2" also wipes the
                    // stored login data before the user is told.
                    if(jObj.has("error")) {
                        if (jObj.getString("error").equals("2")) {
                            // Birth date, person id, contract year and password are overwritten
                            // with empty strings, which is what loadFilms would send on its next
                            // call.
                            helper.saveDataNascita("", mContext);
                            helper.saveIdPersona("", mContext);
                            helper.saveAnnoContratto("", mContext);
                            helper.savePassword("", mContext);
                            // Two dialogs carry the same message: the helper's, and the one built
                            // below, whose OK button closes the activity.
                            Helper.showAlertDialog(PlaylistActivity.this, jObj.getString("message"));
                            AlertDialog alertDialog = new AlertDialog.Builder(PlaylistActivity.this).create();
                            alertDialog.setTitle("Alert Dialog");
                            alertDialog.setMessage(jObj.getString("message"));

                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                }
                            });
                            alertDialog.show();
                            loading.hide();
                        } else {
                            // Any other error code shows the message and closes the screen at
                            // once.
                            Helper.showAlertDialog(PlaylistActivity.this, jObj.getString("message"));
                            loading.hide();
                            finish();
                        }
                    } else {
                        // The server marks an empty playlist with the text "null" in "data". The
                        // user may go to the catalogue or just close, and execution still goes on
                        // to the resume button and grid code below.
                        if (jObj.getString("data").equals("null")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistActivity.this);
                            builder.setMessage("Non hai ancora aggiunto nessun opera alla tua playlist");


                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The open_activity extra asks MainActivity to open
                                            // the category catalogue; FLAG_ACTIVITY_CLEAR_TOP
                                            // closes the activities above an existing
                                            // MainActivity, this one included.
                                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            Bundle extras = new Bundle();
                                            extras.putString("open_activity", "catalogo_categorie");
                                            i.putExtras(extras);
                                            startActivity(i);

                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();

                                            break;
                                    }
                                }
                            };

                            builder.setPositiveButton("Vai al catalogo", dialogClickListener);
                            builder.setNegativeButton("Ok", dialogClickListener);

                            AlertDialog alertCatalogo = builder.create();
                            alertCatalogo.show();
                        }
                        Button btn_last = findViewById(R.id.btn_last);
                        // A missing "last" key, or the text "null", hides the resume button.
                        // Otherwise its tag uses the same "code$poster" form as the grid items, so
                        // goToListen can read both.
                        if (jObj.has("last") && !jObj.getString("last").equals("null")) {

                            JSONObject lastObj = jObj.getJSONObject("last");
                            btn_last.setVisibility(View.VISIBLE);
                            btn_last.setTag(lastObj.getString("CODICE_LAST")+"$"+lastObj.getString("FIL_LOCANDINA"));
                            btn_last.setText("Continua con l'ascolto di \"" + lastObj.getString("TITOLO") + "\"");
                            // The spoken description depends on the listen count: for a finished
                            // title the server text is read as given, and otherwise it is read as
                            // the number of listens still available.
                            if(lastObj.getString("TEXT_ASCOLTI").equals("Ascolti terminati")) {
                                btn_last.setContentDescription("Vai all'ultimo punto memorizzato dell'opera in ascolto " + lastObj.getString("TITOLO") + ". Ascoltati " + lastObj.getString("MINUTI_ASCOLTATI") + " minuti. " + lastObj.getString("TEXT_ASCOLTI"));
                            } else {
                                btn_last.setContentDescription("Vai all'ultimo punto memorizzato dell'opera in ascolto " + lastObj.getString("TITOLO") + ". Ascoltati " + lastObj.getString("MINUTI_ASCOLTATI") + " minuti. Ascolto " + lastObj.getString("TEXT_ASCOLTI") + " disponibili");
                            }
                            btn_last.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goToListen(view, getApplicationContext());
                                }
                            });
                        } else {
                            btn_last.setVisibility(View.GONE);
                        }
                        // An empty playlist ("data" null) leaves both columns empty.
                        JSONArray jArr = jObj.getString("data").equals("null") ? new JSONArray() : jObj.getJSONArray("data");

                        ViewGroup parent_left= findViewById(R.id.column_left);
                        ViewGroup parent_right= findViewById(R.id.column_right);
                        // Both columns are cleared first, because onResume reloads the list each
                        // time the screen comes back.
                        parent_left.removeAllViews();
                        parent_right.removeAllViews();
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject fObj = jArr.getJSONObject(i);
                            // The poster is requested by its file name from the server's upload
                            // folder, and Picasso loads it into the item's image.
                            String locandina = "https://www.audiofilm.example/gestionale/upload_locandine/"+fObj.getString("FIL_LOCANDINA");
                            String titolo = fObj.getString("FIL_TITOLO");
                            String genere = fObj.getString("GEN_DESCRIZIONE")+". "+fObj.getString("FIL_ANNO");
                            String durata = "Durata: "+fObj.getString("FIL_DURATA");
                            String min_ascoltati = fObj.getString("MINUTI_ASCOLTATI")+" minuti ascoltati";
                            String ascolti = "Ascolti: "+fObj.getString("TEXT_ASCOLTI");


                            // The item is inflated against parent_left only to get layout
                            // parameters; attachToRoot false leaves the choice of column to the
                            // code below.
                            View rowView = getLayoutInflater().inflate(R.layout.item_film_playlist, parent_left, false);
                            lin_film = rowView.findViewById(R.id.lin_film);
                            img_film = rowView.findViewById(R.id.img_film);
                            txt_titolo = rowView.findViewById(R.id.txt_titolo);
                            txt_genere = rowView.findViewById(R.id.txt_genere);
                            txt_durata = rowView.findViewById(R.id.txt_durata);
                            txt_min_ascoltati = rowView.findViewById(R.id.txt_min_ascoltati);
                            txt_ascolti = rowView.findViewById(R.id.txt_ascolti);
                            txt_icon_min_ascoltati = rowView.findViewById(R.id.txt_icon_min_ascoltati);
                            txt_icon_min_ascoltati.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));
                            txt_icon_ascolti = rowView.findViewById(R.id.txt_icon_ascolti);
                            txt_icon_ascolti.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));
                            Log.i("bjkdfkjnskjsdn","bkjdfjksnsdfndsf "+locandina+" --- ");
                            Picasso.with(PlaylistActivity.this).load(locandina).into(img_film);
                            txt_titolo.setText(titolo);
                            txt_genere.setText(genere);
                            txt_durata.setText(durata);
                            txt_min_ascoltati.setText(min_ascoltati);
                            txt_ascolti.setText(ascolti);
                            // Item ids start at 999: entry 0 gets 999, entry 1 gets 1000, and
                            // entry 2 gets 1001.
                            lin_film.setId(1000+i-1);
                            // screen readers visit each item after the previous one
                            if(i>0 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {
                                // Entry i is set to follow id 1000+i-2, the id of the previous
                                // entry; for example, entry 2 (id 1001) follows 1000. Items
                                // alternate columns, so this order tracks the list order rather
                                // than reading down one column and then the other.
                                lin_film.setAccessibilityTraversalAfter(1000 + i - 2);
                            }
                            lin_film.setTag(fObj.getString("FIL_CODICE")+"$"+fObj.getString("FIL_LOCANDINA"));
                            lin_film.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goToListen(view,getApplicationContext());
                                }
                            });
                            Log.i("heightheight","heightheight111 left"+height_left+" --- "+height_right);
                            // Even indexes go left and odd ones go right, so entries 0, 2 and 4
                            // fill the left column and 1, 3 and 5 fill the right.
                            if(i%2==0){
                                parent_left.addView(rowView);
                            } else {
                                parent_right.addView(rowView);
                            }
                        }


                        loading.hide();
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing field shows the generic server error but,
                    // unlike onFailure, leaves the screen open.
                    e.printStackTrace();
                    Helper.showAlertDialog(PlaylistActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }

            }
        });
    }

    /**
     * Splits the tag at "$" into a title code and a poster file name; for example,
     * "123$poster.jpg" gives id_film "123" and locandina "poster.jpg". The backslashes make "$"
     * literal, since unescaped it is a regex end anchor. FLAG_ACTIVITY_NEW_TASK is needed because
     * callers pass the application context, and starting an activity from a non-activity context
     * requires it.
     */
    public void goToListen(View v, Context ctx){
        Log.i("fdismnoidfgk","mfsdimsfdklmdfk "+v.getTag().toString());
        final String[] tag = v.getTag().toString().split("\\$");
        Intent intent = new Intent(v.getContext(), AscoltaFilmNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putString("id_film", tag[0]);
        extras.putString("locandina",tag[1]);
        intent.putExtras(extras);
        ctx.startActivity(intent);
    }

    /**
     * Same tag split as goToListen, but the activity is started from this activity's own context.
     */
    public void goToLast(View v){
        final String[] tag = v.getTag().toString().split("\\$");
        Intent intent = new Intent(v.getContext(), AscoltaFilmNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putString("id_film", tag[0]);
        extras.putString("locandina",tag[1]);
        intent.putExtras(extras);
        mContext.startActivity(intent);
    }

    /**
     * Stores the right column's height after each layout pass; height_right stays 0 until the
     * first pass.
     */
    class MyGlobalListenerClassRight implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            LinearLayout linLay = findViewById(R.id.column_right);
            height_right = linLay.getHeight();
        }

    }

    /**
     * Stores the left column's height after each layout pass, just as the right-column listener
     * does.
     */
    class MyGlobalListenerClassLeft implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            LinearLayout linLay = findViewById(R.id.column_left);
            height_left = linLay.getHeight();
        }

    }

    /**
     * Instead of the default finish, Back clears the whole task and starts MainActivity as its new
     * root, so no screen remains behind it.
     */
    @Override
    public void onBackPressed() {
        Intent i=new Intent(PlaylistActivity.this,MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
