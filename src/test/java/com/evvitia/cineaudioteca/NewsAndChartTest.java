/*
 * Robolectric tests, under the Italian locale qualifier, of the news list and its routing by type,
 * news details, the audio and film promo players, the chart, and MByteArrayDataSource. Screens are
 * built with setup() and the tests wait with Device.waitFor until their loaded rows or dialogs
 * appear. Clicks are checked through nextStarted(). assertPlayerControls holds the play, skip and
 * pause checks shared by both promo screens. Device.whileServerAnswers swaps the server reply for
 * the cases that test malformed data.
 */
package com.evvitia.cineaudioteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import Utils.MByteArrayDataSource;

/** News, news details, audio and film promos, the chart, and the byte-array data source. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class NewsAndChartTest {
    /**
     * One application instance serves to build intents and to read the activities that were
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call consumes one started intent, so calls must follow the order of the clicks.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newsAreDatedTypedNewestFirstAndRouteByType() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ViewGroup rows = news.findViewById(R.id.listViewNews);
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 3));
        // The "it" qualifier gives Italian month names. Rows are newest first: the promo from
        // December comes before the November and October news.
        assertEquals(Arrays.asList("01 dicembre 2026 Promo audio - Ascolta il promo de Il silenzio delle stelle",
                "20 novembre 2026 News - Nuovi audiofilm in catalogo", "05 ottobre 2026 News - Orari delle feste"), Device.texts(rows));
        // A promo row opens PromoDetailsActivity and a plain news row opens NewsDetailsActivity,
        // each with its "id_news".
        rows.getChildAt(0).findViewById(R.id.btn_item_news).performClick();
        Intent promo = nextStarted();
        assertEquals(PromoDetailsActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("2", promo.getStringExtra("id_news"));
        rows.getChildAt(1).findViewById(R.id.btn_item_news).performClick();
        Intent details = nextStarted();
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("id_news"));
    }

    @Test
    public void aNewsRowWithoutAReadableDateShowsTheDateAsItCame() throws Exception {
        // NEW_DAL cannot be read as a date, so it is shown unchanged. The row text therefore
        // starts with the empty date and its separating space.
        Device.whileServerAnswers("{\"total\":1,\"data\":[{\"IDNEWS\":\"9\",\"NEW_TIPO\":1,\"NEW_TITOLO\":\"Senza data\",\"NEW_DAL\":\"\"}]}", () -> {
            ViewGroup rows = Robolectric.buildActivity(NewsActivity.class).setup().get().findViewById(R.id.listViewNews);
            assertTrue(Device.waitFor(() -> rows.getChildCount() == 1));
            assertEquals(Arrays.asList(" News - Senza data"), Device.texts(rows));
        });
    }

    @Test
    public void aReplyThatIsNotTheServicesShowsTheServerErrorInsteadOfLoadingForever() throws Exception {
        String error = app.getString(R.string.errore_server);
        // An HTML body where data is expected must make both the chart and the news details show
        // errore_server and hide loading.
        Device.whileServerAnswers("<html>Servizio in manutenzione</html>", () -> {
            Robolectric.buildActivity(ClassificaActivity.class).setup();
            assertTrue(Device.waitFor(() -> error.equals(Device.dialogMessage()) && !Device.loadingShown()));
            // Dismissed so that the next wait matches the dialog from the details screen.
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
            Robolectric.buildActivity(NewsDetailsActivity.class, new Intent(app, NewsDetailsActivity.class).putExtra("id_news", "1")).setup();
            assertTrue(Device.waitFor(() -> error.equals(Device.dialogMessage()) && !Device.loadingShown()));
        });
    }

    @Test
    public void newsDetailsShowTheTextLinkTheirFilmsAndShare() throws Exception {
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent(app, NewsDetailsActivity.class).putExtra("id_news", "1")).setup().get();
        ViewGroup films = details.findViewById(R.id.lin_buttons_film);
        assertTrue(Device.waitFor(() -> films.getChildCount() == 2));
        // The news text is passed to the WebView through loadData, which the shadow records.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.webViewNews)).getLastLoadData().data.contains("Sono arrivati due nuovi audiofilm"));
        assertEquals(Arrays.asList("Vai all'opera: Il viaggio di Marta", "Vai all'opera: La corsa nel vento"), Device.texts(films));
        // The second film button opens film 107.
        films.getChildAt(1).performClick();
        assertEquals("107", nextStarted().getStringExtra("id_film"));
        details.condividi(films);
        // condividi starts a chooser, and the share intent itself sits in its EXTRA_INTENT. The
        // text ends with the details path for this news id.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("dettaglio_news.php?id=1"));
    }

    /**
     * Play is enabled only once the player is ready. Playing flips the label to "Pause" and
     * enables forward; both skips are pressed while playing; pausing restores "Play" and disables
     * forward again.
     */
    private static void assertPlayerControls(android.app.Activity activity) throws Exception {
        Button play = activity.findViewById(R.id.btn_play);
        assertTrue(Device.waitFor(() -> "Play".contentEquals(play.getText()) && play.isEnabled()));
        play.performClick();
        assertEquals("Pause", play.getText().toString());
        assertTrue(activity.findViewById(R.id.btn_avanti).isEnabled());
        activity.findViewById(R.id.btn_avanti).performClick();
        activity.findViewById(R.id.btn_indietro).performClick();
        play.performClick();
        assertEquals("Play", play.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_avanti).isEnabled());
    }

    @Test
    public void audioPromoPlaysItsFileOnceReadyAndShares() throws Exception {
        Device.knowMedia();
        org.robolectric.android.controller.ActivityController<PromoDetailsActivity> screen = Robolectric.buildActivity(
                PromoDetailsActivity.class, new Intent(app, PromoDetailsActivity.class).putExtra("id_news", "2")).setup();
        PromoDetailsActivity promo = screen.get();
        assertPlayerControls(promo);
        // The duration comes from the media that Device.knowMedia sets up for this file.
        assertEquals(45000, promo.mp.getDuration());
        promo.condividi(null);
        assertTrue(nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("nome_file=news_2.wav&nome_film=Il%20silenzio%20delle%20stelle"));
        screen.pause().stop().destroy();
        // Teardown releases the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(promo.mp).getState());
    }

    @Test
    public void unknownNewsShowsTheServiceMessageAndHasNothingToShare() throws Exception {
        PromoDetailsActivity promo = Robolectric.buildActivity(PromoDetailsActivity.class,
                new Intent(app, PromoDetailsActivity.class).putExtra("id_news", "99")).setup().get();
        // An unknown id shows the service's message, and nothing is started when sharing
        // afterwards.
        assertTrue(Device.waitFor(() -> "News non trovata".equals(Device.dialogMessage())));
        promo.condividi(null);
        assertEquals(null, nextStarted());
    }

    @Test
    public void promosPrepareTheirStreamWithoutHoldingTheScreen() throws Exception {
        // MediaInfo(60000, 10000) gives a 60 s stream that takes 10 s to prepare. Building both
        // screens in under 10000 ms of uptime shows that preparation does not run on the main
        // thread.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10000)); // a slow network
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(PromoFilmActivity.class, new Intent(app, PromoFilmActivity.class)
                .putExtra("nome_file", "promo_105.wav").putExtra("nome_film", "Montagne d'Italia")).setup();
        Robolectric.buildActivity(PromoDetailsActivity.class, new Intent(app, PromoDetailsActivity.class).putExtra("id_news", "2")).setup();
        assertTrue(Device.waitFor(() -> "Avvio della promo in corso...".equals(Device.dialogMessage())));
        assertTrue(SystemClock.uptimeMillis() - start < 10000);
    }

    @Test
    public void aMissingPromoFileIsToldWhenPlayed() throws Exception {
        Device.knowMedia();
        PromoFilmActivity promo = Robolectric.buildActivity(PromoFilmActivity.class, new Intent(app, PromoFilmActivity.class)
                .putExtra("nome_file", "promo_mancante.wav").putExtra("nome_film", "Nessuno")).setup().get();
        Button play = promo.findViewById(R.id.btn_play);
        // Play is labelled before the file is ever fetched; the missing file is only reported
        // after the press.
        assertTrue(Device.waitFor(() -> "Play".equals(play.getText().toString())));
        play.performClick();
        assertTrue(Device.waitFor(() -> app.getString(R.string.errore_server).equals(Device.dialogMessage())));
    }

    @Test
    public void filmPromoPlaysThePromoFile() throws Exception {
        Device.knowMedia();
        PromoFilmActivity promo = Robolectric.buildActivity(PromoFilmActivity.class, new Intent(app, PromoFilmActivity.class)
                .putExtra("nome_file", "promo_105.wav").putExtra("nome_film", "Montagne d'Italia")).setup().get();
        assertPlayerControls(promo);
        assertEquals(60000, promo.mp.getDuration());
    }

    @Test
    public void chartRanksTheMostListenedWithOrdinalsAndOpensDetails() throws Exception {
        ClassificaActivity chart = Robolectric.buildActivity(ClassificaActivity.class).setup().get();
        ViewGroup rows = chart.findViewById(R.id.listViewFilm);
        // The ordinals are feminine Italian words, "Prima", "Seconda", "Terza", placed before each
        // title.
        assertTrue(Device.waitFor(() -> rows.getChildCount() >= 3));
        assertEquals("Prima: Voci dal Trentino - Storia", Device.texts(rows).get(0));
        assertTrue(Device.texts(rows).get(1).startsWith("Seconda: "));
        assertTrue(Device.texts(rows).get(2).startsWith("Terza: "));
        // The top row opens film 106.
        rows.getChildAt(0).findViewById(R.id.btn_item_main).performClick();
        assertEquals("106", nextStarted().getStringExtra("id_film"));
    }

    @Test
    public void byteArrayDataSourceServesTheRangesItIsAskedFor() throws IOException {
        byte[] data = new byte[100];
        // Each byte equals its own offset, so a read value gives the position it came from.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        MByteArrayDataSource source = new MByteArrayDataSource(data);
        Uri uri = Uri.parse("memory://promo");
        // Opening at 40 with no length leaves 100 - 40 = 60 bytes. A read asking for 100 returns
        // those 60 starting with byte 40, and the next read reports end of input.
        assertEquals(60, source.open(new DataSpec(uri, 40, C.LENGTH_UNSET)));
        byte[] buffer = new byte[100];
        assertEquals(60, source.read(buffer, 0, 100));
        assertEquals(40, buffer[0]);
        assertEquals(C.RESULT_END_OF_INPUT, source.read(buffer, 0, 10));
        assertEquals(uri, source.getUri());

        // Position 5 with length 10 covers bytes 5 to 14. Reading 4 bytes into offset 2 puts byte
        // 5 at buffer[2]. The next read returns only the 6 bytes left, 9 to 14, so buffer[5] holds
        // 14.
        assertEquals(10, source.open(new DataSpec(uri, 5, 10)));
        assertEquals(4, source.read(buffer, 2, 4));
        assertEquals(5, buffer[2]);
        assertEquals(6, source.read(buffer, 0, 100));
        assertEquals(14, buffer[5]);

        // Position 100 leaves no bytes, and 90 + 20 = 110 runs past the 100 bytes, so open must
        // throw IOException for both before any read.
        for (DataSpec refused : new DataSpec[]{new DataSpec(uri, 100, C.LENGTH_UNSET), new DataSpec(uri, 90, 20)}) {
            try {
                source.open(refused);
                fail("opened " + refused.position + "+" + refused.length);
            } catch (IOException expected) {
                // refused before any read
            }
        }
    }
}
