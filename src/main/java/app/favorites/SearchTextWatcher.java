package app.favorites;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velvinex.kinohubster.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Whitespace-only input counts as empty. The clear button is hidden and the
        // search resets on every such change.
        String trim = charSequence.toString().trim();
        MainActivity mainActivity = activity;
        mainActivity.clearButton.setVisibility(trim.isEmpty() ? View.GONE : View.VISIBLE);
        if (trim.isEmpty()) {
            mainActivity.resetSearch();
        }
    }
}
