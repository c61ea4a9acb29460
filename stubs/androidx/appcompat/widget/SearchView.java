// Stand-in for androidx.appcompat.widget.SearchView: the served build doesn't expose the field the app
// reads. N is the listener told when the query field gains or loses focus.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener N;

    public SearchView(Context context) {
        super(context);
    }
}
