package com.velvinex.kinohubster;

import android.app.Application;

import app.api.ApiClient;
import app.backend.AnalyticsManager;
import app.backend.BackendRegistry;
import app.backend.FirebaseTokenManager;
import app.backend.ImageResourceLoader;


import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppStart;
import stub.StubBackend;

/**
 * The host's part for each test: the stub backend on a local port, Firebase started as Android
 * starts it, base_url pointed at the stub; the app's singletons reset with each test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubBackend stub;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        AnalyticsManager.instance = null;
        BackendRegistry.instance = null;
        ImageResourceLoader.instance = null;
        FirebaseTokenManager.instance = null;
        ApiClient.retrofit = null;
        ApiClient.appContext = null;
        stub = new StubBackend().start();
        app = RuntimeEnvironment.getApplication();
        AppStart.host(app, stub);
    }

    @After
    public void stopHost() {
        AppStart.stopHost(stub);
    }

    /** Idles the main looper, 10 ms of its clock a round, until done or the timeout passes. */
    protected static boolean waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        return AppStart.waitFor(done, timeoutMs, 10);
    }

    /** Starts the main screen and waits until its start-up requests were answered. */
    protected MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitStartUp(activity);
        return activity;
    }

    /** Waits until the main screen's start-up requests were answered. */
    protected void awaitStartUp(MainActivity activity) throws InterruptedException {
        waitFor(() -> stub.count("/device/register") > 0 && !activity.isFavoritesLoading, 8000);
    }
}
