/*
 * Hands every accessibility event that a child sends up through its host to the default handling
 * unchanged, and writes a log line when the event is a view gaining accessibility focus.
 */
package Utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public class MyAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public boolean onRequestSendAccessibilityEvent (ViewGroup host, View child, AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                Log.i("djnsjfisidn", "fndiusdjknkjdsfasdf");
        }
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}
