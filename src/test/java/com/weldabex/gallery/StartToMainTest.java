package com.weldabex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldabex.gallery.activity.ContactListActivity;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.login.activity.CG_LoginActivity;
import com.weldabex.gallery.login.activity.LoginActivity;
import com.weldabex.gallery.stubs.PhonebookServer;
import com.weldabex.gallery.stubs.StubContactsProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartToMainTest {

	@Test
	public void loginOpensMainWithContactList() throws Exception {
		PhonebookServer.start();
		StubContactsProvider.register();
		Application app = RuntimeEnvironment.getApplication();
		StubContactsProvider.addContact(app.getContentResolver(), "张三", null, "13700000001");
		new PreferencesHelper(app, "login").setString("fisrtrun", "havenRun");

		Robolectric.buildActivity(CG_LoginActivity.class).setup();
		Activity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.accout)).setText("13800138000");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		CG_MainActivity main = (CG_MainActivity) open(CG_MainActivity.class);

		Activity child = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(child instanceof ContactListActivity);
		assertSame(main, child.getParent());
		ListView list = (ListView) child.findViewById(R.id.contact_list);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(1, list.getCount());
		assertEquals("张三", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	/** Runs the clock until the app starts an activity of this class, then opens it as the system would. */
	private Activity open(Class<? extends Activity> cls) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
