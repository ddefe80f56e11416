package com.weldabex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.weldabex.gallery.json.bean.Contact;
import com.weldabex.gallery.view.AnimButton;
import com.weldabex.gallery.view.IphoneClearEditText;
import com.weldabex.gallery.view.ScrollTabItem;
import com.weldabex.gallery.view.contactsequence.ContactSequenceGroup;
import com.weldabex.gallery.view.contactsequence.ContactSequenceItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's views made in code, as its screens make them, on a high-density screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewsInCodeTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void viewsMadeInCodeWork() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AnimButton button = new AnimButton(a);
		View panel = new View(a);
		button.setAnimView(panel);
		button.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("收起", button.getText().toString());

		IphoneClearEditText field = new IphoneClearEditText(a);
		a.setContentView(field);
		// Runs the pending layout pass so the inner field has a width.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(field.getEditText().getWidth() > 0);
		field.setText("李");
		assertEquals(View.VISIBLE, field.getImgClearVisible());
		// 14sp is 28 pixels here, by default or given in a layout
		assertEquals(28, field.getEditText().getTextSize(), 1);
		// The same field built from an attribute set, as a layout would build it, with the size
		// given explicitly.
		field = new IphoneClearEditText(a, Robolectric.buildAttributeSet().addAttribute(R.attr.contactEdtTextSize, "14sp").build());
		assertEquals(28, field.getEditText().getTextSize(), 1);
		// Both constructors must end at the same text size, with and without the attribute.
		for (ContactSequenceGroup chips : Arrays.asList(new ContactSequenceGroup(a), new ContactSequenceGroup(a,
				Robolectric.buildAttributeSet().addAttribute(R.attr.contactSequenceTextSize, "14sp").build()))) {
			Contact contact = new Contact();
			contact.setDisplayName("李四");
			chips.pushData(Arrays.asList(contact));
			assertEquals(28, ((ContactSequenceItem) chips.getChildAt(0)).getContentView().getTextSize(), 1);
		}

		ScrollTabItem tab = new ScrollTabItem(a);
		tab.setItemText("同学");
		// Exactly 100 by 100: the tab must take the width it is given, whatever its text.
		tab.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		assertEquals(100, tab.getMeasuredWidth());
	}
}
