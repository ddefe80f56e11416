/*
 * Starts a drag of a view, pairing it with its DragSource and payload.
 */
package com.weldabex.gallery.view;

import android.view.View;

public interface DragController {
    void startDrag(View v, DragSource dragSource, Object dragInfo, boolean slidable);
}
