package com.weldabex.gallery;

import static com.weldabex.gallery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.weldabex.gallery.activity.ContactListActivity;
import com.weldabex.gallery.stubs.StubContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartToMainTest {

	@Test
	public void loginOpensMainWithContactList() throws Exception {
		// Fresh server data and an empty contacts provider, so the list can hold only the contact
		// added next.
		TestSupport.startStandIns();
		StubContactsProvider.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "张三", null, "13700000001");

		CG_MainActivity main = TestSupport.loginToMain("13800138000", "123456");

		// The main window hosts its screens through LocalActivityManager; this is the embedded
		// child it shows now.
		Activity child = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(child instanceof ContactListActivity);
		assertSame(main, child.getParent());
		ListView list = (ListView) child.findViewById(R.id.contact_list);
		// The list may fill only after the clock runs, so wait until a row is laid out.
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(1, list.getCount());
		assertEquals("张三", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}
}
