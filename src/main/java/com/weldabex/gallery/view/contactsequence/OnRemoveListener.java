/*
 * Called with the clicked button when its contact chip should be removed.
 */
package com.weldabex.gallery.view.contactsequence;

import android.view.View;

public interface OnRemoveListener {
	public void remove(View v);
}
