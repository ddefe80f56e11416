package com.weldabex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.Data;
import android.widget.EditText;

import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.login.activity.CG_LoginActivity;
import com.weldabex.gallery.login.activity.LoginActivity;
import com.weldabex.gallery.stubs.PhonebookServer;
import com.weldabex.gallery.stubs.StubContactsProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the job tests: start the stand-ins, run the app's clock, open what it starts. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Fresh server data and an empty contacts provider; the guide counts as seen. The app's
	 * database singleton is forgotten as in a new process (it would keep an earlier test's file).
	 */
	public static void startStandIns() throws IOException {
		SQLiteHelper.instance = null;
		SQLiteHelper.Concurrent = 0;
		PhonebookServer.start();
		StubContactsProvider.register();
		new PreferencesHelper(RuntimeEnvironment.getApplication(), "login").setString("fisrtrun", "havenRun");
	}

	/** From CG_LoginActivity through the login screen to the main window. */
	public static CG_MainActivity loginToMain(String mobile, String password) throws InterruptedException {
		// The launcher screen is built but not kept; open() then picks up the activity it starts.
		Robolectric.buildActivity(CG_LoginActivity.class).setup();
		Activity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.accout)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return (CG_MainActivity) open(CG_MainActivity.class);
	}

	/** Runs the clock until the app starts an activity of this class, then opens it as the system would. */
	public static Activity open(Class<? extends Activity> cls) throws InterruptedException {
		Intent next = nextStarted();
		// Fails at once if the app started some other activity, rather than opening the wrong one.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The started intent is handed on, so its extras reach the new activity as on a device.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Hands the result of called (opened by open() after caller's startActivityForResult) back to caller. */
	public static void returnResult(Activity caller, Activity called) {
		// called's own intent tells which startActivityForResult request this answers; the code
		// and data are what called passed to setResult.
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** The screen opened over this one closed: it pauses and resumes as the system would (an ActivityGroup's tabs with it). */
	public static void backTo(Activity under) {
		// A bare Instrumentation is enough to call the lifecycle methods directly.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(under);
		instrumentation.callActivityOnResume(under);
	}

	/** One data row (a number, an email or a membership) of a raw contact, as the app writes it. */
	public static void addRow(ContentResolver cr, long rawContactId, String mimeType, String value, int type) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawContactId);
		v.put(Data.MIMETYPE, mimeType);
		v.put(Data.DATA1, value);
		v.put(Data.DATA2, type);
		cr.insert(Data.CONTENT_URI, v);
	}

	/** Runs the clock until the app starts an activity, and returns its intent. */
	public static Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		// Each call takes one started intent off the queue, so successive calls see successive
		// starts and none is skipped.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper, letting background threads work, until done holds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 100 ms: 20 s of the app's clock, then the test fails.
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep, at least 4 s over all rounds, lets background threads post their
			// results to the main looper.
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
