/*
 * Focus listener that works for a SearchView: each focus change is forwarded to the listener held
 * in the SearchView's N field, if that field is set.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchViewFocusListener implements View.OnFocusChangeListener {
    public final SearchView searchView;

    public SearchViewFocusListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        SearchView owner = this.searchView;
        View.OnFocusChangeListener onFocusChangeListener = owner.N;
        if (onFocusChangeListener != null) {
            // Passes the search view as the source, not the view whose focus changed.
            onFocusChangeListener.onFocusChange(owner, hasFocus);
        }
    }
}
