/*
 * Callback interface through which a view change is reported as an int.
 */
package com.weldabex.gallery.login.activity;

public interface OnViewChangeListener {
	public abstract void OnViewChange(int view);
}
