/*
 * Shows a text page with an optional image on top. The title, text, image name and image
 * description come from `Helper.getImageText` and are selected by the `page` extra. An empty image
 * name hides the image. A `JSONException` is only logged, so the page stays as far as it had been
 * filled.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTextActivity extends PortraitActivity {
    Helper helper;
    ImageView img_top;
    TextView txt_testo;
    JSONObject js_image_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        helper = new Helper();
        setContentView(R.layout.activity_image_text);

        // Toolbar - controller custom
        Toolbar header = findViewById(R.id.toolbar);
        setSupportActionBar(header);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        header.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        img_top = findViewById(R.id.img_top);
        txt_testo = findViewById(R.id.txt_testo);
        txt_testo.setTextSize(18);
        Bundle extras = getIntent().getExtras();
        // Defaults to an empty page key when the activity is started without extras.
        String page = "";
        if (extras != null) {
            page = extras.getString("page");
        }

        try{
            js_image_text =  helper.getImageText(getApplicationContext(), page);
            // The `image` value is a drawable resource name, resolved by name at run time.
            if(!js_image_text.getString("image").equals("")) {
                int resID = getResources().getIdentifier(js_image_text.getString("image"), "drawable", getPackageName());
                final Drawable icon = getResources().getDrawable(resID);
                img_top.setImageDrawable(icon);
                // The "Grafico: " prefix tells screen-reader users that the image is a chart or
                // graphic before its description is read.
                img_top.setContentDescription("Grafico: " + js_image_text.getString("descr_image"));
            } else{
                // `GONE` also removes the image's space, so the text starts at the top.
                img_top.setVisibility(View.GONE);
            }
            setTitle(js_image_text.getString("title"));
            txt_testo.setText(js_image_text.getString("text"));
        } catch(JSONException e){
            e.printStackTrace();
        }
    }



}
