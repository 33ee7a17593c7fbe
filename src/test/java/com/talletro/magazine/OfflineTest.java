/*
 * Tests how the splash behaves when it cannot sync: with no network and no stored articles, when a
 * read fails over stored articles, and when the collection comes back empty. Each test checks the
 * visible strings on the splash, the dialog buttons and whether an activity was started.
 */
package com.talletro.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import app.magazine.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: no network, a failed read and an empty collection on the splash. */
public class OfflineTest extends AppTest {

	@Test
	public void offlineWithoutArticlesOffersRetryInASnackbar() throws Exception {
		data(ARTICLES);
		network(false);
		Activity splash = launch();

		assertNotNull(shown(splash, R.string.status_no_internet));
		assertNotNull(shown(splash, R.string.failed_to_fetch_articles));
		assertNull(ShadowDialog.getLatestDialog());
		// With no stored articles there is nothing to fall back on, so no activity starts.
		assertNull(follow());

		network(true);
		shown(splash, R.string.action_retry).performClick();
		idle();
		assertTrue(follow() instanceof IndexActivity);
	}

	@Test
	public void failedReadWithStoredArticlesRetries() throws Exception {
		synced();
		new AppSettings(app).setLastUpdate(-1);
		// A data file that does not exist makes the Firestore stub's read fail.
		System.setProperty("firestore.data", tmp.getRoot() + "/gone.json");
		Activity splash = launch();

		assertNotNull(shown(splash, R.string.error_occurred));
		data(ARTICLES.replace("First", "Refetched"));
		// The data is replaced before the press, so the new title proves that the negative button
		// fetched again.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Refetched", rows("SELECT trim(title) FROM ARTICLES WHERE id = 'a1'").get(0));
		assertTrue(follow() instanceof IndexActivity);
	}

	@Test
	public void offlineWithStoredArticlesContinuesAndEmptyCollectionSaysNoArticle() throws Exception {
		synced();
		new AppSettings(app).setLastUpdate(-1);
		network(false);
		Activity splash = launch();
		assertNotNull(shown(splash, R.string.status_no_internet));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(follow() instanceof IndexActivity);

		data("{\"articles\": {}}");
		network(true);
		splash = launch();
		assertNotNull(shown(splash, R.string.status_no_article));
		assertNull(follow());
		// The three rows stored earlier survive the empty fetch.
		assertEquals(3, rows("SELECT id FROM ARTICLES").size());
	}
}
