package com.brivezo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.brivezo.app.MovieApp;
import com.brivezo.server.CinemaServer;
import com.brivezo.ui.ActivityHomepager;
import com.brivezo.ui.ActivityLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the launcher under Robolectric (the app's host here) with the real MovieApp and the server
 * from stubs/ on the address the settings name, follows it to the home screen and saves a screenshot of it in
 * target/screenshots/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		CinemaServer server = new CinemaServer();
		server.start(Uri.parse(MovieApp.sServerBuyMember).getPort());
		try {
			// The user grants what the launcher asks for.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
			Activity loading = Robolectric.buildActivity(ActivityLoading.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(loading).getNextStartedActivity();
			if (next == null || !ActivityHomepager.class.getName().equals(next.getComponent().getClassName())) {
				throw new AssertionError("the launcher did not open the home screen: " + next);
			}
			ActivityController<ActivityHomepager> home = Robolectric.buildActivity(ActivityHomepager.class, next).setup();
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			View root = home.get().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File("target/screenshots/home.png");
			out.getParentFile().mkdirs();
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			System.out.println("Home screen saved to " + out.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
