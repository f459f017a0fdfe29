/*
 * Shows one news item chosen by id. onCreate reads the id from the launching intent and clears the
 * notification that carries that id. It then shows a loading dialog and requests the news details
 * over HTTP. On success the handler either wipes the stored user data and closes on error "2", or
 * renders the description in the WebView and adds one button per linked film, each tagged with
 * that film's id. Tapping a button calls vaiFilm, which reads the tag back to open the catalogue
 * details screen. condividi shares a web link built from the same id.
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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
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

public class NewsDetailsActivity extends PortraitActivity {
    /**
     * Created in onCreate before the request; each handled outcome of the request hides it.
     */
    private Dialog loading;
    /**
     * Read from the "id_news" extra in onCreate. It serves as the notification id, the request
     * parameter and the id in the shared link.
     */
    String id_news;
    WebView web_news;
    Helper helper;
    LinearLayout lin_buttons_film;
    /**
     * Reassigned on every loop pass in onSuccess, so afterwards it refers to the last film button
     * added.
     */
    public TextView title_button;
    public Button list_button;
    public ImageView icon_button;
    public ImageView enter_button;
    /**
     * Holds the activity itself so the anonymous HTTP and dialog handlers can build dialogs with
     * it.
     */
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;
        setContentView(R.layout.activity_news_details);
        setTitle("Dettaglio news");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title =  findViewById(R.id.toolbar_title);
        // Hides the title text from accessibility services, and the toolbar hides its children, so
        // screen readers skip the whole toolbar.
        title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        web_news = findViewById(R.id.webViewNews);
        lin_buttons_film = findViewById(R.id.lin_buttons_film);

        getIntent().getExtras();
        // Must be numeric text: Integer.parseInt below throws NumberFormatException on null or on
        // text such as "abc".
        id_news = getIntent().getStringExtra("id_news");

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification for this news uses the news id as its id
        notificationManager.cancel(Integer.parseInt(id_news));

        // Shown before the request starts so the user sees progress until a callback hides it.
        loading = Helper.loading(this, "Caricamento", "Caricamento in corso...");
        loading.show();
        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("dnaisdfnklds", "ndfasfdsakdkfls" + id_news);
        RequestParams params = new RequestParams();
        params.add("id", id_news);
        client.get("https://www.audiofilm.example/app/mobile/get.news.details.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setMessage(getResources().getString(R.string.errore_server))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

                AlertDialog alert = dialog.create();
                alert.show();

                Log.i("errorerror", "errorerror " + statusCode + " --- " + res);
                loading.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A body that is not JSON throws JSONException, which the catch below turns
                    // into the generic server error alert.
                    JSONObject objectResponse = new JSONObject(responseString);
                    Log.i("dnaisdfnklds", "ndfasfdsakdkfls" + responseString);
                    // Error "2": clear the stored user data and close the screen
                    if(objectResponse.has("error") && objectResponse.getString("error").equals("2")) {
                        // Overwrites the four stored user values through Helper before the message
                        // is shown.
                        helper.saveDataNascita("", mContext);
                        helper.saveIdPersona("", mContext);
                        helper.saveAnnoContratto("", mContext);
                        helper.savePassword("", mContext);

                        AlertDialog alertDialog = new AlertDialog.Builder(NewsDetailsActivity.this).create();
                        alertDialog.setTitle("Alert Dialog");
                        alertDialog.setMessage(objectResponse.getString("message"));
                        // OK finishes the activity. The return below skips rendering the news
                        // entirely.
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        alertDialog.show();
                        loading.hide();
                        return;
                    }

                    // A missing "data" object, description or film array throws JSONException,
                    // which is handled by the catch.
                    JSONObject data = objectResponse.getJSONObject("data");
                    // Prefixes the server's HTML with a font tag and hands it to the WebView
                    // unchanged as UTF-8 HTML.
                    web_news.loadData("<font face='Roboto-Regular' size='4'>" + data.getString("NEW_DESCRIZIONE"), "text/html; charset=utf-8", "UTF-8");

                    JSONArray listFilmXNews = data.getJSONArray("FILM_X_NEWS");
                    Log.i("filmxnewsfilmxnews", "filmxnewsfilmxnews " + listFilmXNews.toString());
                    ViewGroup view_group = findViewById(R.id.lin_buttons_film);
                    // Empties the container so only the films from this response appear.
                    view_group.removeAllViews();

                    for (int i = 0; i < listFilmXNews.length(); i++) {
                        JSONObject film = listFilmXNews.getJSONObject(i);
                        Log.i("filmxnewsfilmxnews", "filmxnewsfilmxnews " + film.toString());

                        final String id_catalogo_social = film.getString("id");
                        String titolo_catalogo_social = film.getString("titolo");

                        // Inflated against the container to get its layout params, but not
                        // attached; addView below adds it.
                        View view = getLayoutInflater().inflate(R.layout.item_list_film_x_news, view_group, false);
                        list_button = view.findViewById(R.id.btn_fil_x_news);
                        list_button.setText("Vai all'opera: " + titolo_catalogo_social );
                        list_button.setTextSize(18);
                        // The tag carries the film id to vaiFilm. For example,
                        // {"id":"57","titolo":"X"} gives a button labelled "Vai all'opera: X" and
                        // tagged "57".
                        list_button.setTag(id_catalogo_social);
                        list_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Passes the application context, which is not an activity. This
                                // is why vaiFilm sets FLAG_ACTIVITY_NEW_TASK.
                                vaiFilm(view,getApplicationContext());
                            }
                        });

                        view_group.addView(view);
                    }

                    loading.hide();
                } catch (JSONException e) {
                    // Covers malformed JSON and missing keys in both the error branch and the
                    // normal branch.
                    e.printStackTrace();
                    Helper.showAlertDialog(NewsDetailsActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }
            }
        });
    }

    /**
     * Builds a plain-text message with the web link for id_news and lets the user pick a target
     * app from a chooser. For example, id 12 gives a link ending in id=12.
     */
    public void condividi(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String message = "News audiofilm.example.\nhttps://audiofilm.example/dettaglio_news.php?id=" + id_news;
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Condividi la news"));
    }

    /**
     * v must carry a non-null tag, because getTag().toString() otherwise throws. The film id goes
     * in both as a direct extra and in a bundle under the same key, along with show_add_playlist
     * set to 1.
     */
    public void vaiFilm(View v,Context context){
        Intent intent = new Intent(v.getContext(), CatalogoDetailsActivity.class);
        // Needed because the activity is started through the context argument, which here is the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id_film", v.getTag().toString());

        Bundle bundle = new Bundle();
        bundle.putString("id_film", v.getTag().toString());
        bundle.putInt("show_add_playlist", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
