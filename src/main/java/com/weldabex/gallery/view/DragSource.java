/*
 * Told by the drop target whether its drag succeeded.
 */
package com.weldabex.gallery.view;

import android.view.View;

public interface DragSource {
    void onDropCompleted(View target, boolean success);
}
