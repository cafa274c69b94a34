/*
 * Callback for an action on an item view at a list position.
 */
package app.listener;

import android.view.View;

public interface ItemListener {
    void onItemAction(View itemView, int position);
}
