// Stands in for SdkSandboxActivityAuthority, whose package-manager call Robolectric can't answer when LocalActivityManager starts a child activity.
package com.weldabex.gallery.stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/** No activity of this app runs in the SDK sandbox. */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false; the platform inspects the intent.
		return false;
	}
}
