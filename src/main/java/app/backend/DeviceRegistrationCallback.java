/*
 * Retrofit callback that only logs problems. It logs an unsuccessful HTTP status, a missing body,
 * or a body whose success flag is false, and it logs transport failures together with their
 * throwable.
 */
package app.backend;

import android.util.Log;

import common.RegistrationListener;

import com.velvinex.kinohubster.models.DeviceRegistrationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for device registration requests
 */
public final class DeviceRegistrationCallback implements Callback {

    public final RegistrationListener listener;

    public DeviceRegistrationCallback(RegistrationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only failed registrations are reported
        if (!(response.isSuccessful() && response.body() != null && ((DeviceRegistrationResponse)response.body()).isSuccess())) {
            // message() is the HTTP reason phrase, so a 2xx reply with a false success flag logs
            // the reason phrase of that success status.
            Log.e("DeviceRegistration", "Failed to register device: " + response.message());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Reached on network or conversion errors, when no response exists.
        Log.e("DeviceRegistration", "Device registration error", t);
    }
}
