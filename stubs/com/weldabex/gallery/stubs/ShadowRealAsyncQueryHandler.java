// Stands in for Robolectric's ShadowAsyncQueryHandler, which runs each operation at once on the caller's thread: with this one AsyncQueryHandler runs as on a device (a worker thread, results later on the caller's looper).
package com.weldabex.gallery.stubs;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * No methods, so AsyncQueryHandler's own code runs.
 */
@Implements(AsyncQueryHandler.class)
public class ShadowRealAsyncQueryHandler {
}
