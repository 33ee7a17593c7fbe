/*
 * Runs the app on the sample data like a real start instead of checking anything. It launches,
 * then for each activity the app starts in turn it gives one second of looper time, prints the
 * title and the visible non-empty texts, and draws the window into a numbered PNG. The loop stops
 * when follow finds no started activity.
 */
package com.talletro.magazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start, not a test: sends the launcher intent in Robolectric with the stand-ins on the sample
 * data in stubs/sample, follows each activity that the app opens, and for each screen prints its
 * visible text and writes target/screens/N-Activity.png. Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// Relative paths resolve against the working directory, so the run must start from the
		// project root.
		System.setProperty("firestore.data", "stubs/sample/firestore.json");
		System.setProperty("storage.dir", "stubs/sample/storage");
		File screens = new File("target/screens");
		screens.mkdirs();
		Activity activity = launch();
		// n numbers the screens from 1 in the order they open, so the first file is
		// 1-SplashScreenActivity.png.
		for (int n = 1; activity != null; n++, activity = follow()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
			print(root);
			// The native graphics mode above makes the drawn pixels real. A window that was never
			// laid out has zero size, and createBitmap throws.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
