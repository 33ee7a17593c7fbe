/*
 * Checks that the metadata screen, opened from the index's options menu, lists META rows in pos
 * order. It also checks that the restart button clears the last-update time, finishes both screens
 * and syncs again through the splash.
 */
package com.talletro.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.magazine.AppSettings;

import org.junit.Test;

/** Job 9: the metadata screen and its restart. */
public class AboutTest extends AppTest {

	@Test
	public void listsMetaInPosOrderAndRestartFetchesAgain() throws Exception {
		IndexActivity index = synced();
		index.onOptionsItemSelected(shadowOf(index).getOptionsMenu().findItem(R.id.meta));
		AboutActivity about = (AboutActivity) follow();

		RecyclerView list = about.findViewById(R.id.list_meta);
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++) {
			TextView title = list.getChildAt(i).findViewById(android.R.id.text1), value = list.getChildAt(i).findViewById(android.R.id.text2);
			// ARTICLES gives m2 pos 1 and m1 pos 2, so row 0 reads Issue 7 and row 1 Editor Eve.
			assertEquals(i == 0 ? "Issue 7" : "Editor Eve", title.getText() + " " + value.getText());
		}

		// Changing the data lets the final title check prove a fresh fetch rather than a reread of
		// the stored rows.
		data(ARTICLES.replace("First", "Again"));
		about.findViewById(R.id.btn_restart).performClick();
		assertEquals(-1, new AppSettings(app).getLastUpdate());
		assertTrue(about.isFinishing() && index.isFinishing());
		Activity splash = follow();
		assertTrue(splash instanceof SplashScreenActivity);
		assertEquals("Again", rows("SELECT trim(title) FROM ARTICLES WHERE id = 'a1'").get(0));
		assertTrue(follow() instanceof IndexActivity);
	}
}
