/*
 * Lists news and audio promos fetched from the server in one request while a loading dialog is
 * shown. The JSON response is checked first for a total of zero, then for error code 2, which
 * clears stored account values and shows the server message. Otherwise each data entry becomes a
 * row whose tag joins its type and ID. Tapping a row runs showNews, which splits that tag to
 * choose between the news and promo detail screens.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends PortraitActivity {
    public LinearLayout list_button;
    public TextView title_button;
    TextView txt_n_risultati;
    public ImageView enter_button;
    Context mContext;
    Helper helper;
    /**
     * Shown in onCreate before the request and hidden on every result path, including parse and
     * network failures.
     */
    private Dialog loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;
        setContentView(R.layout.activity_news);
        setTitle("News");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title =  findViewById(R.id.toolbar_title);
        title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        txt_n_risultati = findViewById(R.id.txt_n_risulatati);
        loading = Helper.loading(this, "Caricamento", "Caricamento in corso...");
        loading.show();
        //CALL API

        AsyncHttpClient asynchronousClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        asynchronousClient.get("https://www.cinema-archive.example/app/mobile/get.news.php" ,params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseString);
                    String total=responseJson.getString("total");

                    // total is compared as a string, so only an exact "0" shows the empty message.
                    if(total.equals("0")){
                        txt_n_risultati.setText("Nessun risultato trovato");
                        loading.hide();
                    } else {
                        txt_n_risultati.setVisibility(View.GONE);
                        // Error 2 resets four values stored through Helper to empty strings, the
                        // password among them, so the home screen's playlist entries will send the
                        // user to the password screen again.
                        if(responseJson.has("error") && responseJson.getString("error").equals("2")){
                            helper.saveDataNascita("",mContext);
                            helper.saveIdPersona("",mContext);
                            helper.saveAnnoContratto("",mContext);
                            helper.savePassword("",mContext);
                            Helper.showAlertDialog(NewsActivity.this,responseJson.getString("message"));
                            AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                            alertDialog.setTitle("Alert Dialog");
                            alertDialog.setMessage(responseJson.getString("message"));
                            // Pressing OK on this dialog closes the news screen.
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                 }
                                });
                            alertDialog.show();
                            loading.hide();
                        } else {
                            JSONArray data =  responseJson.getJSONArray("data");
                            final ViewGroup layoutNews = findViewById(R.id.listViewNews);
                            layoutNews.removeAllViews();

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject news = data.getJSONObject(i);
                                // The tag joins type and ID with an underscore: for NEW_TIPO 1 and
                                // IDNEWS 42 it is 1_42, which showNews splits into 1 and 42.
                                String id_promo = news.getInt("NEW_TIPO") + "_" + news.getString("IDNEWS");
                                String promo_title = news.getString("NEW_TITOLO");
                                String date = news.getString("NEW_DAL");
                                // NEW_DAL is read as yyyy-MM-dd and rewritten as day, full month
                                // name and year, with the month name in the device's default
                                // locale.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                Date dateObj = null;
                                try {
                                    dateObj = formatter.parse(date);
                                    System.out.println(dateObj);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                SimpleDateFormat newFormat = new SimpleDateFormat("dd MMMM yyyy");
                                // A date that can't be read is shown as it came.
                                String finalString = dateObj != null ? newFormat.format(dateObj) : date;

                                // Type 1 is labelled News and every other type Promo audio, which
                                // matches showNews sending only type 1 to the news details screen.
                                String type_promo = "Promo audio";
                                if (news.getInt("NEW_TIPO") == 1) {
                                    type_promo = "News";
                                }
                                final View item_list = getLayoutInflater().inflate(R.layout.item_list_news, layoutNews, false);
                                list_button = item_list.findViewById(R.id.btn_item_news);
                                title_button = item_list.findViewById(R.id.text_news);
                                enter_button = item_list.findViewById(R.id.enter_main);

                                // For a type 1 entry titled Prima the row reads the formatted
                                // date, then "News - Prima".
                                title_button.setText(finalString + " " + type_promo + " - " + promo_title);
                                title_button.setTextSize(18);

                                item_list.findViewById(R.id.btn_item_news).setTag(id_promo);
                                item_list.findViewById(R.id.btn_item_news).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showNews(v, getApplicationContext());
                                    }
                                });
                                layoutNews.addView(item_list);
                            }
                            loading.hide();
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or a body that is not JSON ends up here, after any rows
                    // already added, and shows the generic server error.
                    e.printStackTrace();
                    Helper.showAlertDialog(NewsActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

                // The dialog is not cancelable, so the only way out is OK, which finishes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(getResources().getString(R.string.errore_server)) .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                Log.i("errorerror","errorerror "+statusCode+" --- "+responseString);
                loading.hide();
            }
        });

    }

    /**
     * Relies on the type_ID tag built in onCreate. The ID is sent both as a direct extra and in a
     * Bundle under the same key, id_news.
     */
    public void showNews(View view, Context c) {
        String[] divide_id = view.getTag().toString().split("_");
        if (divide_id[0].equals("1")) {
            Intent myIntent = new Intent(view.getContext(), NewsDetailsActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("id_news", divide_id[1]);
            Bundle bundle = new Bundle();
            bundle.putString("id_news", divide_id[1]);
            myIntent.putExtras(bundle);
            c.startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(view.getContext(), PromoDetailsActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("id_news", divide_id[1]);
            Bundle bundle = new Bundle();
            bundle.putString("id_news", divide_id[1]);
            myIntent.putExtras(bundle);
            c.startActivity(myIntent);
        }
    }
}
