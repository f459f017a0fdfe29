/*
 * Lists film categories fetched from a remote endpoint and opens the film catalogue either for a
 * tapped category or for typed search text. onCreate shows a loading dialog and issues an
 * asynchronous GET. On success it inflates one row per category, tagged with its ID; on failure it
 * shows an error whose Ok closes the screen. showCategory and searchFilms both start
 * CatalogoFilmNewActivity with the same two extras, leaving the unused one empty.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class CatalogoCategorieActivity extends PortraitActivity {
    /**
     * The activity itself, kept for use inside the anonymous HTTP and key callbacks.
     */
    Context mContext;
    private Dialog loading;
    /**
     * Views of the last inflated category row; each loop iteration in onSuccess overwrites them.
     */
    public LinearLayout list_button;
    public TextView title_button;
    public ImageView icon_button;
    public ImageView enter_button;
    Helper helper;
    EditText edt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;
        setContentView(R.layout.activity_catalogo_categorie);
        setTitle("Categorie");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.toolbar_title).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        edt_search = findViewById(R.id.edt_search);
        // Enter or D-pad center on key-down starts a search with the field's current text, even
        // when it is empty; returning true consumes the key event.
        edt_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    // Perform action on key press

                    searchFilms(edt_search.getText().toString());

                    return true;
                }
                return false;
            }
        });

        Bundle extras = getIntent().getExtras();
        // Shown before the request so the screen stays covered until onSuccess or onFailure closes
        // the dialog.
        loading = Helper.loading(this, "Caricamento", "Caricamento in corso...");
        loading.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The callbacks run after onCreate returns; AsyncHttpClient posts them to the looper of
        // the calling thread, here the main thread, so they can touch views directly.
        client.get("https://www.filmlibrary.example/app/mobile/get_categories.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Non-cancelable, and its Ok finishes the activity, so a failed load always ends
                // with the screen closed.
                AlertDialog.Builder builder = new AlertDialog.Builder(CatalogoCategorieActivity.this.mContext);
                builder.setMessage(CatalogoCategorieActivity.this.getResources().getString(R.string.errore_server))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CatalogoCategorieActivity.this.finish();
                            }
                        });
                builder.create().show();
                Log.i("errorerror", "errorerror " + statusCode + " --- " + responseString);

                // onFailure dismisses the loading dialog, while both success paths only hide it.
                loading.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // On a JSONException the catch below shows the server error instead.
                    JSONObject jsonObj = new JSONObject(responseString);
                    // The body must be a JSON object with a "data" array whose items carry
                    // ID_CATEGORIA and NOME_CATEGORIA strings; a missing key aborts the loop,
                    // leaving earlier rows in place.
                    JSONArray categories = jsonObj.getJSONArray("data");

                    ViewGroup viewGroup = findViewById(R.id.listViewCategorie);

                    viewGroup.removeAllViews(); //to avoid duplication
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject obj = categories.getJSONObject(i);

                        String id = obj.getString("ID_CATEGORIA");
                        String title = obj.getString("NOME_CATEGORIA");

                        View btn = getLayoutInflater().inflate(R.layout.item_main_list_template, viewGroup, false);

                        list_button = btn.findViewById(R.id.btn_item_main);
                        title_button = btn.findViewById(R.id.text_main);
                        icon_button = btn.findViewById(R.id.icon_main);
                        enter_button = btn.findViewById(R.id.enter_main);

                        title_button.setText(title);
                        title_button.setTextSize(18);

                        int icon_id = getResources().getIdentifier("btn_playlist", "drawable", getPackageName());
                        icon_button.setImageDrawable(getResources().getDrawable(icon_id));

                        // The category ID rides on the row's tag, and showCategory reads it back
                        // with toString.
                        list_button.setTag(id);
                        list_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the application context, which is why showCategory sets
                                // FLAG_ACTIVITY_NEW_TASK before starting the next activity.
                                showCategory(view, CatalogoCategorieActivity.this.getApplicationContext());
                            }
                        });

                        viewGroup.addView(btn);
                    }

                    loading.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper.showAlertDialog(CatalogoCategorieActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }
            }
        });

    }

    public void showCategory(View view, Context context) {
        Intent intent = new Intent(view.getContext(), CatalogoFilmNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // Sends the category with an empty search; searchFilms does the reverse, so
        // CatalogoFilmNewActivity always receives both keys.
        bundle.putString("id_categoria", view.getTag().toString());
        bundle.putString("search", "");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void searchFilms(String search) {
            Intent intent = new Intent(mContext, CatalogoFilmNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("id_categoria", "");
            bundle.putString("search", search);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
    }
}
