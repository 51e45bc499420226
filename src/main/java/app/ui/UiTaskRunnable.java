package app.ui;

import android.view.View;
import android.widget.Toast;

import com.velvinex.kinohubster.UpdateActivity;

/**
 * Kind 2 shows a failed update download and gives the buttons back for another try.
 */
public final class UiTaskRunnable implements Runnable {
    public final UpdateActivity activity;
    public final int kind;

    public UiTaskRunnable(UpdateActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.statusView.setText("Ошибка загрузки");
        activity.actionsLayout.setVisibility(View.VISIBLE);
        Toast.makeText(activity, "Не удалось загрузить обновление", Toast.LENGTH_SHORT).show();
    }
}
