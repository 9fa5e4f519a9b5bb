/*
 * Drives Util's static helpers against a plain activity whose only content is a TextView with id
 * logView. The helpers find that view by id and post their updates to the main thread, so text()
 * idles the main looper before reading. The tests cover replacing and appending formatted results,
 * the messages for empty or unparsable input, showing a session, copying on long click, reading
 * and clearing the device log, and the point-balance callback.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.beetalk.sdk.GGLoginSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Util on a caller's activity that holds a TextView of id logView. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private Activity activity;
    private TextView logView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        logView = new TextView(activity);
        logView.setId(R.id.logView);
        // The view is the whole content, so lookups by R.id.logView find it.
        activity.setContentView(logView);
    }

    private String text() {
        // Util's updates are posted rather than applied at once. Without this idle the old text
        // would be read.
        shadowOf(Looper.getMainLooper()).idle();
        return logView.getText().toString();
    }

    @Test
    public void logsReplaceOrAppendTheViewsText() throws Exception {
        Util.logString(activity, "plain");
        assertEquals("plain", text());
        Util.logIt(activity, new JSONObject("{\"a\":1}"), false);
        // A JSONObject is indented by four spaces. The flag does not append: the next call, with
        // true, still replaces the text.
        assertEquals("{\n    \"a\": 1\n}", text());
        Util.logIt(activity, "{\"b\":2}", true);
        assertEquals("{\n    \"b\": 2\n}", text());
        Util.logIt(activity, Collections.singletonMap("c", "3"));
        Util.logItAppend(activity, Collections.singletonMap("d", "4"));
        // Maps and lists are indented by two spaces, and the append variants add a newline before
        // their output.
        assertEquals("{\n  \"c\": \"3\"\n}\n{\n  \"d\": \"4\"\n}", text());
        Util.logIt(activity, "ok");
        Util.logItAppend(activity, "line\n\"quoted\"");
        // Plain strings are wrapped in quotes, and their inner newline and quotes are left
        // unescaped.
        assertEquals("\"ok\"\n\"line\n\"quoted\"\"", text());
        Util.logObject(activity, Collections.singletonMap("e", 5));
        Util.logObjectAppend(activity, Collections.singletonList("f"));
        assertEquals("{\n  \"e\": 5\n}\n[\n  \"f\"\n]", text());
        Util.logIt(activity, new JSONObject("{\"g\":7}"));
        assertTrue(text().contains("\"g\": 7"));
    }

    @Test
    public void emptyAndUnparsableResults() {
        Util.logIt(activity, (JSONObject) null, false);
        // A null object, the text "null" and an empty string all show "Result is empty". Text that
        // is not JSON shows the "Error Parsing: " prefix.
        assertEquals("Result is empty", text());
        Util.logIt(activity, "null", false);
        assertEquals("Result is empty", text());
        Util.logIt(activity, "", true);
        assertEquals("Result is empty", text());
        Util.logIt(activity, "not json", false);
        assertTrue(text().startsWith("Error Parsing: "));
    }

    @Test
    public void logSessionShowsTheSignedInSessionOrNone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real guest sign-in provides a session with an open id to display.
        UnityMainActivity game = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        game.GuestLogin();
        UnityMainActivityTest.settle();
        GGLoginSession session = GGLoginSession.getCurrentSession();

        Util.logSession(activity, session, null, false);
        String shown = text();
        // The session is shown as a quoted provider and status header, followed by its fields,
        // including open_id.
        assertTrue(shown, shown.startsWith("\"sessionProvider: GUEST\nsessionStatus: TOKEN_AVAILABLE\""));
        assertTrue(shown, shown.contains("\"open_id\": \"" + session.getOpenId() + "\""));
        Util.logSession(activity, null, null, true);
        assertEquals("\"session is empty\"", text());
    }

    @Test
    public void longClickCopiesTheTextAndTheViewScrolls() {
        Util.logString(activity, "copy me");
        // Logging makes the view scrollable. A long click copies its whole text to the clipboard.
        assertTrue(logView.getMovementMethod() instanceof ScrollingMovementMethod);
        logView.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deviceLogIsReadIntoTheViewAndCleared() {
        Log.i("UtilTest", "marker line");
        Util.startReadingLog(activity);
        // The device log appears as lines of the form I/Tag: message. Clearing empties the view
        // and the log, so a second read lacks the marker.
        assertTrue(text().contains("I/UtilTest: marker line"));
        Util.clearLog(activity);
        assertEquals("", text());
        Util.startReadingLog(activity);
        assertFalse(text().contains("marker line"));
    }

    @Test
    public void pointBalanceReachesTheCallbackOnTheMainThreadWhenSignedIn() throws Exception {
        final List<Object> answers = new ArrayList<>();
        Util.OnPointBalanceCallback callback = new Util.OnPointBalanceCallback() {
            @Override
            public void onPointBalanceResult(int errorCode, String errorMsg) {
                answers.add(Looper.myLooper() == Looper.getMainLooper());
                answers.add(errorCode);
                answers.add(errorMsg);
            }
        };
        GGLoginSession.clearSession();
        // With the session cleared, the callback is never called, even after background work
        // settles.
        Util.getPointBalanceAsync(callback);
        UnityMainActivityTest.settle();
        assertTrue(answers.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(UnityMainActivity.class).setup().get().GuestLogin();
        UnityMainActivityTest.settle();
        Util.getPointBalanceAsync(callback);
        UnityMainActivityTest.settle();
        // Once signed in as a guest, the answer arrives on the main thread with code 0 and a null
        // message.
        assertEquals(List.of(true, 0), answers.subList(0, 2));
        assertNull(answers.get(2));
    }
}
