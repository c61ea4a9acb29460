package unnamed;

import android.app.SearchManager;
import android.database.Cursor;

/** Holds the cursor of search suggestions that its SuggestionsFilter last published. */
public class SuggestionsAdapter {
    public Cursor currentCursor;
    public final SuggestionsFilter filter = new SuggestionsFilter();

    public SuggestionsAdapter() {
        this.filter.adapter = this;
    }

    /** Takes the new cursor and closes the one it replaces. */
    public void changeCursor(Cursor cursor) {
        Cursor old = this.currentCursor;
        this.currentCursor = cursor;
        if (old != null && old != cursor) {
            old.close();
        }
    }

    /** The text a suggestion puts in the query: its intent query if given, else its first line. */
    public CharSequence convertCursorToString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String text = columnString(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
        return text != null ? text : columnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
    }

    private static String columnString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }
}
