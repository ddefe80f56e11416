// Stands in for the device that starts the app: launcher, activity manager and screen, with the server and contacts stand-ins.
package com.weldabex.gallery.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.weldabex.gallery.login.activity.CG_LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app from CG_LoginActivity for 20 s of its clock, opening each activity it starts and
 * saving each screen as target/screens/NN-Activity.png when the next one opens (or at the end).
 * Not a test: run it with mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private int screens;

	@Test
	public void start() throws Exception {
		System.out.println("AppStart: phonebook server at " + PhonebookServer.start());
		StubContactsProvider.register();
		new File("target/screens").mkdirs();
		Activity top = open(new Intent(RuntimeEnvironment.getApplication(), CG_LoginActivity.class));
		for (int step = 0; step < 200; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent without a component is only printed here; a device would resolve it to an
			// app.
			if (next != null && next.getComponent() != null) {
				save(top);
				top = open(next);
			} else if (next != null) {
				System.out.println("AppStart: started " + next);
			}
		}
		save(top);
	}

	private Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("AppStart: opened " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private void save(Activity activity) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("AppStart: saved " + file);
	}
}
