/*
 * Base for the app's Robolectric tests. Each test writes JSON for the Firestore stub with data,
 * switches the network with network, starts the launcher activity, then follows each activity the
 * app asks to start. It reads the SQLite tables through rows. System properties are the only link
 * to the stubs. Activities run only when start or follow builds them, and the main looper advances
 * only on idle, so tests step the app explicitly.
 */
package com.talletro.magazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.magazine.DatabaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from its launcher intent and follows the activities it opens, with the Firestore
 * and Storage stand-ins reading files that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Three articles out of pos order (a2, a1, a3) and two metadata rows out of pos order. */
	static final String ARTICLES = "{\"articles\": {"
			+ "\"a1\": {\"title\": \" First \", \"author\": \"Ann\", \"quote\": \"Be brief\", \"text\": \" Body one \","
			+ " \"bgColor\": \"#102030\", \"textColor\": \"#fafafa\", \"pos\": 2},"
			+ "\"a2\": {\"author\": \" Bob \", \"pos\": 1},"
			+ "\"a3\": {\"pos\": 3, \"hasImage\": true, \"imageUpdateTimestamp\": 1000}},"
			+ "\"metadata\": {\"m1\": {\"key\": \"Editor\", \"val\": \"Eve\", \"pos\": 2},"
			+ " \"m2\": {\"key\": \"Issue\", \"val\": \"7\", \"pos\": 1}}}";

	/**
	 * A fresh folder for each test, deleted afterwards, so storage and data files never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void pointStandIns() throws Exception {
		System.setProperty("storage.dir", tmp.newFolder("storage").getPath());
		// Names a file that is never created, so every Firestore read fails until a test calls
		// data.
		System.setProperty("firestore.data", new File(tmp.getRoot(), "missing.json").getPath());
	}

	void data(String json) throws Exception {
		// Each call writes a new file, so a test can swap data mid-run, and the stub reads the
		// latest file on its next get.
		File file = tmp.newFile();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		System.setProperty("firestore.data", file.getPath());
	}

	void network(boolean active) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(active);
	}

	/** Sends the launcher intent, as Android starts the app. */
	Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	Activity start(Intent intent) {
		try {
			// The intent must name its component; an implicit intent has none and fails here with
			// a NullPointerException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start, resume and visible; idle then runs
			// what those steps posted to the main looper.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the app started last, or returns null when it started none. */
	Activity follow() {
		// Robolectric keeps started intents in a queue and each call removes one, so a second call
		// after a single start gives null.
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Syncs ARTICLES from a first start and opens the index. */
	IndexActivity synced() throws Exception {
		data(ARTICLES);
		launch();
		// The cast assumes the splash started the index after syncing; any other activity throws
		// ClassCastException.
		return (IndexActivity) follow();
	}

	/** Opens the reader by tapping the index row at position. */
	MainActivity reader(int position) throws Exception {
		RecyclerView rows = synced().findViewById(R.id.recycler);
		// The child index matches the adapter position only while every row is laid out, as with
		// the three sample rows.
		rows.getChildAt(position).performClick();
		return (MainActivity) follow();
	}

	/** Presses a button of the dialog shown last. */
	static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Click handlers may post work, so the looper is drained before the test reads the
		// outcome.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible text view under root that shows text, or null. */
	static TextView shown(View root, String text) {
		// A view that is not visible hides its whole subtree, so its children are never searched.
		if (root.getVisibility() != View.VISIBLE) return null;
		// Matches the whole text exactly, so a string with extra spaces is not found.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = shown(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	TextView shown(Activity activity, int string) {
		return shown(activity.getWindow().getDecorView(), app.getString(string));
	}

	List<String> rows(String sql) {
		List<String> rows = new ArrayList<>();
		try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				// Columns are joined with a bar, and a SQL NULL comes back from getString as null
				// and is appended as the word null. For example, a3 with no author gives
				// a3|null|3|1.
				for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
