/*
 * Drives the app under Robolectric from a list of scripted steps, keeping its own stack of
 * ActivityControllers whose last entry is the screen that is read and acted on. run() launches the
 * launcher activity and then, for each step, either starts an activity or calls act(). After each
 * step, follow() turns the intents the app fired into launches and pops finished activities, and
 * show() then prints the screen and saves its picture. settle() runs inside every launch and at
 * the start of follow(), so posted work and network replies are handled before the screen is read.
 * A step that nothing answers to stops the run and leaves the marker file target/start/failed.
 */
package com.evvitia.cineaudioteca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start (README): runs the app under Robolectric as a device would, and acts as its user.
 * Launches the manifest's launcher activity, accepts the permissions it asks for, waits for
 * network replies and prints each screen (title, visible texts, open dialogs) with a PNG under
 * target/start/. Its arguments, one a line in target/start-args.txt, are the user's steps:
 * a label taps the view or dialog button with that text; "@id=text" types; "@id" taps; "enter"
 * presses Enter in the focused field; "back" presses Back; "wait:N" lets N seconds pass; "open:ClassName key=value ..." starts
 * that activity with those extras. After each step the activity the app started is followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it-rIT-w360dp-h640dp-xhdpi")
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in launch order; the last one is the top activity used by top(), dialogs(),
     * act() and show(), so the stack must not be empty once run() has launched.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Count of pictures saved so far, used to number PNG names from 01 up.
     */
    private int screens;
    private View typedInto;

    @Test
    public void run() throws Exception {
        new File("target/start").mkdirs();
        // Removing the marker first means the file exists after the run only if this run stopped
        // on an unanswered step.
        new File("target/start/failed").delete();
        // the app's and libraries' stack traces go to a log, not to the screen
        System.setErr(new java.io.PrintStream(new FileOutputStream("target/start/stderr.log"), true));
        File argsFile = new File("target/start-args.txt");
        // Each line is one step; with no file, only the first screen is shown.
        List<String> args = argsFile.exists()
                ? Files.readAllLines(argsFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        Device.knowMedia();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show();
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            // Blank lines are skipped and are neither printed nor followed.
            if (arg.isEmpty()) {
                continue;
            }
            System.out.println("\n>>> " + arg);
            if (arg.startsWith("open:")) {
                // The class name is relative to the app's package, so "open:Player" starts
                // <package>.Player.
                Intent intent = new Intent().setClassName(app, app.getPackageName() + "." + arg.substring(5));
                // The following lines shaped like key=value become string extras, split at the
                // first '=', so a value may hold more '='. The first line not shaped so ends the
                // extras and is read as the next step. For example, the lines "open:Film", "id=7",
                // "back" give the extra id="7" and then a Back press.
                while (i + 1 < args.size() && args.get(i + 1).matches("\\w+=.*")) {
                    String[] kv = args.get(++i).split("=", 2);
                    intent.putExtra(kv[0], kv[1]);
                }
                launch(intent);
            } else if (!act(arg)) {
                System.out.println("!!! nothing visible answers to \"" + arg + "\"");
                new File("target/start/failed").createNewFile();
                return;
            }
            follow();
            show();
        }
    }

    /**
     * Reads the last controller, so it throws on an empty stack.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent) throws Exception {
        // The component must name an Activity subclass on the classpath; otherwise Class.forName
        // or asSubclass throws and the run stops.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        // CLEAR_TASK destroys every activity on the stack before the new one is added, so Back can
        // no longer return to them.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP searches from the top down for the nearest activity of the same class and
            // destroys it and everything above it; the new instance then takes its place. If none
            // matches, nothing is removed.
            for (int at = stack.size() - 1; at >= 0; at--) {
                if (stack.get(at).get().getClass() == cls) {
                    while (stack.size() > at) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The covered activity only gets pause(); follow() resumes it when the one above
            // finishes.
            stack.get(stack.size() - 1).pause();
        }
        // setup() takes the new activity through create, start and resume and makes it visible;
        // settle() then lets its first posts and requests run.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        settle();
        // a user who accepts every permission the app asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // Permissions are answered only here, right after setup, from the last request this
        // activity made; follow() skips the system intents that such requests produce.
        if (asked != null) {
            System.out.println("(permissions granted: " + Arrays.toString(asked.requestedPermissions) + ")");
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // Every requested name is reported as granted, one result per name, under the
            // request's own code.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
    }

    /** Follows what the app did: the activities it started, or the one it finished. */
    private void follow() throws Exception {
        // Settling first lets starts and finishes that the app posted to the looper take place
        // before they are collected.
        settle();
        Intent next;
        // Drains the intents the app started, in order. Those aimed at this package are launched
        // on top; any other is only printed, since no other app runs here.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // answered in launch()
            }
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            } else {
                // Chooser-style intents carry the real request in EXTRA_INTENT, so that one is
                // printed instead.
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                Intent shown = inner != null ? inner : next;
                System.out.println("(the app asked the system for: " + shown.getAction()
                        + (shown.getDataString() != null ? " " + shown.getDataString() : "")
                        + (shown.getStringExtra(Intent.EXTRA_TEXT) != null ? " \"" + shown.getStringExtra(Intent.EXTRA_TEXT) + "\"" : "") + ")");
            }
        }
        // Pops finishing activities one at a time, resuming the one below and settling after each.
        // The bottom entry is never popped, so top() keeps working even if the first screen
        // finishes.
        while (stack.size() > 1 && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            stack.get(stack.size() - 1).resume();
            settle();
        }
    }

    /**
     * Runs the main looper for a while, so network replies and delayed posts are handled: at least
     * 2 s, and up to 20 s while the app shows its loading dialog.
     */
    private void settle() throws InterruptedException {
        // Each pass advances the main looper by 100 ms and sleeps 40 ms of real time, so other
        // threads (network, the player's loader) can post back. The first 50 passes always run (5
        // s of looper time, about 2 s real). After that the loop continues only while a
        // ProgressDialog shows, up to 500 passes (50 s of looper time, about 20 s real).
        for (int i = 0; i < 500 && (i < 50 || loading()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
    }

    private boolean loading() {
        // Any ProgressDialog showing on the top activity counts, whatever its text.
        for (Dialog d : dialogs()) {
            if (d instanceof android.app.ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    private List<Dialog> dialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps only dialogs that are still showing, have a visible window and were built on
            // the top activity. Dialogs of covered activities are left out, so taps and prints
            // match the screen in front.
            if (d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE
                    && owner(d) == top()) {
                open.add(d);
            }
        }
        return open;
    }

    /** The activity a dialog was built on. */
    private static Object owner(Dialog d) {
        android.content.Context c = d.getContext();
        // Unwraps ContextWrapper layers, such as the themed context a dialog gets, until an
        // Activity is found. If the chain ends first, the last context is returned and never
        // equals top().
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private boolean act(String arg) throws Exception {
        Activity activity = top();
        if (arg.startsWith("wait:")) {
            // N must parse as an integer or the run stops with an exception; 0 or a negative N
            // advances nothing. Each second is one looper step followed by a short real sleep.
            for (int s = Integer.parseInt(arg.substring(5)); s > 0; s--) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(10);
            }
            return true;
        }
        if (arg.equals("back")) {
            // Back goes straight to onBackPressed; any finish it causes is picked up by follow()
            // afterwards.
            activity.onBackPressed();
            return true;
        }
        if (arg.equals("enter")) {
            // With neither a focused view nor an earlier typed field, the step fails.
            View focused = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : typedInto;
            if (focused == null) {
                return false;
            }
            // Both the DOWN and UP events are sent, so listeners that react to either one see the
            // press.
            focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            return true;
        }
        if (arg.startsWith("@")) {
            // The split limit of 2 keeps any later '=' in the text, so "@title=a=b" types "a=b"
            // into the view with id title.
            String[] parts = arg.substring(1).split("=", 2);
            // The id is looked up by its resource name in the app's package, and only the
            // activity's own window is searched, not dialogs.
            View view = activity.findViewById(activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()));
            if (view == null) {
                return false;
            }
            if (parts.length == 2) {
                view.requestFocus();
                ((EditText) view).setText(parts[1]);
                typedInto = view;
            } else {
                view.performClick();
            }
            return true;
        }
        // Dialog buttons are tried first, from the newest open dialog back, in the order positive,
        // negative, neutral, and matched ignoring case. A label shown both on a dialog and behind
        // it therefore taps the dialog.
        List<Dialog> open = dialogs();
        for (int d = open.size() - 1; d >= 0; d--) {
            if (open.get(d) instanceof AlertDialog) {
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button b = ((AlertDialog) open.get(d)).getButton(which);
                    if (b != null && b.getVisibility() == View.VISIBLE && arg.equalsIgnoreCase(b.getText().toString())) {
                        b.performClick();
                        return true;
                    }
                }
            }
        }
        // Exact text across the whole window is tried before any partial match. So "Film" taps a
        // view reading exactly "Film" even when an earlier view reads "Film 2".
        return tap(activity.getWindow().getDecorView(), arg, true) || tap(activity.getWindow().getDecorView(), arg, false);
    }

    /** Taps the view showing that text (exactly, or else containing it), or the row that holds it. */
    private boolean tap(View view, String label, boolean exact) {
        // A hidden view hides its whole subtree, since the search starts from the root and stops
        // here.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            // Each row is built fresh from the adapter, so rows scrolled out of sight can be
            // matched too. The row's texts, joined by spaces, must match, and the item click
            // reports position i and its adapter id.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                List<String> rowTexts = texts(row);
                if (!rowTexts.isEmpty() && matches(String.join(" ", rowTexts), label, exact)) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
        if (view instanceof TextView && matches(((TextView) view).getText().toString(), label, exact)) {
            View target = view;
            // Climbs to the nearest ancestor with a click listener, so a label inside a clickable
            // row taps the row; if none has one, the text view itself is clicked.
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target.hasOnClickListeners() ? target : view).performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth first in order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), label, exact)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(String text, String label, boolean exact) {
        // Unlike dialog buttons, both modes here are case-sensitive.
        return exact ? text.equals(label) : text.contains(label);
    }

    /**
     * Builds the printed lines of a view tree depth first. The branch order matters: EditText and
     * Button are TextViews and must be caught before the plain TextView case.
     */
    private List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // List rows are rebuilt from the adapter as in tap() and prefixed "- ", so an
                // empty row still prints "- ".
                out.add("- " + String.join(" ", texts(adapter.getView(i, null, (ViewGroup) view))));
            }
        } else if (view instanceof android.widget.VideoView) {
            org.robolectric.shadows.ShadowVideoView video = shadowOf((android.widget.VideoView) view);
            out.add("<video " + video.getVideoURIString()
                    + (video.getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START ? ", playing>" : ">"));
        } else if (view instanceof android.webkit.WebView) {
            ShadowWebView.LoadData page = shadowOf((android.webkit.WebView) view).getLastLoadData();
            if (page != null) {
                out.add("<web page> " + page.data);
            }
        } else if (view instanceof EditText) {
            // Prints in the same "@name=" form that a typing step uses. getResourceEntryName
            // throws for a field with no resource id.
            out.add("@" + view.getResources().getResourceEntryName(view.getId()) + "=[" + ((EditText) view).getText()
                    + "] (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof Button) {
            out.add("[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text views print nothing.
            if (text.length() > 0) {
                out.add(text.toString());
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.add("<image" + (view.getContentDescription() != null ? ": " + view.getContentDescription() : "") + ">");
        } else if (view instanceof ViewGroup) {
            List<String> inside = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                inside.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
            // a tappable row reads as one line
            if (view.hasOnClickListeners() && !inside.isEmpty()) {
                out.add("- " + String.join(" ", inside));
            } else {
                out.addAll(inside);
            }
        }
        return out;
    }

    private void show() throws Exception {
        Activity activity = top();
        System.out.println("\n== " + activity.getTitle() + "  (" + activity.getClass().getSimpleName() + ")");
        for (String line : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + line);
        }
        // Dialogs print after the activity's own lines, each under its own marker.
        for (Dialog d : dialogs()) {
            System.out.println("  +-- dialog");
            for (String line : texts(d.getWindow().getDecorView())) {
                System.out.println("  | " + line);
            }
        }
        View decor = activity.getWindow().getDecorView();
        // A window not yet laid out has zero width or height and gets no picture, and the counter
        // then does not grow.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // Real pixels are drawn because the class runs in native graphics mode.
            decor.draw(new Canvas(bitmap));
            // For example, the third picture, taken on MainActivity, is
            // target/start/03-MainActivity.png.
            File png = new File(String.format("target/start/%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + png + ")");
        }
    }
}
