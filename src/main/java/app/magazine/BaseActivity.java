/*
 * Records each live instance in a shared static list from onCreate to onDestroy, so that
 * Companion.finishAll can finish every tracked activity at once. It also recreates itself on any
 * configuration change it receives.
 */
package app.magazine;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class BaseActivity
		extends AppCompatActivity {

	public static final Companion companion = new Companion();
	public static final ArrayList<AppCompatActivity> activeActivities = new ArrayList<>();

	/*
	will force the activity to recreate on any configuration change, e.g. when the screen is rotated
	 */
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// The recreated instance runs onCreate again and is added to the list afresh.
		this.recreate();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activeActivities.add(this);
	}

	@Override
	public void onDestroy() {
		activeActivities.remove(this);
		super.onDestroy();
	}

	public static final class Companion {

		private Companion() {
		}

		public final void finishAll() {
			for (AppCompatActivity activity : activeActivities) {
				activity.finish();
			}
		}

	}
}
