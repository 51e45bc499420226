/*
 * Stand-in for the host's start of the app (launcher + Android's part), run by
 * `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`: starts StubBackend,
 * points Remote Config's base_url at it, launches the launcher activity, follows the screens the
 * app starts and writes each to target/screens/<name>.png, printing its visible texts.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.TextView;

import app.backend.AnalyticsManager;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.*;

import java.io.*;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    StubBackend stub;

    @Test
    public void start() throws Exception {
        stub = new StubBackend().start();
        System.out.println("backend: " + stub.url());
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        host(app, stub);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch == null) throw new AssertionError("no launcher activity in " + pkg);
        shot(open(launch), "splash");

        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS); // splash's hand-over delay
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) throw new AssertionError("splash started nothing");
        Activity main = open(next);
        // Let the main screen load: update check, favorites row, device registration.
        waitFor(() -> stub.count("/check-update") > 0 && stub.count("/favorites?") > 0
                && stub.count("/device/register") > 0, 8000, 100);
        waitFor(() -> false, 400, 100); // let the answers' callbacks and the fade-ins run
        System.out.println("backend saw: " + stub.requests);
        shot(main, "main");

        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            String cls = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (!cls.startsWith(pkg)) { System.out.println("started (not followed): " + next); continue; }
            Activity a = open(next);
            waitFor(() -> false, 1000, 100);
            shot(a, cls.substring(cls.lastIndexOf('.') + 1).replace("Activity", "").toLowerCase());
        }
    }

    @After
    public void tearDown() {
        stopHost(stub);
    }

    /** Drops what outlives one run's Application (Firebase and Glide singletons) and the stub. */
    public static void stopHost(StubBackend stub) {
        FirebaseApp.clearInstancesForTest();
        ConfigCacheClient.clearInstancesForTest();
        ConfigStorageClient.clearInstancesForTest();
        Glide.tearDown();
        if (stub != null) stub.stop();
    }

    /**
     * What Android does before the app runs, and the setting that points base_url at the stub.
     * Retrofit hands answers to the main thread only on Android, which it tells by java.vm.name.
     */
    public static void host(Application app, StubBackend stub) throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        FirebaseRemoteConfig config = AnalyticsManager.getInstance(app).remoteConfig;
        // The app's own defaults land first; then base_url is pointed at the stub.
        waitFor(() -> !config.getString("base_url").isEmpty(), 5000, 0);
        for (int i = 0; i < 3 && !stub.url().equals(config.getString("base_url")); i++) {
            config.setDefaultsAsync(Map.of("base_url", stub.url()));
            waitFor(() -> stub.url().equals(config.getString("base_url")), 5000, 0);
            waitFor(() -> false, 100, 0); // a late write of the app's own defaults shows here
        }
    }

    /** Creates the activity an intent names, as the system would, and brings it to resumed. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws ClassNotFoundException {
        String cls = intent.getComponent().getClassName();
        System.out.println("starting " + cls);
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Idles the main looper (advancing its clock by stepMs each round) until done or timeout;
     * tells whether it got done.
     */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs, long stepMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            if (stepMs > 0) ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            else ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return true;
    }

    static void shot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("screen " + name + ": " + f.getAbsolutePath());
        texts(decor);
    }

    static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) System.out.println("  | " + s.toString().replace("\n", " / "));
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
