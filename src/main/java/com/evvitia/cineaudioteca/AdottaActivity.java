/*
 * Shows a fixed page asking for support for audiofilm production. After inflating its layout and
 * setting the toolbar as action bar, it fills three text views with hard-coded Italian text at an
 * enlarged size. The toolbar and its title are kept out of the accessibility tree, so a screen
 * reader goes straight to the page content. Two image views are looked up, one as a view whose
 * height scales to its drawable.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;
import Utils.PortraitActivity;
import Utils.ProportionalImageView;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

public class AdottaActivity extends PortraitActivity {

    Helper helper;

    JSONObject js_image_text;
    ProportionalImageView img_giorgia;
    ImageView img_francesca;
    TextView txt_testo1;
    TextView txt_testo2;
    TextView txt_testo3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Helper();

        setContentView(R.layout.activity_adotta);

        setTitle("Adotta un Audiofilm");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView mTitleTextView = findViewById(R.id.toolbar_title);
        // Marks the title itself as not important for accessibility; the next call then hides the
        // toolbar together with every view inside it.
        mTitleTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        img_giorgia = findViewById(R.id.img_giorgia);
        img_francesca =findViewById(R.id.img_francesca);
        txt_testo1 = findViewById(R.id.txt_testo1);
        txt_testo2 = findViewById(R.id.txt_testo2);
        txt_testo3 = findViewById(R.id.txt_testo3);

        // The float overload of setTextSize takes scale-independent pixels, so 18 still follows
        // the user's font size setting.
        txt_testo1.setTextSize(18);
        txt_testo2.setTextSize(18);
        txt_testo3.setTextSize(18);

        // The first text is the appeal with its payment details; the other two are captions for
        // the images.
        txt_testo1.setText("Cose semplici come guardare un film, sono per i bambini e gli adulti privi " +
                "della vista ostacoli insormontabili, che l'Associazione Esempio sta cercando " +
                "di rimuovere con la Cineteca audio per i ciechi italiani.\n" +
                "\n" +
                "Sostieni la produzione di un audiofilm con il tuo 5x1000 non ti costa nulla!\n" +
                "Codice fiscale 0000 00 00 000.\n" +
                "Oppure con un libero contributo a favore dell'Associazione Esempio. \n" +
                "Conto corrente postale:\n" +
                "00 00 00 00.\n" +
                "Oppure bonifico bancario:\n" +
                "IBAN: IT00. X00000. 00000. 0000. 00000000.\n" +
                "Intestato a: Associazione Esempio Cooperativa Sociale.\n" +
                "Causale: contributo per la realizzazione di un audiofilm per i ciechi.\n" +
                "\n" +
                "Grazie della tua generosità a nome dei privi della vista italiani. ");
        txt_testo2.setText("Marta bambina cieca mentre ascolta un audiofilm per bambini e ragazzi ");
        txt_testo3.setText("Chiara ragazza cieca in compagnia del suo cane guida mentre ascolta un audiofilm ");
    }

}
