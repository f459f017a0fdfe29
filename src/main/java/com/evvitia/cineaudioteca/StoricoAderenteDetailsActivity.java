/*
 * Lists the titles the member listened to in one year, given by the "anno" extra set by
 * StoricoAderenteActivity. onCreate sets the screen title from that year and sends the year with
 * the stored person id in a GET. On success, it shows a count and inflates one row per film, and
 * tapping a row opens CatalogoDetailsActivity for that film's id. A request failure shows an alert
 * that finishes the screen, while malformed JSON shows an alert and leaves the screen open.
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

public class StoricoAderenteDetailsActivity extends PortraitActivity {

    TextView txt_n_risultati;
    Helper helper;

    private Dialog loading;
    Context mContext;

    /**
     * These fields hold the views of the latest inflated row only; the film id for a click is
     * taken from the clicked view's tag.
     */
    public LinearLayout list_button;
    public ImageView enter_button;
    public TextView title_button;
    public ImageView icon_button;

    /**
     * Year received from the launching intent. It is used for the title and sent to the server
     * unchanged.
     */
    String anno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new Helper();
        mContext = this;

        setContentView(R.layout.activity_storico_aderente_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        txt_n_risultati = findViewById(R.id.txt_n_risulatati);

        Bundle bundle = getIntent().getExtras();
        // The screen requires the "anno" extra: if the extras or that key are absent, anno is null
        // and the following equals call throws.
        anno = bundle.getString("anno");

        // As in the year list, "9999" selects the archive title; "2021" becomes "2021 Storico".
        if(anno.equals("9999"))
            setTitle("Archivio titoli ascoltati");
        else
            setTitle(anno + " Storico");

        // Shown until the response arrives, then hidden, or dismissed on failure.
        loading = Helper.loading(StoricoAderenteDetailsActivity.this, "Caricamento", "Caricamento in corso...");
        loading.show();

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // Only the year and the stored person id are sent; no password or device data goes with
        // this request.
        params.add("anno", anno);
        params.add("IDPERSONA", helper.getIdPersona(mContext));

        client.get("https://www.media-portal.example/app/mobile/storico_film.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // On network or HTTP failure, a non-cancelable alert finishes the activity when
                // the user presses OK.
                AlertDialog.Builder errore = new AlertDialog.Builder(mContext);
                errore.setMessage(getResources().getString(R.string.errore_server))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                AlertDialog alert = errore.create();
                alert.show();

                Log.i("errorerror","errorerror " + statusCode + " --- " + responseString);

                loading.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    Log.i("dsfmsmposdflds", "mndoisdmomfos" + responseString);

                    JSONObject responseJson = new JSONObject(responseString);
                    String total = responseJson.getString("total");
                    // "total" is compared as a string; only exactly "0" shows the no-results text,
                    // and any other value builds the list.
                    if(total.equals("0")){
                        txt_n_risultati.setText("Nessun risultato trovato");
                        loading.hide();
                    }else{

                        // Shows the server's count unchanged; a total of "12" reads "Opere
                        // archiviate: 12".
                        txt_n_risultati.setText("Opere archiviate: " + responseJson.getString("total"));

                        JSONArray jsonArray = responseJson.getJSONArray("data");

                        ViewGroup layout = findViewById(R.id.listViewAnni);
                        layout.removeAllViews();

                        for (int i = 0; i < jsonArray.length(); i++){
                            int id = 0;

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Each entry must be an object with IDFILM, FIL_TITOLO and FIL_VM. If
                            // any of them is missing, a JSONException abandons the rest of the
                            // loop.
                            String idfilm = jsonObject.getString("IDFILM");
                            String titolo_film = jsonObject.getString("FIL_TITOLO");

                            String vm = "";
                            // Only an exact "1" appends the minors suffix to the title; any other
                            // value leaves the title as it is.
                            if(jsonObject.getString("FIL_VM").equals("1")){
                                vm = " (audiofilm vietato ai minori)";
                            }

                            //LAYOUT INFLATER
                            View item = getLayoutInflater().inflate(R.layout.item_main_list_template, layout, false);

                            list_button = item.findViewById(R.id.btn_item_main);
                            title_button = item.findViewById(R.id.text_main);
                            icon_button =  item.findViewById(R.id.icon_main);
                            enter_button = item.findViewById(R.id.enter_main);

                            title_button.setText(titolo_film + vm);
                            title_button.setTextSize(18f);

                            id = getResources().getIdentifier("btn_storico_aderente","drawable",getPackageName());

                            icon_button.setImageDrawable(getResources().getDrawable(id));

                            // The tag carries the film id that showFilm forwards.
                            list_button.setTag(idfilm);
                            list_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The application context is passed here, so showFilm sets
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    showFilm(view, getApplicationContext());
                                }
                            });

                            layout.addView(item);
                        }

                        loading.hide();
                    }



                }catch(JSONException e){
                    e.printStackTrace();
                    Helper.showAlertDialog(StoricoAderenteDetailsActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }
            }
        });
    }

    /**
     * Opens CatalogoDetailsActivity for the tapped film. id_film is put on the intent directly and
     * again in the bundle with the same value, so putExtras leaves it unchanged, and
     * show_add_playlist is set to 0.
     */
    public void showFilm(View view, Context context){
        Intent intent = new Intent(view.getContext(), CatalogoDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("id_film", view.getTag().toString());

        Bundle bundle = new Bundle();
        bundle.putString("id_film", view.getTag().toString());
        bundle.putInt("show_add_playlist", 0);

        intent.putExtras(bundle);

        context.startActivity(intent);
    }
}
