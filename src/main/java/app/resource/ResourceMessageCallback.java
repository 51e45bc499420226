package app.resource;

import android.os.Handler;
import android.os.Message;

import engine.BitmapHolder;

/**
 * Recycles the BitmapHolder sent as message 1; other messages are not handled.
 */
public final class ResourceMessageCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            ((BitmapHolder) msg.obj).recycle();
            return true;
        }
        return false;
    }
}
