/*
 * Robolectric tests of MainActivity: the home list shows eight labelled buttons with icons,
 * startup stores the film catalogue and a push token through Helper and sends the token to the
 * service, and with no network a button shows a connect dialog instead of opening a page.
 */
package com.evvitia.cineaudioteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import Utils.Helper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsItsEightButtonsWithTextsAndIcons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each child row holds a text_main label and an icon_main image.
        ViewGroup buttons = activity.findViewById(R.id.listViewHomeButtons);
        String[] expected = {"Info Cineaudioteca", "News", "Catalogo", "Playlist", "Storico Ascolti",
                "I più ascoltati dell'anno", "Destini incrociati", "Trasparenza"};
        assertEquals(expected.length, buttons.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) buttons.getChildAt(i).findViewById(R.id.text_main)).getText().toString());
            assertNotNull(((ImageView) buttons.getChildAt(i).findViewById(R.id.icon_main)).getDrawable());
        }
    }

    @Test
    public void homeStoresAllFilmsAndRegistersItsPushToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Helper helper = new Helper();
        // Both values start empty and are filled after setup, so the test waits for both before
        // reading them.
        assertTrue(Device.waitFor(() -> !helper.getAllFilms(app).isEmpty() && !helper.getNotificationToken(app).isEmpty()));
        assertEquals(12, new JSONObject(helper.getAllFilms(app)).getJSONArray("data").length());
        String token = helper.getNotificationToken(app);
        // The log must contain both the token-saving request and this exact token, which ties the
        // request to the stored value.
        assertTrue(Device.waitFor(() -> {
            String log = Device.serviceLog();
            return log.contains("save.notification.token.php?") && log.contains(token);
        }));
    }

    @Test
    public void offlineNetworkButtonAsksToConnect() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device offline before the home screen is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents started during setup are cleared, so the null check below sees only what the
        // click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ViewGroup buttons = activity.findViewById(R.id.listViewHomeButtons);
        // Child 2 is "Catalogo", a button that needs the network.
        buttons.getChildAt(2).findViewById(R.id.btn_item_main).performClick();
        assertEquals("Connettiti a internet per accedere alla pagina", Device.dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
