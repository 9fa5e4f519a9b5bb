// Stand-in for the sign-in and billing SDK's networking (services not rebuilt here): the one
// background thread its requests run on, in the order they are posted.
package com.beetalk.sdk.networking;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonEventLoop {

    private static final CommonEventLoop instance = new CommonEventLoop();

    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public static CommonEventLoop getInstance() { return instance; }

    public void post(Runnable runnable) { thread.execute(runnable); }
}
