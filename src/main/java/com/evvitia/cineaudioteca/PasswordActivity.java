/*
 * Logs a user in with a password. accedi posts the typed password with the device's ANDROID_ID and
 * a fixed device type to the login endpoint. The success handler rejects the attempt on error "1"
 * or when "total" is not "1". Otherwise it stores the password and three user fields through
 * Helper and shows a welcome dialog whose OK opens the playlist screen.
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
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends PortraitActivity {
    EditText edt_password;
    Helper helper;
    /**
     * Created once in onCreate and reused for every login attempt. Each handled outcome hides it.
     */
    private Dialog loading;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        helper = new Helper();
        setContentView(R.layout.activity_password);
        setTitle("Inserisci password");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title =  findViewById(R.id.toolbar_title);
        title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        edt_password = findViewById(R.id.edt_password);
        loading = Helper.loading(this, "Caricamento", "Caricamento in corso...");
    }

    /**
     * v is used only to reach a context for reading ANDROID_ID. The password field is read as
     * typed, and empty text is sent as is.
     */
    public void accedi(View v){
        loading.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("pass", edt_password.getText().toString());

        // Sent with the password so the server receives this device's identifier.
        String android_id = Settings.Secure.getString(v.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.add("id_device", android_id);
        params.add("device_type", "1");

        client.post("https://www.audiofilm.example/gestionale/catalogo/login.new.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Helper.showAlertDialog(PasswordActivity.this, getResources().getString(R.string.errore_server));
                Log.i("errorerror", "errorerror " + statusCode+" --- "+res);
               loading.hide();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.i("resres", "resres " + responseString);
                    JSONObject objectResponse = new JSONObject(responseString);
                    // Error "1": the server's message in "data" is shown unchanged and nothing is
                    // stored.
                    if(objectResponse.has("error") && objectResponse.getString("error").equals("1")){
                        Helper.showAlertDialog(PasswordActivity.this, objectResponse.getString("data"));
                       loading.hide();
                        return;
                    }
                    // Only the exact string "1" passes. For example, "0" or "2" shows the
                    // wrong-password alert and returns.
                    if(!objectResponse.getString("total").equals("1")){
                        Helper.showAlertDialog(PasswordActivity.this, "La password inserita è errata");
                        loading.hide();
                        return;
                    }

                    // Each value is saved as soon as its key is read. A missing later key, such as
                    // PER_NASCITA, leaves the earlier values stored before the catch shows the
                    // error.
                    JSONObject user =  objectResponse.getJSONObject("data");
                        helper.savePassword(edt_password.getText().toString(), mContext);
                        String id_persona = user.getString("ADE_IDPERSONA");
                        helper.saveIdPersona(id_persona, mContext);
                        String anno_contratto = user.getString("IDANNOCORRENTE");
                        helper.saveAnnoContratto(anno_contratto, mContext);
                        String data_nascita = user.getString("PER_NASCITA");
                            helper.saveDataNascita(data_nascita, mContext);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Benvenuto nella Cineteca Audio per i ciechi italiani, da ora puoi iniziare l’ascolto delle opere in catalogo fino al 31 dicembre.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens PlaylistActivity in a new task. This handler does not finish
                            // PasswordActivity.
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(mContext, PlaylistActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    loading.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper.showAlertDialog(PasswordActivity.this, getResources().getString(R.string.errore_server));
                    loading.hide();
                }
            }
        });
    }
}
