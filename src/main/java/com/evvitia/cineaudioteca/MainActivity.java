/*
 * Home screen activity. It asks for phone permissions and jumps straight to another screen when
 * launched with an open_activity extra. It builds its menu buttons from JSON returned by Helper
 * and starts two background requests: one gets the Firebase messaging token, stores it through
 * Helper and sends it with the device ID to the server, and the other downloads the film list and
 * hands it to Helper to save. Each menu button carries its identifier as a view tag, and
 * homeButtonPressed maps that tag to the screen to open, checking connectivity and a stored
 * password for some entries.
 */
package com.evvitia.cineaudioteca;

import Utils.Constants;
import Utils.Helper;
import Utils.PortraitActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends PortraitActivity
{    
    public LinearLayout list_button;
    public TextView title_button;
    public ImageView icon_button, enter_button;
    Helper helper;
	Context mContext;
    JSONArray local_data;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult checks grant results
     * only under this code and finishes the activity for any other.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Both permissions must be granted: checkPermission reports false if either is missing, and a
     * denial of either in the result callback closes the activity.
     */
    private static final String[] PERMISSIONS_REQUIRED = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };

    private GoogleCloudMessaging gcm;

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        helper = new Helper();
        mContext = this;
        setContentView(R.layout.activity_main);
        setTitle("Cineteca");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The permission dialog is asynchronous, so the rest of onCreate keeps running while it is
        // on screen.
        checkPermissions();

        TextView title =  findViewById(R.id.toolbar_title);
        // The toolbar and its title are hidden from accessibility services, so screen readers skip
        // them.
        title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        Bundle bundle = getIntent().getExtras();
        // A launch extra can route straight to a screen. The new activity starts on top of this
        // one, which still builds its own content below, so going back lands on the home screen.
        // Values other than playlist and catalogo_categorie open nothing.
        if ( bundle != null && bundle.containsKey("open_activity")){
            String openPage = bundle.getString("open_activity");
            if (openPage.equals("playlist")) {
                startActivity(new Intent(mContext, PlaylistActivity.class));
            }
            if (openPage.equals("catalogo_categorie")) {
                startActivity(new Intent(mContext, CatalogoCategorieActivity.class));
            }
        }
        // A malformed button list is only logged, and the menu keeps whatever buttons were added
        // before the bad entry.
        try {
            local_data = helper.getButtonsHome(getApplicationContext());
            showButtons(local_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token arrives asynchronously. The listener saves it first and then reads it back
        // from Helper to fill the request, so the server gets the saved value. If fetching fails,
        // nothing is saved or sent.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.i("FCMFCMFCMFCM", "Fetching FCM registration token failed" + task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    helper.setNotificationToken(token, mContext);
                    Log.i("FCMFCMFCMFCM", "token fcm: " + token);
                    AsyncHttpClient asynchronousClient = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    // The device is identified by the Android ID from secure settings, and
                    // device_type 1 and radio 0 are sent as fixed values.
                    params.add("id_device", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                    params.add("device_type", "1");
                    params.add("notification_token", helper.getNotificationToken(mContext));
                    params.add("radio", "0");
                    asynchronousClient.get("https://www.cinema-archive.example/gestionale/catalogo/save.notification.token.php", params, new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.i("fmsdlasmmlafsd", "dsnjsdklnslaks " + responseString );
                            Log.i("fmsdlasmmlafsd", "dsnjsdklnslaks " + helper.getNotificationToken(mContext));

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                            Log.i("fmsdlasmmlafsd", "dsnjsdklnslaks error" );
                        }
                    });
                }
        });
        // This runs when onCreate reaches it, not after the listener above, so it can log a token
        // stored on an earlier launch.
        Log.i("fmsdlasmmlafsd", "dsnjsdklnslaks " + helper.getNotificationToken(mContext));

        AsyncHttpClient asynchronousClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The film list is requested with a fixed category value and an empty search string.
        params.add("categories","999994");
        params.add("ricerca","");

        // A failed request is ignored, so saveAllFilms is not called.
        asynchronousClient.get("https://www.cinema-archive.example/app/mobile/get_film.php" ,params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Only saved when the response parses as JSON
                    JSONObject responseJson = new JSONObject(responseString);
                    helper.saveAllFilms(responseString,mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

            }
        });
    }

    /**
     * Rebuilds the home menu from scratch. Each JSON object needs the string keys btn_active,
     * identifier and btn_text; if one is missing, getString throws and the loop stops with the
     * buttons already added still in place.
     */
    private void showButtons(JSONArray json_buttons) throws JSONException {

        ViewGroup main_layout = findViewById(R.id.content_buttons);
        // Clearing first means a second call replaces the menu instead of stacking another
        // template.
        main_layout.removeAllViews();
        View inflatedLayout= getLayoutInflater().inflate(R.layout.structure_template, main_layout, false);
        main_layout.addView(inflatedLayout);

        // The button container is looked up only after the template is attached, so it is found
        // inside that new view tree.
        ViewGroup layout_buttons = findViewById(R.id.listViewHomeButtons);
        layout_buttons.removeAllViews();

        for(int i=0; i< json_buttons.length(); i++){
            JSONObject button = json_buttons.getJSONObject(i);
            String btn_active = button.getString("btn_active");
            String btn_identifier = button.getString("identifier");
            String btn_text = button.getString("btn_text");

            Log.i("btn ", "button: "+ btn_text + " " + btn_active);
            // The public fields are overwritten on each pass, so after the loop they point at the
            // last row's views.
            final View item_list = getLayoutInflater().inflate(R.layout.item_main_list_template, main_layout, false);
            list_button = item_list.findViewById(R.id.btn_item_main);
            title_button = item_list.findViewById(R.id.text_main);
            icon_button = item_list.findViewById(R.id.icon_main);
            enter_button = item_list.findViewById(R.id.enter_main);

            title_button.setText(btn_text);
            // setTextSize with a single float is in sp units, so the size follows the user's font
            // scale.
            title_button.setTextSize(18);

            // The identifier doubles as a drawable name. getIdentifier returns 0 when no drawable
            // of that name exists, and getDrawable then throws, so each identifier must match a
            // drawable in this package.
            final int resID = getResources().getIdentifier(btn_identifier , "drawable", getPackageName());
            icon_button.setImageDrawable(getResources().getDrawable(resID));

            // The same identifier becomes the tag that homeButtonPressed switches on.
            item_list.findViewById(R.id.btn_item_main).setTag(btn_identifier);
            item_list.findViewById(R.id.btn_item_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeButtonPressed(v, getApplicationContext());
                }
            });
            layout_buttons.addView(item_list);
        }

    }

    /**
     * Maps the tapped view's tag to a screen, and a tag with no match opens nothing. btn_news,
     * btn_catalogo, btn_playlist, btn_storico_aderente and btn_classifica need a connection and
     * otherwise show an alert. btn_playlist and btn_storico_aderente also need a stored password
     * that is not empty; without one the password screen opens instead.
     */
    public void homeButtonPressed(View view, Context c) {
        if (view.getTag().equals("btn_cineteca")) {
            Intent myIntent = new Intent(view.getContext(), ButtonsListActivity.class);
            // c is the application context passed from the click listener, and starting an
            // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which is why
            // every launch here sets it.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // The page extra tells ButtonsListActivity which content to show; btn_destini opens
            // the same screen with another value.
            bundle.putString("page", "info_cineaudioteca");
            myIntent.putExtras(bundle);

            c.startActivity(myIntent);
        } else if (view.getTag().equals("btn_news")) {
            if (Helper.isOnline(c)) {
                Intent myIntent = new Intent(view.getContext(), NewsActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(myIntent);
            } else {
                Helper.showAlertDialog(this, "Connettiti a internet per accedere alla pagina");
            }
        } else if (view.getTag().equals("btn_catalogo")) {
            if (Helper.isOnline(c)) {
                Intent myIntent = new Intent(view.getContext(), CatalogoCategorieActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(myIntent);
            } else {
                Helper.showAlertDialog(this, "Connettiti a internet per accedere alla pagina");
            }
        } else if (view.getTag().equals("btn_playlist")) {
            if (Helper.isOnline(c)) {
                // A null or empty password counts as not logged in.
                if (helper.getPassword(c) != null && !helper.getPassword(c).equals("")) {
                    Intent myIntent = new Intent(view.getContext(), PlaylistActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(myIntent);
                } else {
                    //mostrare la pagina di log in
                    Intent myIntent = new Intent(view.getContext(), PasswordActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(myIntent);
                }
            } else {
                Helper.showAlertDialog(this, "Connettiti a internet per accedere alla pagina");
            }
        } else if (view.getTag().equals("btn_storico_aderente")) {
            if (Helper.isOnline(c)) {
                if (helper.getPassword(c) != null && !helper.getPassword(c).equals("")) {
                    Intent myIntent = new Intent(view.getContext(), StoricoAderenteActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(myIntent);
                } else {
                    //mostrare la pagina di log in
                    Intent myIntent = new Intent(view.getContext(), PasswordActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(myIntent);
                }
            } else {
                Helper.showAlertDialog(this, "Connettiti a internet per accedere alla pagina");
            }
        } else if (view.getTag().equals("btn_classifica")) {
            if (Helper.isOnline(c)) {
                Intent myIntent = new Intent(view.getContext(), ClassificaActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(myIntent);
            } else {
                Helper.showAlertDialog(this, "Connettiti a internet per accedere alla pagina");
            }
        } else if (view.getTag().equals("btn_adotta_audiofilm")) {
            Intent myIntent = new Intent(view.getContext(), AdottaActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(myIntent);
        }
        if (view.getTag().equals("btn_destini")) {
            Intent myIntent = new Intent(view.getContext(), ButtonsListActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "destini_incrociati");
            myIntent.putExtras(bundle);
            c.startActivity(myIntent);
        } else if (view.getTag().equals("btn_trasparenza")) {
            Intent myIntent = new Intent(view.getContext(), ImageTextActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "trasparenza");
            myIntent.putExtras(bundle);
            c.startActivity(myIntent);
        }
    }

    /**
     * Gets the stored notification token.
     *
     * @return the token, or an empty string if none is stored.
     */
    private String getRegistrationId(Context context)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("notifications_token", "");
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        Log.i("uuu","uuu"+result+" - "+ ConnectionResult.SUCCESS);
        // Any status other than SUCCESS returns false. The dialog appears only when the user can
        // fix the problem, and its result comes back under PLAY_SERVICES_RESOLUTION_REQUEST.
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, Constants.ACTIVITY_RESULTS.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }

        return true;
    }
    /**
     * True only when every listed permission is granted; an empty array yields true.
     */
    private boolean checkPermission(String[] permissions) {
        for (String aPermission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), aPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    private void checkPermissions() {
        // Both permissions are requested together whenever either one is missing.
        if (!checkPermission(PERMISSIONS_REQUIRED)) {
            for (String permission: PERMISSIONS_REQUIRED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        permission)) {
                    break;
                }
            }
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS_REQUIRED,
                    REQUEST_PERMISSIONS);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("MainActivity", "requestCode: " + requestCode);
        Log.d("MainActivity", "Permissions:" + Arrays.toString(permissions));
        Log.d("MainActivity", "grantResults: " + Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // An empty grantResults, which the system delivers when the request is
                // interrupted, leaves this true, so the activity stays open.
                boolean allPermissionGranted = true;

                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionGranted = false;
                        break;
                    }
                }

                // A single denial closes the home screen.
                if (!allPermissionGranted) {
                    finish();
                }
                break;

            default:
                // Any other request code also finishes the activity.
                finish();
                break;
        }
    }
}
