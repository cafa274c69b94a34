/*
 * Callback that receives a key event and returns a boolean result.
 */
package app.listener;

import android.view.KeyEvent;

public interface KeyListener {
    public boolean onKey(KeyEvent event);
}
