/*
 * Robolectric tests of the two listening screens, AscoltaFilmNewActivity and AscoltaFilmActivity,
 * covering resume position, progress reports, the end of a listen, three-minute skips, pausing on
 * calls and player release, plus how PhoneCallReceiver classifies calls. logIn stores credentials
 * through Helper and must run before a screen is built. listen() builds the newer screen and
 * returns only once its play button is enabled. advance() moves the main looper clock, and that is
 * what drives playback. Requests sent to the service are checked as substrings of
 * Device.serviceLog().
 */
package com.evvitia.cineaudioteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import java.time.Duration;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import Utils.Helper;
import receivers.PhoneCallReceiver;

/** The listening screens against the stand-in service, and the call receiver they rely on. */
@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
    /**
     * The application context used for preferences, intents and broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Stores password, person id and the current year as contract year. Using the real current
     * year keeps the stored data valid whatever year the tests run.
     */
    private void logIn(String pass, String id) {
        Helper helper = new Helper();
        helper.savePassword(pass, app);
        helper.saveIdPersona(id, app);
        helper.saveAnnoContratto(String.valueOf(Year.now().getValue()), app);
    }

    /**
     * The "locandina" extra is the film id plus ".png". The controller is returned rather than the
     * activity so that tests can drive pause, stop and destroy later.
     */
    private ActivityController<AscoltaFilmNewActivity> listen(String film) throws Exception {
        Intent intent = new Intent(app, AscoltaFilmNewActivity.class).putExtra("id_film", film).putExtra("locandina", film + ".png");
        ActivityController<AscoltaFilmNewActivity> controller = Robolectric.buildActivity(AscoltaFilmNewActivity.class, intent).setup();
        Button play = controller.get().findViewById(R.id.btn_play);
        assertTrue(Device.waitFor(play::isEnabled));
        return controller;
    }

    /**
     * Idling the main looper for a Duration advances its clock, so timers and playback callbacks
     * run as if that many seconds had passed.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void listeningResumesPlaysStoresItsPositionAndResumesThereLater() throws Exception {
        logIn("vento2026", "505");
        ActivityController<AscoltaFilmNewActivity> first = listen("112");
        AscoltaFilmNewActivity activity = first.get();
        // The player starts at 120000 ms, the position stored for this user and film, and stays
        // paused, so the label reads "Play".
        assertEquals(120000, activity.player.getCurrentPosition());
        assertEquals("Play", ((Button) activity.findViewById(R.id.btn_play)).getText().toString());

        // pause() toggles playback, so the first call starts it and the label flips to "Pause".
        activity.pause(activity.findViewById(R.id.btn_play));
        assertEquals("Pause", ((Button) activity.findViewById(R.id.btn_play)).getText().toString());
        advance(31);
        // 120 s resumed plus 31 s of clock gives 151 s.
        assertEquals(151, activity.player.getCurrentPosition() / 1000);
        // While playing, reports carry close=0; the closing report after teardown carries close=1
        // and the absolute position of 151 s.
        assertTrue(Device.waitFor(() -> Device.serviceLog().contains(
                "audio_code=112&chiave_film=" + activity.chiave_film + "&close=0&seconds=14")));
        activity.pause(activity.findViewById(R.id.btn_play));
        // Playback is paused first, then the full teardown sends the closing report.
        first.pause().stop().destroy();
        assertTrue(Device.waitFor(() -> Device.serviceLog().contains("close=1&seconds=151")));

        // A fresh screen for the same film resumes at 151 s, so the position sent on close is the
        // one read back.
        assertEquals(151, listen("112").get().player.getCurrentPosition() / 1000);
    }

    @Test
    public void aListenThatReachesTheEndIsCountedAndTheSecondMovesTheWorkToHistory() throws Exception {
        logIn("neve2026", "506");
        ActivityController<AscoltaFilmNewActivity> controller = listen("109");
        AscoltaFilmNewActivity activity = controller.get();
        // This user has already listened to this film twice.
        assertEquals(2, activity.num_ascolti);
        activity.pause(activity.findViewById(R.id.btn_play));
        // 181 s of playback reaches the end of this film, which finishes the activity.
        advance(181);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The history for the current year must list the work once this listen has been counted.
        StoricoAderenteDetailsActivity history = Robolectric.buildActivity(StoricoAderenteDetailsActivity.class,
                new Intent(app, StoricoAderenteDetailsActivity.class).putExtra("anno", String.valueOf(Year.now().getValue()))).setup().get();
        assertTrue(Device.waitFor(() -> Device.texts(history.findViewById(R.id.listViewAnni)).contains("Il piccolo faro")));
    }

    @Test
    public void threeMinuteSkipsFollowTheirLimits() throws Exception {
        logIn("neve2026", "506");
        AscoltaFilmNewActivity activity = listen("112").get();
        View back = activity.findViewById(R.id.btn_indietro);
        // Each pair is {start, expected} in seconds, checked one after another. 120 becomes 0, so
        // going back never goes below the start; 600 becomes 420, a 180 s step.
        long[][] backCases = {{120, 0}, {600, 420}, {1000, 900}, {1200, 1020}};
        for (long[] c : backCases) {
            activity.player.seekTo(c[0] * 1000);
            activity.indietro30s(back);
            assertEquals(c[1] * 1000, activity.player.getCurrentPosition());
        }
        // 600 becomes 780, a full 180 s step. 2700 stops at 2815 rather than 2880.
        long[][] forwardCases = {{600, 780}, {2700, 2815}};
        for (long[] c : forwardCases) {
            activity.player.seekTo(c[0] * 1000);
            activity.avanti30s(back);
            assertEquals(c[1] * 1000, activity.player.getCurrentPosition());
        }
    }

    @Test
    public void aRingingIncomingCallPausesPlayback() throws Exception {
        logIn("neve2026", "506");
        AscoltaFilmNewActivity activity = listen("112").get();
        activity.pause(activity.findViewById(R.id.btn_play));
        // The ringing broadcast goes through the system, not straight to the receiver.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0461000000"));
        Device.waitFor(() -> true);
        long stopped = activity.player.getCurrentPosition();
        // Ten more seconds leave the position unchanged, so playback really stopped rather than
        // only changing its label.
        advance(10);
        assertEquals(stopped, activity.player.getCurrentPosition());
        assertEquals("Play", ((Button) activity.findViewById(R.id.btn_play)).getText().toString());
        // The forward skip is disabled while playback is stopped.
        assertFalse(activity.findViewById(R.id.btn_avanti).isEnabled());
    }

    @Test
    public void olderListeningScreenPlaysThroughMediaPlayer() throws Exception {
        Device.knowMedia();
        logIn("sole2026", "501");
        Intent intent = new Intent(app, AscoltaFilmActivity.class).putExtra("id_film", "103").putExtra("locandina", "103.png");
        AscoltaFilmActivity activity = Robolectric.buildActivity(AscoltaFilmActivity.class, intent).setup().get();
        Button play = activity.findViewById(R.id.btn_play);
        assertTrue(Device.waitFor(play::isEnabled));
        activity.pause(play);
        MediaPlayer player = activity.mp;
        assertTrue(player.isPlaying());
        // 240 minutes in milliseconds is 14,400,000.
        assertEquals(240 * 60 * 1000, player.getDuration());
    }

    /**
     * Counts live ExoPlayer playback threads by name. Comparing the count before and after a
     * screen shows whether every player it built was released.
     */
    private static long playbackThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("SimpleExoPlayer:Playback")).count();
    }

    @Test
    public void leavingTheListeningScreenReleasesEveryPlayerItMade() throws Exception {
        logIn("neve2026", "506");
        long before = playbackThreads();
        // Full lifecycle teardown of a screen that reached the enabled play button.
        listen("112").pause().stop().destroy();
        assertTrue(Device.waitFor(() -> playbackThreads() == before));
    }

    @Test
    public void olderListeningScreenLeftWhilePreparingKeepsTheStoredPositionAndReleasesItsPlayer() throws Exception {
        logIn("sole2026", "501");
        // A negative preparation delay in ShadowMediaPlayer.MediaInfo means prepare never
        // completes, so the screen is left while still preparing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, -1)); // still buffering
        Intent intent = new Intent(app, AscoltaFilmActivity.class).putExtra("id_film", "101").putExtra("locandina", "101.png");
        ActivityController<AscoltaFilmActivity> controller = Robolectric.buildActivity(AscoltaFilmActivity.class, intent).setup();
        assertTrue(Device.waitFor(() -> "Avvio dell'opera in corso...".equals(Device.dialogMessage())));
        // The log length is noted so that only requests sent after teardown are searched.
        int from = Device.serviceLog().length();
        controller.pause().stop().destroy();
        // END is the state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().mp).getState());
        Device.settle();
        // No store request is sent, so the position stored before this screen stays as it was.
        assertFalse(Device.serviceLog().substring(from).contains("store_current_audio_time"));
    }

    @Test
    public void aReplyThatIsNotTheServicesIsToldInsteadOfWaitingForever() throws Exception {
        logIn("sole2026", "501");
        String error = app.getString(R.string.errore_ascolto);
        // While the lambda runs, the server answers with HTML instead of the expected data. Each
        // screen must show its own error and hide the loading indicator rather than wait forever.
        Device.whileServerAnswers("<html>Servizio in manutenzione</html>", () -> {
            Robolectric.buildActivity(AscoltaFilmActivity.class, new Intent(app, AscoltaFilmActivity.class)
                    .putExtra("id_film", "101").putExtra("locandina", "101.png")).setup();
            assertTrue(Device.waitFor(() -> error.equals(Device.dialogMessage()) && !Device.loadingShown()));
            // Dismissed so that the next check sees the dialog from PromoDetailsActivity.
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
            Robolectric.buildActivity(PromoDetailsActivity.class, new Intent(app, PromoDetailsActivity.class).putExtra("id_news", "2")).setup();
            assertTrue(Device.waitFor(() -> app.getString(R.string.errore_server).equals(Device.dialogMessage()) && !Device.loadingShown()));
        });
    }

    /**
     * Feeds states to a fresh PhoneCallReceiver subclass by calling onReceive directly, and
     * records which callbacks fire. Entries starting with "+" become outgoing-call intents
     * carrying that number; the others become phone state changes with incoming number "123". The
     * receiver is new on each call, so earlier states never carry over.
     */
    private static List<String> calls(String... states) {
        List<String> events = new ArrayList<>();
        PhoneCallReceiver receiver = new PhoneCallReceiver() {
            protected void onIncomingCallReceived(Context c, String n, Date s) { events.add("received " + n); }
            protected void onIncomingCallAnswered(Context c, String n, Date s) { events.add("answered " + n); }
            protected void onIncomingCallEnded(Context c, String n, Date s, Date e) { events.add("ended " + n); }
            protected void onOutgoingCallStarted(Context c, String n, Date s) { events.add("outgoing " + n); }
            protected void onOutgoingCallEnded(Context c, String n, Date s, Date e) { events.add("outgoing ended " + n); }
            protected void onMissedCall(Context c, String n, Date s) { events.add("missed " + n); }
        };
        for (String state : states) {
            Intent intent = state.startsWith("+")
                    ? new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, state)
                    : new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "123");
            receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        }
        return events;
    }

    @Test
    public void callReceiverTellsMissedAnsweredAndOutgoingCallsApart() {
        String ringing = TelephonyManager.EXTRA_STATE_RINGING;
        String offhook = TelephonyManager.EXTRA_STATE_OFFHOOK;
        String idle = TelephonyManager.EXTRA_STATE_IDLE;
        // Ringing then idle with no offhook is a missed call. Ringing, offhook, idle is answered
        // and then ended. An outgoing call keeps its own number through offhook and idle.
        assertEquals(Arrays.asList("received 123", "missed 123"), calls(ringing, idle));
        assertEquals(Arrays.asList("received 123", "answered 123", "ended 123"), calls(ringing, offhook, idle));
        assertEquals(Arrays.asList("outgoing +39555", "outgoing ended +39555"), calls("+39555", offhook, idle));
    }
}
