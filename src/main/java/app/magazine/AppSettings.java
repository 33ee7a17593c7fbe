/*
 * Wraps the app's private preferences file, named after the package plus "_preferences", and
 * stores the last update time and the last read article id and index, each write applied
 * asynchronously.
 */
package app.magazine;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public final class AppSettings {

	public final Context context;
	public final SharedPreferences preferences; // strongly suggested to make a code operation using this field only

	public AppSettings(@NonNull Context context) {
		this.context = context;
		// RestartClickListener opens the same file by the same name to reset lastUpdate, so
		// renaming it here would split the two.
		this.preferences = this.context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * @return -1 if not set
	 */
	public final long getLastUpdate() {
		return preferences.getLong("lastUpdate", -1L);
	}

	public final void setLastUpdate(long lastUpdate) {
		this.preferences.edit().putLong("lastUpdate", lastUpdate).apply();
	}


	public final void setLastReadId(String articleId) {
		this.preferences.edit().putString("lastReadId", articleId).apply();
	}

	public final void setLastReadIndex(int lastReadIdx) {
		this.preferences.edit().putInt("lastReadIdx", lastReadIdx).apply();
	}

}
