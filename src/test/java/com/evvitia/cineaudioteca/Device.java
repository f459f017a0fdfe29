package com.evvitia.cineaudioteca;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the host device does for the app under Robolectric (runs its looper, knows its media), and
 * what tests read of the screen and of the stand-in service.
 */
public final class Device {
    private Device() {
    }

    /** Runs the main looper (and its clock) until the condition holds or about 20 s have passed. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(40);
        }
        return false;
    }

    /** Runs the main looper for about two seconds, long enough for any pending reply to arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
    }

    /** What the stand-in service has logged so far: one line a request. */
    public static String serviceLog() {
        try {
            return new String(Files.readAllBytes(Paths.get(".standin/service.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The texts of the visible TextViews (buttons included) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The message of the newest alert dialog still on screen, or null. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Whether a screen's loading dialog is still on screen. */
    public static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** A step of a test that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step while a broken server stands in the service's place and answers every
     * request with this body; the service is started anew afterwards (fresh members' state).
     */
    public static void whileServerAnswers(String body, Step step) throws Exception {
        new ProcessBuilder("sh", "-c", "kill $(cat /tmp/cineaudioteca-standin.pid)").inheritIO().start().waitFor();
        String script = "import http.server,ssl,sys\n"
                + "b=sys.argv[3].encode()\n"
                + "class H(http.server.BaseHTTPRequestHandler):\n"
                + " def do_GET(s):\n"
                + "  s.rfile.read(int(s.headers.get('Content-Length') or 0));s.send_response(200)\n"
                + "  s.send_header('Content-Length',str(len(b)));s.end_headers();s.wfile.write(b)\n"
                + " do_POST=do_GET\n"
                + "t=http.server.HTTPServer(('127.0.0.1',443),H)\n"
                + "c=ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER);c.load_cert_chain(sys.argv[1],sys.argv[2])\n"
                + "t.socket=c.wrap_socket(t.socket,server_side=True);t.serve_forever()\n";
        Process server = null;
        try {
            for (int i = 0; i < 50 && !answers(body); i++) {
                if (server == null || !server.isAlive()) {
                    server = new ProcessBuilder("python3", "-c", script, ".standin/cert.pem", ".standin/key.pem", body).inheritIO().start();
                }
                Thread.sleep(100);
            }
            step.run();
        } finally {
            if (server != null) {
                server.destroy();
                server.waitFor();
            }
            new ProcessBuilder("stubs/service/start").inheritIO().start().waitFor();
        }
    }

    private static boolean answers(String body) {
        try (java.util.Scanner in = new java.util.Scanner(new URL("https://www.filmlibrary.example/").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next().equals(body);
        } catch (IOException | java.util.NoSuchElementException e) {
            return false;
        }
    }

    /**
     * Android's MediaPlayer learns a stream's length from the media itself: here, from the WAV
     * header that the URL serves. A stream that can't be read fails on playing.
     */
    public static void knowMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field key = DataSource.class.getDeclaredField("dataSource");
                key.setAccessible(true);
                HttpURLConnection c = (HttpURLConnection) new URL((String) key.get(source)).openConnection();
                c.setRequestProperty("Range", "bytes=0-43");
                byte[] header = new byte[44];
                try (DataInputStream in = new DataInputStream(c.getInputStream())) {
                    in.readFully(header);
                }
                ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                return new ShadowMediaPlayer.MediaInfo((int) ((b.getInt(40) & 0xffffffffL) * 1000 / b.getInt(28)), 0);
            } catch (IOException | ReflectiveOperationException e) {
                ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
                broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                return broken;
            }
        });
    }
}
