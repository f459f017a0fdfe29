/*
 * Robolectric tests of the catalogue screens: categories, both film-list screens, searching, work
 * details, the two proportional poster views, and the error paths when the service replies with
 * HTML or cannot be reached. CatalogoFilmNewActivity lists through an adapter, and
 * CatalogoFilmActivity adds its rows as children of a layout. Each test builds a screen from an
 * intent with the extras the app itself puts, waits on the main looper through Device until the
 * reply is on screen, then compares the visible texts or the next started intent. The expected
 * titles, counts and ids are those the running service returns for each category, search or work.
 */
package com.evvitia.cineaudioteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;

import Utils.Helper;
import Utils.ProportionalImageView;
import Utils.ProportionalImageViewDettaglioFilm;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * An empty category with a search text makes a search. A category with an empty search lists
     * that category, as the first test shows.
     */
    private static Intent films(String category, String search) {
        return new Intent(RuntimeEnvironment.getApplication(), CatalogoFilmNewActivity.class)
                .putExtra("id_categoria", category).putExtra("search", search);
    }

    /**
     * Intent for one work's details, keyed by its id.
     */
    private static Intent details(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), CatalogoDetailsActivity.class).putExtra("id_film", id);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits until the list has an adapter. It then builds each row through getView with no
     * recycled view and keeps the row's first visible text, its title.
     */
    private static List<String> rows(CatalogoFilmNewActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        assertTrue(Device.waitFor(() -> list.getAdapter() != null));
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Device.texts(list.getAdapter().getView(i, null, list)).get(0);
        }
        return Arrays.asList(rows);
    }

    @Test
    public void categoriesOpenTheirFilmsAndEnterOpensTheSearch() throws Exception {
        CatalogoCategorieActivity activity = Robolectric.buildActivity(CatalogoCategorieActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.listViewCategorie);
        // Five categories. The third, Audiolibri, carries category id 1, not its row position.
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 5));
        assertEquals(Arrays.asList("Film", "Film per ragazzi", "Audiolibri", "Documentari", "Edizioni audio"), Device.texts(rows));

        rows.getChildAt(2).findViewById(R.id.btn_item_main).performClick();
        Intent opened = nextStarted();
        assertEquals(CatalogoFilmNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("id_categoria"));
        assertEquals("", opened.getStringExtra("search"));

        // Enter in the search box starts a search with no category.
        EditText search = activity.findViewById(R.id.edt_search);
        search.setText("stelle");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        opened = nextStarted();
        assertEquals("", opened.getStringExtra("id_categoria"));
        assertEquals("stelle", opened.getStringExtra("search"));
    }

    @Test
    public void filmsOfACategoryAreCountedSuffixedAndOpenTheirDetails() throws Exception {
        CatalogoFilmNewActivity activity = Robolectric.buildActivity(CatalogoFilmNewActivity.class, films("1", "")).setup().get();
        // an audiobook is marked as such even when it is also VM
        assertEquals(Arrays.asList("Il giardino dei suoni - Audiolibro", "Lettere dal mare - Audiolibro",
                "Racconti d'inverno - Audiolibro"), rows(activity));
        // The count label reports the three rows listed.
        assertEquals("Risultati trovati: 3", Device.texts(activity.findViewById(R.id.txt_n_risulatati)).get(0));

        ListView list = activity.findViewById(R.id.list);
        // Tapping the first row opens the details of its work, id 103.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = nextStarted();
        assertEquals(CatalogoDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("103", opened.getStringExtra("id_film"));
    }

    @Test
    public void adapterStepsByLetterAndByItemOverTheLoadedList() throws Exception {
        CatalogoFilmNewActivity activity = Robolectric.buildActivity(CatalogoFilmNewActivity.class, films("2", "")).setup().get();
        rows(activity); // Amici..., Il viaggio..., Notte..., Ombre...: letters a, i, n, o
        FilmSimpleAdapter adapter = (FilmSimpleAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter();
        // From the start, next letter moves to i at row 1, then to n at row 2. Previous goes back
        // to i at row 1.
        assertEquals(1, adapter.getNextLetterPosition(true));
        assertEquals(2, adapter.getNextLetterPosition(true));
        assertEquals(1, adapter.getPrevLetterPosition(true));
        // After jumping to o, the last letter, next wraps to row 0. Item stepping wraps both ways
        // over the four rows: after row 3 comes 0, and before 0 comes 3.
        adapter.updateCurrentLetter("o");
        assertEquals(0, adapter.getNextLetterPosition(false));
        assertEquals(0, adapter.getNextItem(3));
        assertEquals(3, adapter.getPrevItem(0));

        // a blank title before the ones searched for is passed over
        java.util.ArrayList<JsonObject> titles = new java.util.ArrayList<>();
        for (String title : Arrays.asList(" ", "Zeta", "alfa")) {
            JsonObject film = new JsonObject();
            film.addProperty("FIL_TITOLO", title);
            titles.add(film);
        }
        // Rows are 0 blank, 1 Zeta and 2 alfa. The blank row never comes up: next lands on alfa at
        // 2 and previous on Zeta at 1.
        FilmSimpleAdapter blank = new FilmSimpleAdapter(activity, titles);
        blank.setupLetters();
        assertEquals(2, blank.getNextLetterPosition(true));
        assertEquals(1, blank.getPrevLetterPosition(true));
    }

    @Test
    public void posterViewsMeasureADrawableWithoutASize() {
        for (android.widget.ImageView view : Arrays.asList(new ProportionalImageView(RuntimeEnvironment.getApplication()),
                new ProportionalImageViewDettaglioFilm(RuntimeEnvironment.getApplication()))) {
            // This drawable has no size of its own to scale from. With a fixed 300 px width and an
            // unspecified height, measuring must still give a height that is not negative.
            view.setImageDrawable(new ShapeDrawable());
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertTrue(view.getMeasuredHeight() >= 0);
        }
    }

    @Test
    public void searchMatchesTitlesInAnyCaseOrSaysNothingFound() throws Exception {
        CatalogoFilmNewActivity found = Robolectric.buildActivity(CatalogoFilmNewActivity.class, films("", "NOTTE")).setup().get();
        // Search ignores case, and the VM work keeps its label suffix.
        assertEquals(Arrays.asList("Notte sul fiume (audiofilm vietato ai minori)"), rows(found));

        CatalogoFilmNewActivity none = Robolectric.buildActivity(CatalogoFilmNewActivity.class, films("", "zzz")).setup().get();
        assertEquals(0, rows(none).size());
        // No match leaves an empty list, and the label says so instead of giving a count.
        assertEquals("Nessun risultato trovato", Device.texts(none.findViewById(R.id.txt_n_risulatati)).get(0));
    }

    @Test
    public void allFilmsCategoryListsTheStoredList() throws Exception {
        // Category 999994 lists the film list stored through Helper. With an empty stored list,
        // neither list screen may leave its loading dialog up.
        new Helper().saveAllFilms("", RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(CatalogoFilmNewActivity.class, films("999994", "")).setup();
        Robolectric.buildActivity(CatalogoFilmActivity.class, films("999994", "")
                .setClass(RuntimeEnvironment.getApplication(), CatalogoFilmActivity.class)).setup();
        assertFalse(Device.loadingShown());

        // One stored film is listed by its title.
        new Helper().saveAllFilms("{\"total\":1,\"data\":[{\"IDFILM\":\"7\",\"FIL_TITOLO\":\"Stored\",\"FIL_VM\":\"0\","
                + "\"FIL_IDCATEGORIA_FILM\":\"2\"}]}", RuntimeEnvironment.getApplication());
        CatalogoFilmNewActivity activity = Robolectric.buildActivity(CatalogoFilmNewActivity.class, films("999994", "")).setup().get();
        assertEquals(Arrays.asList("Stored"), rows(activity));
    }

    @Test
    public void olderFilmListShowsRowsThatOpenTheirDetails() throws Exception {
        // The same extras reach the older list screen, whose rows are children of a layout rather
        // than adapter views.
        Intent intent = films("2", "").setClass(RuntimeEnvironment.getApplication(), CatalogoFilmActivity.class);
        CatalogoFilmActivity activity = Robolectric.buildActivity(CatalogoFilmActivity.class, intent).setup().get();
        ViewGroup rows = activity.findViewById(R.id.listViewFilm);
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 4));
        assertEquals(Arrays.asList("Amici per sempre", "Il viaggio di Marta", "Notte sul fiume (audiofilm vietato ai minori)",
                "Ombre in citta (audiofilm vietato ai minori)"), Device.texts(rows));
        assertEquals("Risultati trovati: 4", Device.texts(activity.findViewById(R.id.txt_n_risulatati)).get(0));
        // The second row's button opens work 101.
        rows.getChildAt(1).findViewById(R.id.btn_item_main).performClick();
        assertEquals("101", nextStarted().getStringExtra("id_film"));
    }

    private static List<String> detailTexts(String id) throws Exception {
        Activity activity = Robolectric.buildActivity(CatalogoDetailsActivity.class, details(id)).setup().get();
        // Waits until the title is filled, then collects every visible text on the screen.
        assertTrue(Device.waitFor(() -> Device.texts(activity.findViewById(R.id.txt_title)).get(0).length() > 0));
        return Device.texts(activity.findViewById(android.R.id.content));
    }

    @Test
    public void detailsLabelTheFieldsByCategory() throws Exception {
        // A film shows year and length, genre, direction, cast and plot, but no audio-production
        // line.
        List<String> film = detailTexts("101");
        assertTrue(film.containsAll(Arrays.asList("Il viaggio di Marta", "Anno: 2019    Durata: 98 min", "Genere: Drammatico",
                "Regia: Anna Rossi", "Con Luca Bianchi, Sara Verdi", "Trama: Una giovane donna attraversa l'Italia in treno per ritrovare il padre.")));
        assertFalse(film.contains("Produzione audio: Studio Voce"));

        // An audiobook gets the suffix, an author, and its text labelled Contenuto.
        List<String> audiobook = detailTexts("103");
        assertTrue(audiobook.containsAll(Arrays.asList("Il giardino dei suoni - Audiolibro", "Autore: Giulia Neri",
                "Contenuto: Un bambino cieco scopre il mondo attraverso i rumori del giardino della nonna.")));

        // Work 105 shows an author with its text labelled Trama.
        assertTrue(detailTexts("105").containsAll(Arrays.asList("Autore: Paolo Blu", "Trama: Dalle Alpi all'Etna, le voci di chi vive in quota.")));

        // An audio edition labels the year as edition year, adds publisher and audio production,
        // calls its text Descrizione and hides the genre.
        List<String> edition = detailTexts("106");
        assertTrue(edition.containsAll(Arrays.asList("Anno di edizione: 2022    Durata: 75 min", "Autore: Elena Russo",
                "Casa editrice: Edizioni Esempio", "Produzione audio: Studio Voce", "Descrizione: Racconti e testimonianze delle valli trentine.")));
        assertFalse(edition.contains("Genere: Storia"));
    }

    @Test
    public void detailsShowThePosterAndThePromoButtonOnlyWithAPromo() throws Exception {
        CatalogoDetailsActivity withPromo = Robolectric.buildActivity(CatalogoDetailsActivity.class, details("101")).setup().get();
        ImageView poster = withPromo.findViewById(R.id.img_copertina);
        assertTrue(Device.waitFor(() -> poster.getDrawable() != null));
        // Work 101 has a promo, so its listen button is visible.
        assertEquals(View.VISIBLE, withPromo.findViewById(R.id.btn_ascolta_promo).getVisibility());

        CatalogoDetailsActivity without = Robolectric.buildActivity(CatalogoDetailsActivity.class, details("102")).setup().get();
        // Work 102 has none, so the button ends up hidden, while the add button is still there.
        assertTrue(Device.waitFor(() -> without.findViewById(R.id.btn_ascolta_promo).getVisibility() == View.GONE));
        assertNotNull(without.findViewById(R.id.add_playlist));
    }

    @Test
    public void aReplyThatIsNotTheServicesShowsTheServerErrorInsteadOfLoadingForever() throws Exception {
        String error = RuntimeEnvironment.getApplication().getString(R.string.errore_server);
        // Each of the three screens must swap its loading dialog for errore_server. Dismissing
        // between them keeps the next wait from matching the earlier dialog.
        Device.whileServerAnswers("<html>Servizio in manutenzione</html>", () -> {
            Robolectric.buildActivity(CatalogoCategorieActivity.class).setup();
            assertTrue(Device.waitFor(() -> error.equals(Device.dialogMessage()) && !Device.loadingShown()));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            Robolectric.buildActivity(CatalogoFilmActivity.class, films("2", "")
                    .setClass(RuntimeEnvironment.getApplication(), CatalogoFilmActivity.class)).setup();
            assertTrue(Device.waitFor(() -> error.equals(Device.dialogMessage()) && !Device.loadingShown()));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            Robolectric.buildActivity(CatalogoFilmNewActivity.class, films("2", "")).setup();
            assertTrue(Device.waitFor(() -> error.equals(Device.dialogMessage()) && !Device.loadingShown()));
        });
    }

    @Test
    public void unreachableServiceShowsTheServerErrorAndOkClosesTheScreen() throws Exception {
        // the service is stopped for this test, then started anew
        new ProcessBuilder("sh", "-c", "kill $(cat /tmp/cineaudioteca-standin.pid)").inheritIO().start().waitFor();
        // The restart sits in finally, so later tests find the service running even when an
        // assertion here fails.
        try {
            CatalogoFilmNewActivity activity = Robolectric.buildActivity(CatalogoFilmNewActivity.class, films("2", "")).setup().get();
            String message = RuntimeEnvironment.getApplication().getString(R.string.errore_server);
            assertTrue(Device.waitFor(() -> message.equals(Device.dialogMessage())));
            // Confirming the error closes the list screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Device.waitFor(activity::isFinishing));
        } finally {
            new ProcessBuilder("stubs/service/start").inheritIO().start().waitFor();
        }
    }
}
