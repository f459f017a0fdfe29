/*
 * Robolectric tests that drive the member screens against the running service: password login,
 * adding a work from its details, the playlist and the yearly history. They then check the
 * dialogs, the started intents, the stored login values and the service's request log. Helpers
 * build a logged-in state directly, confirm dialogs and wait on the main looper through Device, so
 * each step runs only after the previous reply has been handled. Member data such as ids, birth
 * dates and playlists come from the service's replies for each password.
 */
package com.evvitia.cineaudioteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Year;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import Utils.Helper;

/** Login, adding to the playlist, the playlist and the listening history (stand-in members). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared application context, through which Helper reads and writes the login values.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final Helper helper = new Helper();

    /**
     * Sets up a logged-in state by storing the four values directly, without the login screen or
     * the service. The contract year is the current one, as the first test shows a real login
     * stores it.
     */
    private void logIn(String pass, String id, String birth) {
        helper.savePassword(pass, app);
        helper.saveIdPersona(id, app);
        helper.saveAnnoContratto(String.valueOf(Year.now().getValue()), app);
        helper.saveDataNascita(birth, app);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Taps the positive button of the newest alert, then runs one looper slice so the click's
     * handler and anything it posts have run before the next check.
     */
    private static void ok() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> true);
    }

    /**
     * Types the password and calls the screen's login action directly. The wait skips the loading
     * dialog, whose message starts with Caricamento, and returns the first other message.
     */
    private String login(String pass) throws Exception {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_password)).setText(pass);
        activity.accedi(activity.findViewById(R.id.edt_password));
        assertTrue(Device.waitFor(() -> Device.dialogMessage() != null && !Device.dialogMessage().startsWith("Caricamento")));
        return Device.dialogMessage();
    }

    @Test
    public void loginStoresTheMemberThenOpensThePlaylist() throws Exception {
        // For this password the reply carries member 504 and that birth date, and the contract
        // year stored is the current one.
        assertTrue(login("mare2026").startsWith("Benvenuto nella Cineteca Audio"));
        assertEquals(Arrays.asList("mare2026", "504", String.valueOf(Year.now().getValue()), "1990-06-15"), Arrays.asList(
                helper.getPassword(app), helper.getIdPersona(app), helper.getAnnoContratto(app), helper.getDataNascita(app)));
        // Confirming the welcome dialog is what moves on to the playlist.
        ok();
        assertEquals(PlaylistActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void passwordsTravelInTheRequestBodyNotInTheAddress() throws Exception {
        // Remembers where the request log ends, so that only this test's requests are checked
        // below.
        int from = Device.serviceLog().length();
        assertTrue(login("vento2026").startsWith("Benvenuto"));
        // Sets member 505 before the add, playlist and history screens send their requests.
        logIn("vento2026", "505", "1965-11-03");
        assertEquals("L'opera è già presente nella tua playlist di quest'anno", addToPlaylist("112"));
        ViewGroup cards = Robolectric.buildActivity(PlaylistActivity.class).setup().get().findViewById(R.id.column_left);
        assertTrue(Device.waitFor(() -> cards.getChildCount() > 0));
        ViewGroup years = Robolectric.buildActivity(StoricoAderenteActivity.class).setup().get().findViewById(R.id.listViewAnni);
        assertTrue(Device.waitFor(() -> years.getChildCount() > 0));
        String log = Device.serviceLog().substring(from);
        // Each endpoint must appear as a POST whose path is followed straight by a space, so a
        // path with a query string appended would not match. The password must appear nowhere in
        // the log.
        for (String call : Arrays.asList("/gestionale/catalogo/login.new.php", "/app/mobile/aggiungi_film.new.php",
                "/app/mobile/i_miei_film.new.php", "/app/mobile/storico.new.php")) {
            assertTrue(call, log.contains("POST " + call + " "));
        }
        assertFalse(log.contains("vento2026"));
    }

    @Test
    public void aReplyThatIsNotTheServicesShowsTheServerErrorInsteadOfLoadingForever() throws Exception {
        logIn("sole2026", "501", "1980-04-12");
        String error = app.getString(R.string.errore_server);
        // Every request now gets this HTML body, and each screen must show errore_server and close
        // its loading dialog.
        Device.whileServerAnswers("<html>Servizio in manutenzione</html>", () -> {
            assertEquals(error, login("sole2026"));
            assertFalse(Device.loadingShown());
            Robolectric.buildActivity(PlaylistActivity.class).setup();
            assertTrue(Device.waitFor(() -> error.equals(Device.dialogMessage()) && !Device.loadingShown()));
            // Dismissed so the next wait cannot be satisfied by this same dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            Robolectric.buildActivity(StoricoAderenteDetailsActivity.class,
                    new Intent(app, StoricoAderenteDetailsActivity.class).putExtra("anno", "2025")).setup();
            assertTrue(Device.waitFor(() -> error.equals(Device.dialogMessage()) && !Device.loadingShown()));
        });
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnExpiredSubscription() throws Exception {
        // After both refusals the stored password reads back as empty.
        assertEquals("La password inserita è errata", login("sbagliata"));
        assertTrue(login("stella2024").startsWith("L'iscrizione è scaduta"));
        assertEquals("", helper.getPassword(app));
    }

    /**
     * Opens the work's details, taps add and confirms the question with ok. It then waits past
     * both the question, which starts with Sei sicuro, and the loading dialog, and returns the
     * service's answer.
     */
    private String addToPlaylist(String film) throws Exception {
        CatalogoDetailsActivity details = Robolectric.buildActivity(CatalogoDetailsActivity.class,
                new Intent(app, CatalogoDetailsActivity.class).putExtra("id_film", film)).setup().get();
        details.addPlaylist(details.findViewById(R.id.add_playlist));
        ok();
        assertTrue(Device.waitFor(() -> Device.dialogMessage() != null && !Device.dialogMessage().startsWith("Sei sicuro")
                && !Device.dialogMessage().startsWith("Caricamento")));
        return Device.dialogMessage();
    }

    @Test
    public void addingToThePlaylistNeedsALoginAndThenOpensThePlaylistFromHome() throws Exception {
        // With no login stored, confirming the dialog opens the password screen.
        CatalogoDetailsActivity details = Robolectric.buildActivity(CatalogoDetailsActivity.class,
                new Intent(app, CatalogoDetailsActivity.class).putExtra("id_film", "110")).setup().get();
        details.addPlaylist(details.findViewById(R.id.add_playlist));
        ok();
        assertEquals(PasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("vento2026", "505", "1965-11-03");
        // The position number is not fixed, so only the pattern and the limit of 36 are checked.
        assertTrue(addToPlaylist("110").matches("Opera \\d+ di 36 disponibili aggiunta con successo"));
        ok();
        // Confirming the success dialog goes home with open_activity set to playlist, and
        // MainActivity started with that intent starts the playlist screen.
        Intent home = nextStarted();
        assertEquals("playlist", home.getStringExtra("open_activity"));
        Robolectric.buildActivity(MainActivity.class, home).setup();
        assertEquals(PlaylistActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void addingRefusesWhatTheServiceRefusesAndAStaleLoginIsCleared() throws Exception {
        logIn("vento2026", "505", "1965-11-03");
        assertEquals("L'opera è già presente nella tua playlist di quest'anno", addToPlaylist("112"));
        logIn("luna2026", "502", "2013-09-01");
        assertEquals("L'opera è vietata ai minori di 18 anni", addToPlaylist("108"));
        // The service rejects this password for member 502. Whatever the add reports, the stored
        // password and member id must both be cleared.
        logIn("vecchia", "502", "2013-09-01");
        addToPlaylist("101");
        assertEquals("", helper.getPassword(app));
        assertEquals("", helper.getIdPersona(app));
    }

    @Test
    public void playlistShowsTwoColumnsOfCardsAndTheLastWork() throws Exception {
        logIn("sole2026", "501", "1980-04-12");
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        ViewGroup left = activity.findViewById(R.id.column_left);
        ViewGroup right = activity.findViewById(R.id.column_right);
        // This member's two works are laid out one per column.
        assertTrue(Device.waitFor(() -> left.getChildCount() == 1 && right.getChildCount() == 1));
        assertEquals("Il viaggio di Marta", Device.texts(left).get(0));
        assertTrue(Device.texts(right).containsAll(Arrays.asList("Il giardino dei suoni", "Romanzo. 2018", "Durata: 240 min",
                "0 minuti ascoltati", "Ascolti: 2 di 2")));
        // The listen-count icon must have a typeface. The poster arrives later, hence the wait.
        assertNotNull(((TextView) left.findViewById(R.id.txt_icon_ascolti)).getTypeface());
        assertTrue(Device.waitFor(() -> ((android.widget.ImageView) left.findViewById(R.id.img_film)).getDrawable() != null));
        TextView last = activity.findViewById(R.id.btn_last);
        // The last-work button names the work it resumes, and clicking it passes that work's id
        // and poster file name.
        assertEquals("Continua con l'ascolto di \"Il viaggio di Marta\"", last.getText().toString());

        last.performClick();
        Intent listen = nextStarted();
        assertEquals(AscoltaFilmNewActivity.class.getName(), listen.getComponent().getClassName());
        assertEquals(Arrays.asList("101", "101.png"), Arrays.asList(listen.getStringExtra("id_film"), listen.getStringExtra("locandina")));

        // Back from the playlist starts the home screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyPlaylistOffersTheCatalogue() throws Exception {
        logIn("mare2026", "504", "1990-06-15");
        Robolectric.buildActivity(PlaylistActivity.class).setup();
        // With no works the playlist shows this message, not a lingering loading dialog.
        // Confirming it asks for the catalogue categories through the open_activity extra.
        assertTrue(Device.waitFor(() -> "Non hai ancora aggiunto nessun opera alla tua playlist".equals(Device.dialogMessage())));
        assertFalse(Device.loadingShown());
        ok();
        assertEquals("catalogo_categorie", nextStarted().getStringExtra("open_activity"));
    }

    @Test
    public void aReplyAfterThePlaylistWasLeftShowsNothing() throws Exception {
        logIn("mare2026", "504", "1990-06-15");
        int from = Device.serviceLog().length();
        // The screen is left and destroyed right after setup. settle gives its reply time to
        // arrive, and the checks below prove that the request was made and that no empty-playlist
        // dialog came up.
        ActivityController<PlaylistActivity> playlist = Robolectric.buildActivity(PlaylistActivity.class).setup();
        playlist.get().onBackPressed();
        playlist.pause().stop().destroy(); // what FLAG_ACTIVITY_CLEAR_TASK does to it
        Device.settle();
        assertTrue(Device.serviceLog().substring(from).contains("i_miei_film.new.php"));
        assertNotEquals("Non hai ancora aggiunto nessun opera alla tua playlist", Device.dialogMessage());
    }

    @Test
    public void historyListsYearsThenTheirWorksWithoutPlaylistButtons() throws Exception {
        logIn("sole2026", "501", "1980-04-12");
        int year = Year.now().getValue();
        StoricoAderenteActivity years = Robolectric.buildActivity(StoricoAderenteActivity.class).setup().get();
        ViewGroup rows = years.findViewById(R.id.listViewAnni);
        // The rows are this year, last year, then the archive, and tapping the second row opens
        // last year's works.
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 3));
        assertEquals(Arrays.asList(year + ". Titoli ascoltati", (year - 1) + ". Titoli ascoltati", "Archivio titoli ascoltati"),
                Device.texts(rows));
        rows.getChildAt(1).findViewById(R.id.btn_item_main).performClick();
        Intent yearIntent = nextStarted();

        StoricoAderenteDetailsActivity works = Robolectric.buildActivity(StoricoAderenteDetailsActivity.class, yearIntent).setup().get();
        ViewGroup workRows = works.findViewById(R.id.listViewAnni);
        assertTrue(Device.waitFor(() -> workRows.getChildCount() == 2));
        assertEquals(Arrays.asList("Amici per sempre", "Montagne d'Italia"), Device.texts(workRows));
        // A work opened from the history shows neither add-to-playlist button.
        workRows.getChildAt(0).findViewById(R.id.btn_item_main).performClick();

        CatalogoDetailsActivity details = Robolectric.buildActivity(CatalogoDetailsActivity.class, nextStarted()).setup().get();
        assertEquals(View.GONE, details.findViewById(R.id.add_playlist).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.add_playlist_bottom).getVisibility());
    }

    @Test
    public void historyWithAStaleLoginClearsIt() throws Exception {
        // With a rejected password, the history screen clears the stored password and member id
        // once the reply is handled.
        logIn("vecchia", "501", "1980-04-12");
        Robolectric.buildActivity(StoricoAderenteActivity.class).setup();
        assertTrue(Device.waitFor(() -> helper.getPassword(app).isEmpty()));
        assertEquals("", helper.getIdPersona(app));
    }
}
