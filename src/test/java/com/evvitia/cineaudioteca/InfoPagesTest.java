/*
 * Robolectric tests that open the info menus, text pages, contacts, the video page and the support
 * page, then check titles, row counts, images, dialogs and the activities each click starts. Each
 * menu is a ButtonsListActivity built by menu() from a "page" extra, and rows() returns the group
 * whose children are its rows. Started intents are read back from the application shadow with
 * getNextStartedActivity, which hands each intent out once. Permission and network state are set
 * on the shadows before the clicks that depend on them.
 */
package com.evvitia.cineaudioteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import Utils.Helper;

/** Info menus and pages, contacts, the video page and the support page. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    /**
     * One application instance builds the intents and is also inspected for started activities and
     * granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so its views exist before any
     * lookup.
     */
    private ButtonsListActivity menu(String page) {
        return Robolectric.buildActivity(ButtonsListActivity.class,
                new Intent(app, ButtonsListActivity.class).putExtra("page", page)).setup().get();
    }

    /**
     * Rows are the direct children of this group, so its child count is the row count.
     */
    private static ViewGroup rows(ButtonsListActivity menu) {
        return menu.findViewById(R.id.listViewButtons);
    }

    @Test
    public void everyMenuShowsItsRowsAndEveryRowOpensAKnownPage() throws Exception {
        // The three arrays are parallel: index p gives a page key, its expected title and its row
        // count. A null title, as for "contatti", skips the title check.
        String[] pages = {"info_cineaudioteca", "cineaudioteca", "come_iscriversi", "contatti", "destini_incrociati"};
        String[] titles = {"Info Cineaudioteca", "La Cineteca Audio", "Come Iscriversi", null, "Destini incrociati"};
        int[] counts = {4, 6, 4, 4, 13};
        // Granted first so that call rows get past the permission check and start an activity,
        // which the assertNotNull below requires of every row.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        for (int p = 0; p < pages.length; p++) {
            ButtonsListActivity menu = menu(pages[p]);
            if (titles[p] != null) {
                assertEquals(titles[p], menu.getTitle().toString());
            }
            assertEquals(counts[p], rows(menu).getChildCount());
            for (int r = 0; r < counts[p]; r++) {
                rows(menu).getChildAt(r).findViewById(R.id.btn_item_main).performClick();
                // Some rows, such as calls, first ask for confirmation; pressing the positive
                // button is what starts their intent.
                if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    // The condition is always true, so this call is made only for what
                    // Device.waitFor does before it tests the condition, ahead of reading the
                    // started intent.
                    Device.waitFor(() -> true);
                }
                Intent opened = shadowOf(app).getNextStartedActivity();
                assertNotNull(pages[p] + " row " + r, opened);
                String page = opened.getStringExtra("page");
                // Implicit intents such as call or mail have no component, hence the null guard. A
                // row opening ImageTextActivity needs a page whose image-text data has a "title";
                // a row opening another menu needs at least one button.
                if (ImageTextActivity.class.getName().equals(opened.getComponent() == null ? null : opened.getComponent().getClassName())) {
                    assertTrue(pages[p] + " row " + r + " -> " + page, new Helper().getImageText(app, page).has("title"));
                } else if (page != null) {
                    assertTrue(new Helper().getButtons(app, page).length() > 0);
                }
            }
        }
    }

    @Test
    public void textPagesShowTheirImageWithItsDescriptionOrOnlyText() {
        // This page has an image, and its content description and title come from the page data.
        ImageTextActivity withImage = Robolectric.buildActivity(ImageTextActivity.class,
                new Intent(app, ImageTextActivity.class).putExtra("page", "destini_dopo")).setup().get();
        ImageView image = withImage.findViewById(R.id.img_top);
        assertNotNull(image.getDrawable());
        assertEquals("Grafico: Immagine di Ilaria.", image.getContentDescription());
        assertEquals("Dopo di noi", withImage.getTitle().toString());

        ImageTextActivity textOnly = Robolectric.buildActivity(ImageTextActivity.class,
                new Intent(app, ImageTextActivity.class).putExtra("page", "regolamento")).setup().get();
        // A page with no image hides it as GONE rather than INVISIBLE, so the image takes no
        // space.
        assertEquals(View.GONE, textOnly.findViewById(R.id.img_top).getVisibility());
        assertTrue(Device.texts(textOnly.findViewById(R.id.txt_testo)).get(0).startsWith(" 1. La Cineteca Audio"));
    }

    /**
     * Row 1 asks a different question from the other call rows. The return is null when confirming
     * starts no activity.
     */
    private Intent callFromContacts(int row) throws Exception {
        ButtonsListActivity contacts = menu("contatti");
        rows(contacts).getChildAt(row).findViewById(R.id.btn_item_main).performClick();
        assertEquals(row == 1 ? "Vuoi chiamare il servizio info?" : "Vuoi chiamare il responsabile comunicazione?", Device.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> true);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void callsAreConfirmedAndPlacedOnlyWithThePermission() throws Exception {
        // Without CALL_PHONE, confirming the call starts nothing.
        assertNull(callFromContacts(1));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = callFromContacts(2);
        // ACTION_CALL places the call directly instead of opening the dialer, which is why the
        // permission matters.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100002", call.getDataString());

        ButtonsListActivity contacts = menu("contatti");
        // The mail row starts its intent straight away, with no confirmation step.
        rows(contacts).getChildAt(3).findViewById(R.id.btn_item_main).performClick();
        assertEquals("mailto:info@filmlibrary.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoPagePlaysTheRemoteVideoAndNeedsAConnection() {
        // Setup alone starts playback: the shadow reports the START state without any click.
        VideoCiechiActivity video = Robolectric.buildActivity(VideoCiechiActivity.class).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) video.findViewById(R.id.video_ciechi));
        assertEquals("https://www.media-portal.example/video/balla_coi_lupi.mp4", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // A null active network counts as offline, so the first info row shows the connect dialog
        // instead of opening a page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ButtonsListActivity info = menu("info_cineaudioteca");
        rows(info).getChildAt(0).findViewById(R.id.btn_item_main).performClick();
        assertEquals("Connettiti a internet per accedere alla pagina", Device.dialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void supportPageShowsItsTextsAndTwoImages() {
        AdottaActivity page = Robolectric.buildActivity(AdottaActivity.class).setup().get();
        assertEquals("Adotta un Audiofilm", page.getTitle().toString());
        assertTrue(Device.texts(page.findViewById(R.id.txt_testo1)).get(0).startsWith("Cose semplici come guardare un film"));
        assertEquals(Arrays.asList("Marta bambina cieca mentre ascolta un audiofilm per bambini e ragazzi ",
                "Chiara ragazza cieca in compagnia del suo cane guida mentre ascolta un audiofilm "),
                Arrays.asList(Device.texts(page.findViewById(R.id.txt_testo2)).get(0), Device.texts(page.findViewById(R.id.txt_testo3)).get(0)));
        assertNotNull(((ImageView) page.findViewById(R.id.img_giorgia)).getDrawable());
        assertNotNull(((ImageView) page.findViewById(R.id.img_francesca)).getDrawable());
        // The page is still running after setup, so loading its texts and images did not end it.
        assertFalse(page.isFinishing());
    }
}
