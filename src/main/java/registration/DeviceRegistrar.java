/*
 * Fills a device registration request with build, package, display, locale and time-zone data plus
 * the messaging token, then sends it asynchronously. The listener is handed to
 * DeviceRegistrationCallback, which receives the server's answer.
 */
package registration;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import app.api.ApiClient;
import app.backend.BackendRegistry;
import app.backend.DeviceRegistrationCallback;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.models.DeviceRegistrationRequest;

import common.RegistrationListener;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Describes this device, app, screen, locale and time zone to the server under the device id.
 */
public final class DeviceRegistrar {

    public static void registerDevice(MainActivity activity, String token, RegistrationListener listener) {
        DeviceRegistrationRequest request = new DeviceRegistrationRequest();
        // The device id is read from the shared BackendRegistry instance for this context, not
        // generated here.
        request.setDeviceId(BackendRegistry.getInstance(activity).getDeviceId());
        request.setDeviceModel(Build.MODEL);
        request.setDeviceManufacturer(Build.MANUFACTURER);
        request.setDeviceBrand(Build.BRAND);
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setApiLevel(Build.VERSION.SDK_INT);
        try {
            // Flags 0 asks for no extra package data. If the lookup throws, app version and build
            // stay unset and registration still goes ahead.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            request.setAppVersion(info.versionName);
            // versionCode is the older int code and is sent as a string.
            request.setAppBuild(String.valueOf(info.versionCode));
        } catch (Exception e) {
            // The request goes without the app version
        }
        request.setFirebaseToken(token);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        request.setScreenWidth(metrics.widthPixels);
        request.setScreenHeight(metrics.heightPixels);
        // density is a float scale factor, for example 2.0 sent as "2.0". densityDpi is the
        // matching integer dots per inch, such as 320.
        request.setScreenDensity(String.valueOf(metrics.density));
        request.setScreenDpi(metrics.densityDpi);
        Locale locale = Locale.getDefault();
        request.setLanguage(locale.getLanguage());
        request.setCountry(locale.getCountry());
        // Sends the zone ID, for example "UTC", not a numeric offset.
        request.setTimezone(TimeZone.getDefault().getID());
        request.setPlatform("android");
        // enqueue returns at once. Retrofit runs the call in the background and, on Android,
        // delivers the callback on the main thread.
        ApiClient.getApiService().registerDevice(request).enqueue(new DeviceRegistrationCallback(listener));
    }
}
