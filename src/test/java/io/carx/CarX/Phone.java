package io.carx.CarX;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.FleetServer;

import static org.robolectric.Shadows.shadowOf;

/** What the phone does around the app that Robolectric leaves to the host. */
public final class Phone {

    private Phone() {
    }

    /** Creates the content providers the manifest declares, as the platform does at app start. */
    public static void installProviders() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo info : providers) {
            try {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            } catch (IllegalStateException alreadyStarted) {
                // A library kept its start from an earlier test of this JVM (ML Kit's context).
            }
        }
    }

    /**
     * A signed-in session: the keys Signin leaves in "IDvalue" for the stand-in's account, then
     * Splashscreen refreshes the account and its vehicles from the server as at every start.
     * Returns the activity Splashscreen goes on to (Home for this account).
     */
    public static Intent signIn() throws Exception {
        FleetServer.start();
        installProviders();
        Session.store();
        return Session.splashNext();
    }

    /** Lets the app's own threads and the main looper run for the given time. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app run until the condition holds, at most the given time; returns whether it held.
     * A condition that throws (its view or row is not there yet) has not held.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; ; t += 100) {
            settle(0);
            try {
                if (condition.getAsBoolean()) return true;
            } catch (RuntimeException notYet) {
                // not there yet
            }
            if (t >= millis) return false;
            Thread.sleep(100);
        }
    }

    /**
     * Waits until no thread runs the app's work (its own code, an OkHttp call, an AsyncTask) and the
     * main looper has nothing due, running what the replies post on the way; at most 15 s. A reply
     * that came later would run in the next test, before that test has its app.
     */
    public static void finishCalls() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (int calm = 0; calm < 2 && System.currentTimeMillis() < end; ) {
            boolean busy = appAtWork() || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            calm = busy ? 0 : calm + 1;
            Thread.sleep(20);
        }
    }

    private static boolean appAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            // A thread asleep between its polls has no call in flight.
            if (thread.getKey() == Thread.currentThread() || frames.length > 0 && frames[0].getMethodName().equals("sleep")) continue;
            for (StackTraceElement frame : frames) {
                String name = frame.getClassName();
                if (name.startsWith("io.carx.CarX.") || name.startsWith("okhttp3.internal.connection.RealCall$AsyncCall")
                        || name.startsWith("android.os.AsyncTask")) return true;
            }
        }
        return false;
    }

    /**
     * A server on this machine answering each POST with the body given for its path, for the
     * screens that read a URL themselves; returns its base URL. Stop it with stop(0).
     */
    public static com.sun.net.httpserver.HttpServer serve(java.util.function.Function<String, String> bodyForPath) throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] body = bodyForPath.apply(ex.getRequestURI().getPath()).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    /** The base URL of a server from serve. */
    public static String base(com.sun.net.httpserver.HttpServer server) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** Writes the activity's screen to target/screens/<name>.png, as the host does. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
