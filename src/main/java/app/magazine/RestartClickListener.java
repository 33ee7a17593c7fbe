/*
 * On click, resets lastUpdate to -1, the value getLastUpdate reports as unset, then finishes every
 * tracked activity and starts the app's launch activity with clear-top and new-task flags.
 */
package app.magazine;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talletro.magazine.AboutActivity;

public final class RestartClickListener
		implements View.OnClickListener {

	public final AboutActivity activity;

	@Override
	public final void onClick(final View view) {
		final Context c = this.activity;

		// clear lastUpdate preference
		c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.edit()
				.putLong("lastUpdate", -1L)
				.apply();

		Intent i = c.getPackageManager().getLaunchIntentForPackage(
				c.getPackageName());
		assert i != null;
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// restart app
		BaseActivity.companion.finishAll();
		c.startActivity(i);
	}

	public RestartClickListener(AboutActivity activity) {
		this.activity = activity;
	}
}
