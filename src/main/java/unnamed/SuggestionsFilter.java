/*
 * Filter that asks `SearchSuggestionsAdapter` for a suggestion cursor on the filter's worker
 * thread. `publishResults` then swaps that cursor into the adapter, so typing in the anchored view
 * refreshes the list of suggestions.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class SuggestionsFilter extends Filter {
    public SuggestionsAdapter adapter;

    @Override
    public final CharSequence convertResultToString(Object obj) {
        return this.adapter.convertCursorToString((Cursor) obj);
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        Cursor cursor;
        // The adapter must be a `SearchSuggestionsAdapter`, or this cast throws a
        // `ClassCastException`.
        SearchSuggestionsAdapter searchAdapter = (SearchSuggestionsAdapter) this.adapter;
        View view = searchAdapter.anchorView;
        // A null constraint is queried as an empty string.
        String query = charSequence == null ? "" : charSequence.toString();
        // Suggestions are only queried while the anchor view is shown
        if (view.getVisibility() == View.VISIBLE && view.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = searchAdapter.searchSuggestions(searchAdapter.searchContext, query);
                if (cursor != null) {
                    // Reading the count here makes a lazily loading cursor run its query now, on
                    // the worker thread.
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        } else {
            cursor = null;
        }
        FilterResults filterResults = new FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        SuggestionsAdapter suggestionsAdapter = this.adapter;
        Cursor cursor = suggestionsAdapter.currentCursor;
        Object obj = filterResults.values;
        // When the view was hidden or the query failed (values null), or the cursor is the one
        // already shown, the adapter keeps its current suggestions.
        if (obj == null || obj == cursor) {
            return;
        }
        suggestionsAdapter.changeCursor((Cursor) obj);
    }
}
