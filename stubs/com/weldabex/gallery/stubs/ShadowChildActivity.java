// Stands in for Robolectric's ShadowActivity.getParent(), which answers null for children that LocalActivityManager embeds.
package com.weldabex.gallery.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	/** The parent a test set, else the real mParent that ActivityThread gave an embedded child. */
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : reflector(ActivityFields.class, realActivity).getParent();
	}

	@ForType(Activity.class)
	interface ActivityFields {
		@Accessor("mParent")
		Activity getParent();
	}
}
