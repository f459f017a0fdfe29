package com.evvitia.cineaudioteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsItsEightButtonsWithTextsAndIcons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup buttons = activity.findViewById(R.id.listViewHomeButtons);
        String[] expected = {"Info Cineaudioteca", "News", "Catalogo", "Playlist", "Storico Ascolti",
                "I più ascoltati dell'anno", "Destini incrociati", "Trasparenza"};
        assertEquals(expected.length, buttons.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) buttons.getChildAt(i).findViewById(R.id.text_main)).getText().toString());
            assertNotNull(((ImageView) buttons.getChildAt(i).findViewById(R.id.icon_main)).getDrawable());
        }
    }
}
