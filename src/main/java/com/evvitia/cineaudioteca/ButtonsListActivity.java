/*
 * Builds a menu screen from a JSON list of buttons chosen by the "page" extra, and routes each tap
 * by the button's identifier tag. onCreate reads the page key and asks Helper.getButtons for that
 * page's entries. showButtons inflates one row per entry and tags it with its identifier.
 * homeButtonPressed maps that tag to the next screen: this same activity with a new page key for
 * sub-menus, ImageTextActivity with a page key for text pages, VideoCiechiActivity when online, a
 * phone-call confirmation, or a mail app. The permission helpers request CALL_PHONE and close the
 * screen when it is refused.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonsListActivity extends PortraitActivity {

    Helper helper;
    /**
     * Button entries for the current page, as returned by Helper.getButtons in onCreate.
     */
    JSONArray local_data;
    /**
     * Views of the most recently inflated row; showButtons overwrites these on every iteration, so
     * after the loop they refer to the last row only.
     */
    public LinearLayout list_button;
    public TextView title_button;
    public ImageView icon_button;
    public ImageView enter_button;
    /**
     * Page key from the launching intent; it selects the buttons to load, the toolbar title and
     * the row icon.
     */
    String page;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        helper = new Helper();
        setContentView(R.layout.activity_buttons_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keeps the custom title text and the toolbar with its children out of the accessibility
        // tree, so screen readers skip the toolbar.
        findViewById(R.id.toolbar_title).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        //get text content
        Bundle extras = getIntent().getExtras();
        // Stays empty when the intent carries no extras, so none of the title checks below match
        // and getButtons receives an empty key.
        page = "";
        if (extras != null) {
            page = extras.getString("page");
        }

        // If an entry is malformed, showButtons throws JSONException partway through; rows already
        // added stay on screen, the rest are skipped, and the title is still set below.
        try {
            local_data = helper.getButtons(this.getApplicationContext(), page);
            showButtons(local_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only these four page keys set a title; any other key, such as "contatti", leaves the
        // activity's existing title in place.
        if (page.equals("info_cineaudioteca")) {
            setTitle("Info Cineaudioteca");
        }

        if (page.equals("cineaudioteca")) {
            setTitle("La Cineteca Audio");
        }

        if (page.equals("come_iscriversi")) {
            setTitle("Come Iscriversi");
        }
        
        if (page.equals("destini_incrociati")) {
            setTitle("Destini incrociati");
        }


    }

    /*
     * template code grid
     * */
    private void showButtons(JSONArray buttons) throws JSONException {
        // Clears the container and rebuilds it with one inflated row per JSON object, in array
        // order.
        ViewGroup viewGroup = findViewById(R.id.listViewButtons);

        viewGroup.removeAllViews(); //to avoid duplication
        for (int i = 0; i < buttons.length(); i++) {
            JSONObject obj = buttons.getJSONObject(i);

            // Each object must hold btn_active, identifier and btn_text; a missing key throws
            // JSONException and ends the loop. btn_active is only logged, so every entry is shown
            // whatever its value.
            String btn_active = obj.getString("btn_active");
            String identifier = obj.getString("identifier");
            String btn_text = obj.getString("btn_text");
            /*DEBUG*/
            Log.i("btn ", "button: " + btn_text + " " + btn_active);

            // Inflated with attachToRoot false so the row picks up the container's layout params
            // but is only added by the explicit addView at the end of the iteration.
            View btn = getLayoutInflater().inflate(R.layout.item_main_list_template, viewGroup, false);

            list_button = btn.findViewById(R.id.btn_item_main);
            title_button = btn.findViewById(R.id.text_main);
            icon_button = btn.findViewById(R.id.icon_main);
            enter_button = btn.findViewById(R.id.enter_main);

            title_button.setText(btn_text);
            title_button.setTextSize(18);

            // The icon is looked up by resource name at runtime, and every row on a page gets the
            // same one: btn_destini on the destini_incrociati page and btn_catalogo on every other
            // page.
            int id = getResources().getIdentifier("btn_catalogo", "drawable", getPackageName());
            if(page.equals("destini_incrociati")) {
                id = getResources().getIdentifier("btn_destini", "drawable", getPackageName());
            }
            icon_button.setImageDrawable(getResources().getDrawable(id));

            // homeButtonPressed matches this tag, so a JSON identifier has to equal one of the
            // btn_ strings there. Otherwise the row does nothing when tapped.
            list_button.setTag(identifier);
            list_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This passes the application context, which is why every launch in
                    // homeButtonPressed sets FLAG_ACTIVITY_NEW_TASK. Android requires that flag
                    // when an activity is started from a non-Activity context.
                    homeButtonPressed(view, ButtonsListActivity.this.getApplicationContext());
                }
            });

            viewGroup.addView(btn);
        }
    }

    /*
    * main buttons manager
    * 
    * */

    public void homeButtonPressed(View view, Context context) {

        // A standalone if, not part of the else-if chain below. The film button opens the video
        // list only when Helper.isOnline reports a connection, and shows a message otherwise. A
        // tag that matches no branch anywhere is ignored.
        if(view.getTag().equals("btn_film_ciechi")) {
            if (Helper.isOnline(context)) {
                Intent intent = new Intent(view.getContext(), VideoCiechiActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Helper.showAlertDialog(this,"Connettiti a internet per accedere alla pagina");
            }
        }

        // Sub-menu tags relaunch this same activity with a new page key, so one class renders
        // every menu level. For example, btn_come_iscriversi sends "come_iscriversi", which both
        // loads that page's buttons and sets the title "Come Iscriversi".
        if (view.getTag().equals("btn_cineteca_audio")) {
            Intent intent = new Intent(view.getContext(), ButtonsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "cineaudioteca");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_contatti")) {
            Intent intent = new Intent(view.getContext(), ButtonsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "contatti");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_come_iscriversi")) {
            Intent intent = new Intent(view.getContext(), ButtonsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "come_iscriversi");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_chi_siamo")) {
            // Text-page tags open ImageTextActivity, and the page key sent can differ from the
            // tag. For example, btn_chi_sono_ciechi sends "chi_sono_i_ciechi" and btn_prestito
            // sends "opere_in_prestito", so the key, not the tag, is what the next screen
            // receives.
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "chi_siamo");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_dove_siamo")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "dove_siamo");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_chi_sono_ciechi")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "chi_sono_i_ciechi");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_come_vede")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "come_vede_un_film");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_patrimonio")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "patrimonio_culturale");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_realta")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "realta_unica");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_prestito")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "opere_in_prestito");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_regolamento")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "regolamento");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_servizio_comunico")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "servizio_comunico");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_iscrizione")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "iscrizione");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_moduli")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "moduli");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_orari")) {
            Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "orari");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (view.getTag().equals("btn_chiama_info")) {

            // The confirmation dialog is built on the tapped view's context, and nothing is dialed
            // until the user presses Ok.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
            dialogBuilder.setMessage("Vuoi chiamare il servizio info?");


            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both dialog buttons share this listener; Annulla arrives as
                            // BUTTON_NEGATIVE, matches no branch, and just closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100001"));
                                // ACTION_CALL starts only if CALL_PHONE is already granted.
                                // Otherwise pressing Ok closes the dialog without dialing, because
                                // no permission request is made on this path.
                                if (ActivityCompat.checkSelfPermission(ButtonsListActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    startActivity(callIntent);
                                }
                            }
                        }
                    };

            // add the positive button and call dialogClickListener
            dialogBuilder.setPositiveButton("Ok", dialogClickListener);
            dialogBuilder.setNegativeButton("Annulla", dialogClickListener);
            dialogBuilder.create().show();

        } else if (view.getTag().equals("btn_chiama_responsabile")) {
            // Same confirm-then-call flow as btn_chiama_info, with a different number and message.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
            dialogBuilder.setMessage("Vuoi chiamare il responsabile comunicazione?");

            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100002"));
                                if (ActivityCompat.checkSelfPermission(ButtonsListActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    startActivity(callIntent);
                                }
                            }
                        }
                    };

            // add the positive button and call dialogClickListener
            dialogBuilder.setPositiveButton("Ok", dialogClickListener);
            dialogBuilder.setNegativeButton("Annulla", dialogClickListener);
            dialogBuilder.create().show();


        } else if (view.getTag().equals("btn_invia_email")) {
            // ACTION_VIEW on a mailto: URI hands the address to whatever mail app is installed.
            // startActivity throws ActivityNotFoundException when none can handle it; the address
            // is then shown instead.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
            emailIntent.setData(Uri.parse("mailto:info@filmlibrary.example"));
            try {
                startActivity(emailIntent);
            } catch (android.content.ActivityNotFoundException e) {
                Helper.showAlertDialog(this, "Nessuna app per le e-mail: scrivi a info@filmlibrary.example");
            }
        } else if (view.getTag().equals("btn_introduzione")) {
                // Buttons from the destini_incrociati page open ImageTextActivity with keys
                // prefixed "destini_", e.g. btn_visione sends "destini_visione" and btn_dopo sends
                // "destini_dopo".
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_introduzione");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_visione")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_visione");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_risposte")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_risposte");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_questionari")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_questionari");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_sperimentazione")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_sperimentazione");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_cineteca")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_cineteca");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_primi_film")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_primi_film");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_produzione")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_produzione");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_linee_guida")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_linee_guida");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_promozione")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_promozione");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_anziani")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_anziani");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_nord_sud")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_nord_sud");
                intent.putExtras(bundle);
                context.startActivity(intent);
        } else if (view.getTag().equals("btn_dopo")) {
                Intent intent = new Intent(view.getContext(), ImageTextActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("page", "destini_dopo");
                intent.putExtras(bundle);
                context.startActivity(intent);
        }


    }

    /*
    * callings check*/

    private boolean checkPermission(String[] permissions) {
        // Starts true and turns false at the first permission not granted, stopping there; an
        // empty array therefore returns true.
        boolean permissionGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            }
        }
        return permissionGranted;
    }


    /**
     * Request code that lets onRequestPermissionsResult recognise the CALL_PHONE request made by
     * callNumber.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    private static final String[] PERMISSIONS_REQUIRED = new String[]{
            Manifest.permission.CALL_PHONE

    };

    /**
     * Checks CALL_PHONE through checkPermission and, when it is missing, asks for it with the
     * system dialog; the answer comes back in onRequestPermissionsResult under
     * REQUEST_PERMISSIONS.
     */
    private void callNumber(String number) {
        boolean permissionCall = ButtonsListActivity.this.checkPermission(PERMISSIONS_REQUIRED);
        if (!permissionCall) {
            Log.i("permissionpermission", "permission permission no");
            for (String permission : PERMISSIONS_REQUIRED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    break;
                }
            }
            // Asynchronous; the result is delivered later to onRequestPermissionsResult, not
            // returned here.
            ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED, REQUEST_PERMISSIONS);

        } else {
            Log.i("permissionpermission", "permission permission yes");


        }

    }

    /**
     * Closes the activity if any requested permission was refused, and also for any request code
     * other than REQUEST_PERMISSIONS. The screen stays open only when every result for
     * REQUEST_PERMISSIONS is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("MainActivity", "requestCode: " + requestCode);
        Log.d("MainActivity", "Permissions:" + Arrays.toString(permissions));
        Log.d("MainActivity", "grantResults: " + Arrays.toString(grantResults));


        if (requestCode == REQUEST_PERMISSIONS) {
            boolean allPermissionsGranted = true;
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // leaves allPermissionsGranted true and so keeps the screen open.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (!allPermissionsGranted) {
                //Permission Denied
                finish();
            }
            return;
        }
        finish();
    }
}
