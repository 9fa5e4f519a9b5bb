/*
 * Displays SDK results, login sessions and logcat output in the TextView with id logView on a
 * given Activity, and fetches a point balance in the background. Most display methods first call
 * setupLogView, then either replace or append the view's text. The Map and String variants post
 * their update to the view's queue, while the others set text directly on the calling thread.
 * logSession is built from these methods: it writes a first line and then appends more.
 * getPointBalanceAsync runs its request on CommonEventLoop and reports to the main looper, and the
 * two static fields are shared by the two logcat methods.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.SessionStatus;
import com.beetalk.sdk.data.AuthToken;
import com.beetalk.sdk.helper.BBLogger;
import com.beetalk.sdk.helper.Helper;
import com.beetalk.sdk.networking.CommonEventLoop;
import com.beetalk.sdk.networking.service.UserService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Shared by startReadingLog and clearLog; each call overwrites both fields, and its finally
     * block closes or destroys them.
     */
    static BufferedReader reader = null;
    static Process mLogcatProc = null;

    /**
     * On success errorCode carries the point balance and errorMsg is null; on failure errorCode is
     * -1 with a message.
     */
    public interface OnPointBalanceCallback{
        void onPointBalanceResult(int errorCode, String errorMsg);
    }

    /**
     * Runs synchronously on the caller's thread: logcat -d dumps the buffer and exits, and
     * readLine blocks until that output ends.
     */
    public static void startReadingLog(final Activity parent){
        try {
            setupLogView(parent);

            mLogcatProc = Runtime.getRuntime().exec(new String[] {"logcat","-d","beetalk-sdk-external:F"});

            reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            String newLine = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                log.append(line);
                log.append(newLine);
            }
            // The Activity must contain logView, because the result is used without a null check
            // and a NullPointerException is not caught by the IOException handler.
            final TextView logView = parent.findViewById(R.id.logView);
            logView.setText(log.toString());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mLogcatProc != null) {
                mLogcatProc.destroy();
            }
        }

    }

    /**
     * Unlike startReadingLog this does not call setupLogView. Whatever logcat -c writes to
     * standard output, possibly nothing, replaces the view's text.
     */
    public static void clearLog(final Activity parent){
        try {

            mLogcatProc = Runtime.getRuntime().exec(new String[] {"logcat","-c", "beetalk-sdk-external:F"});
            reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            String newLine = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                log.append(line);
                log.append(newLine);
            }
            final TextView logView = parent.findViewById(R.id.logView);
            logView.setText(log.toString());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mLogcatProc != null) {
                mLogcatProc.destroy();
            }
        }
    }

    /**
     * Sets text directly, so it must be called on the UI thread.
     */
    static public void logString(Activity parent, String logText){
        setupLogView(parent);
        TextView logView = parent.findViewById(R.id.logView);
        if (logView != null) logView.setText(logText);
    }

    /**
     * Round-trips through String.valueOf so Gson can pretty-print; a null result becomes "null",
     * which parses as JSON null and is shown as null.
     */
    static public void logIt(Activity parent, JSONObject result){
        setupLogView(parent);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        TextView logView = parent.findViewById(R.id.logView);
        if (logView != null) logView.setText(gson.toJson(JsonParser.parseString(String.valueOf(result))));
    }

    /**
     * Replaces the text with a 4-space indented dump; a null result shows "Result is empty".
     * logView is not null-checked here.
     */
    static public void logIt(Activity parent, JSONObject result, boolean appendMode){
        setupLogView(parent);
        TextView logView = parent.findViewById(R.id.logView);

        if(result == null){
            logView.setText("Result is empty");
            return;
        }

        try {
            logView.setText(result.toString(4));
        } catch (JSONException ex){
            BBLogger.e(ex);
            logView.setText("Error Parsing: " + ex.getMessage());
        }
    }

    /**
     * An empty, null or literal "null" string shows "Result is empty". Otherwise the text must be
     * a JSON object, so an array such as [1] fails parsing and shows the "Error Parsing:" message.
     */
    static public void logIt(Activity parent, String result, boolean appendMode){
        setupLogView(parent);
        TextView logView = parent.findViewById(R.id.logView);

        if(TextUtils.isEmpty(result) || "null".equals(result)){
            logView.setText("Result is empty");
            return;
        }

        try {
            JSONObject object = new JSONObject(result);
            logView.setText(object.toString(4));
        } catch (JSONException ex){
            BBLogger.e(ex);
            logView.setText("Error Parsing: " + ex.getMessage());
        }

    }

    /**
     * Skips setupLogView and serializes item through Gson directly on the calling thread; a null
     * item shows null.
     */
    static public void logObject(Activity parent, Object item){
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        TextView logView = parent.findViewById(R.id.logView);
        if (logView != null) logView.setText(gson.toJson(item));
    }

    static public void logObjectAppend(Activity parent, Object item){
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        TextView logView = parent.findViewById(R.id.logView);
        // Appends with a plain "\n", whereas the logItAppend variants use the platform line
        // separator.
        if (logView != null) logView.setText(logView.getText() + "\n" + gson.toJson(item));
    }

    static public void logIt(Activity parent, final Map item){
        setupLogView(parent);
        final TextView logView = parent.findViewById(R.id.logView);
        if (logView != null) {
            // Posting lets this be called from any thread. Serialization happens later on the UI
            // thread, so changes made to the map before the runnable runs are shown.
            logView.post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    logView.setText(gson.toJson(item));
                }
            });
        }
    }

    static public void logIt(Activity parent, final String item){
        setupLogView(parent);
        final TextView logView = parent.findViewById(R.id.logView);
        if (logView != null) {
            logView.post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    // Gson renders a String as a quoted JSON literal with escapes, and nothing
                    // undoes them here. For example, a"b is shown as "a\"b".
                    logView.setText(gson.toJson(item));
                }
            });
        }
    }

    static public void logItAppend(Activity parent, final Map item){
        setupLogView(parent);
        final TextView logView = parent.findViewById(R.id.logView);
        if (logView != null) {
            logView.post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    // The current text is read when the runnable runs, so several queued appends
                    // stack up in the order they were posted.
                    String text = String.valueOf(logView.getText());
                    logView.setText(text + System.getProperty("line.separator") + gson.toJson(item));
                }
            });
        }
    }

    static public void logItAppend(Activity parent, final String item){
        setupLogView(parent);
        final TextView logView = parent.findViewById(R.id.logView);
        if (logView != null) {
            logView.post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    String text = logView.getText() + System.getProperty("line.separator") + gson.toJson(item);
                    // undo the escaping Gson applies to newlines and quotes
                    text = text.replace("\\n", "\n").replace("\\\"", "\"");
                    // The replacement covers the whole text, including what was already shown, so
                    // any literal backslash-n already there also becomes a line break. Gson's
                    // surrounding quotes remain: item a"b ends up as "a"b" on a new line.
                    logView.setText(text);
                }
            });
        }
    }

    /**
     * Each call replaces any earlier long-click listener. The view must be touched on the UI
     * thread, so callers run this on their own thread before any posting.
     */
    static public void setupLogView(final Activity parent){
        final TextView logView = parent.findViewById(R.id.logView);
        if (logView != null) {
            logView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if(v instanceof TextView)
                    {
                        String text = ((TextView)v).getText().toString();
                        ClipboardManager clipboard = (ClipboardManager)
                                parent.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text);
                    }
                    // Returning true consumes the long press after the full text is copied to the
                    // clipboard.
                    return true;
                }
            });
            logView.setMovementMethod(new ScrollingMovementMethod());
        }

    }

    /**
     * In non-append mode the exception message posted first is replaced by the later logIt of the
     * session output, because the posted runnables run in order. In append mode the message stays
     * above the appended session lines.
     */
    static public void logSession(Activity parent, GGLoginSession sess, Exception exception, boolean appendMode){
        try
        {
            if (exception != null)
            {
                logIt(parent, exception.getLocalizedMessage());
            }

            if (sess != null)
            {
                if (sess.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE)
                {
                    // In non-append mode str goes through logIt, which keeps Gson's escaping, so
                    // the header shows as one quoted line with a literal \n; in append mode it
                    // becomes two lines.
                    String str = "sessionProvider: " + sess.getSessionProvider().toString() + "\n" +
                            "sessionStatus: " + "TOKEN_AVAILABLE";

                    HashMap<String, String> sessionInfo = new HashMap<String, String>();
                    sessionInfo.put("session_token", sess.getTokenValue().getAuthToken());
                    sessionInfo.put("open_id", sess.getOpenId());
                    sessionInfo.put("expire", String.valueOf(sess.getTokenValue().getExpiryTimestamp()));
                    // The refresh token is included only when present. HashMap gives no fixed key
                    // order in the JSON.
                    if (sess.getTokenValue().getRefreshToken() != null)
                    {
                        sessionInfo.put("refresh_token", sess.getTokenValue().getRefreshToken());
                    }

                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    // tokenString is already JSON; logItAppend serializes it again as a string,
                    // and its unescaping turns it back into readable pretty JSON wrapped in outer
                    // quotes.
                    String tokenString = gson.toJson(sessionInfo);

                    if (appendMode)
                    {
                        logItAppend(parent, str);
                        logItAppend(parent, tokenString);
                    }
                    else
                    {
                        logIt(parent, str);
                        logItAppend(parent, tokenString);
                    }
                }
                else
                {
                    if (appendMode)
                    {
                        logItAppend(parent, "sessionProvider: " + sess.getSessionProvider().toString());
                        logItAppend(parent, "sessionStatus: " + sess.getSessionStatus().toString());
                    }
                    else
                    {
                        logIt(parent, "sessionProvider: " + sess.getSessionProvider().toString());
                        logItAppend(parent, "sessionStatus: " + sess.getSessionStatus().toString());
                    }
                }

            }
            else
            {
                logIt(parent, "session is empty");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Proceeds only when the current session is TOKEN_AVAILABLE and its token is unexpired;
     * otherwise it returns without ever calling the callback.
     */
    public static void getPointBalanceAsync(final OnPointBalanceCallback onPointBalanceCallback)
    {
        // Bound to the main looper rather than the caller's, so every callback runs on the main
        // thread whatever thread calls this.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        if(GGLoginSession.getCurrentSession() != null && GGLoginSession.getCurrentSession().getSessionStatus() == SessionStatus.TOKEN_AVAILABLE){
            final AuthToken authToken = GGLoginSession.getCurrentSession().getTokenValue();
            // A difference of exactly zero counts as expired.
            if(authToken.getExpiryTimestamp() - Helper.getTimeNow() > 0){
                CommonEventLoop.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the event-loop thread; a null result is reported as -1 with
                        // "error".
                        JSONObject pointBalance = UserService.getPointBalanceSync(authToken.getAuthToken());
                        if (pointBalance != null){
                            try{
                                // "error" is checked before "point", so a response carrying both
                                // reports the error.
                                if (pointBalance.has("error")){
                                    final String errorValue = pointBalance.getString("error");
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onPointBalanceCallback.onPointBalanceResult(-1, errorValue);
                                        }
                                    });
                                }else if (pointBalance.has("point")){
                                    // getInt throws JSONException if point cannot be read as an
                                    // int, and that lands in the catch below as -1 with "error". A
                                    // real balance of -1 is told apart from failure only by the
                                    // null errorMsg.
                                    final int point = pointBalance.getInt("point");
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onPointBalanceCallback.onPointBalanceResult(point, null);
                                        }
                                    });
                                }else{
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onPointBalanceCallback.onPointBalanceResult(-1, "error");
                                        }
                                    });
                                }


                            }catch(JSONException ex){
                                ex.printStackTrace();
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPointBalanceCallback.onPointBalanceResult(-1, "error");
                                    }
                                });
                            }
                        }else{
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onPointBalanceCallback.onPointBalanceResult(-1, "error");
                                }
                            });
                        }
                    }
                });
            }

        }
    }
}
