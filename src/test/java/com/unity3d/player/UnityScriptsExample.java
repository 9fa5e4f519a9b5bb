package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.beetalk.sdk.networking.CommonEventLoop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The start: plays the part of the game's C# scripts in the Unity engine, which has no host here.
 * mvn -q test -Dtest=UnityScriptsExample -Dcalls="GuestLogin;GetShopItemList;Purchase 0;com.ez.demo.ReadFile.getObbFileFullPath"
 * Android launches the manifest's launcher; each call is made as AndroidJavaObject (on the activity)
 * or AndroidJavaClass (package.Class.Method, static) makes it; a sign-in or payment screen that it
 * opens is completed by the player; every message to the scripts is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {

    private int printed;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        Activity activity = controller.get();
        settle(activity);
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) continue;
            String[] words = call.trim().split("\\s+");
            int dot = words[0].lastIndexOf('.');
            Class<?> type = dot < 0 ? activity.getClass() : Class.forName(words[0].substring(0, dot));
            Object result = null;
            boolean found = false;
            for (Method method : type.getMethods()) {
                if (method.getName().equals(words[0].substring(dot + 1)) && method.getParameterCount() == words.length - 1) {
                    Object[] args = new Object[words.length - 1];
                    for (int i = 0; i < args.length; i++) {
                        Class<?> parameter = method.getParameterTypes()[i];
                        args[i] = parameter == int.class ? (Object) Integer.parseInt(words[i + 1])
                                : parameter == boolean.class ? (Object) Boolean.parseBoolean(words[i + 1]) : words[i + 1];
                    }
                    result = method.invoke(dot < 0 ? activity : null, args);
                    found = true;
                    if (method.getReturnType() != void.class) {
                        System.out.println(call.trim() + " -> " + (result instanceof byte[] ? ((byte[]) result).length + " bytes" : result));
                    }
                    break;
                }
            }
            if (!found) throw new NoSuchMethodException(call);
            settle(activity);
        }
        controller.pause().stop().destroy();
        print();
    }

    /** Runs the background work and the main looper, and completes every screen that opened. */
    private void settle(Activity activity) throws InterruptedException {
        while (true) {
            CountDownLatch idle = new CountDownLatch(1);
            CommonEventLoop.getInstance().post(idle::countDown);
            idle.await();
            shadowOf(Looper.getMainLooper()).idle();
            print();
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            if (screen == null) return;
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        }
    }

    private void print() {
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        for (; printed < messages.size(); printed++) System.out.println(messages.get(printed).msg);
    }
}
