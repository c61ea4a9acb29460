/*
 * Queries a search-suggestions content provider for a term through the anchor view's context's
 * ContentResolver.
 */
package unnamed;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

/**
 * Suggestions for a search field (anchorView), read from the content provider at searchContext: the
 * query goes to searchContext/search_suggest_query/QUERY?limit=50.
 */
public final class SearchSuggestionsAdapter extends SuggestionsAdapter {
    public final View anchorView;
    public final Uri searchContext;

    public SearchSuggestionsAdapter(View anchorView, Uri searchContext) {
        this.anchorView = anchorView;
        this.searchContext = searchContext;
    }

    public Cursor searchSuggestions(Uri suggestUri, String query) {
        // Without a suggestion URI no query runs, and the caller gets null, as it would when the
        // provider returns no cursor.
        if (suggestUri == null) {
            return null;
        }
        Uri uri = suggestUri.buildUpon()
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
                .appendPath(query)
                .appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, "50")
                .build();
        return this.anchorView.getContext().getContentResolver().query(uri, null, null, null, null);
    }
}
