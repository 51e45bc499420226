package common;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listener chosen by kind. Kind 8 is the answer to a token update; kind 7 is handed to the device
 * registration; kinds 5 and 6 are held by a persistence.Cache.
 */
public final class RegistrationListener implements Callback {
    public final int kind;

    public RegistrationListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful() || response.body() == null) {
            Log.e("FCMService", "Failed to update token: " + response.code());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.e("FCMService", "Token update error", t);
    }
}
