/*
 * Helpers that skip views that are missing, off screen or of another type.
 */
package ui;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

/** View helpers. */
public class ViewUtil {
    public static void setText(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /** Binds the row at position again if it is on screen. */
    public static void refreshListItem(ListView listView, Adapter adapter, int position) {
        int first = listView.getFirstVisiblePosition();
        if (position < first || position > listView.getLastVisiblePosition()) {
            return;
        }
        // ListView children hold only the on-screen rows, so the child index is position minus the
        // first visible one: first 10, position 12 gives child 2; getView then rebinds that row as
        // its convertView.
        View row = listView.getChildAt(position - first);
        if (row != null) {
            adapter.getView(position, row, listView);
        }
    }
}
