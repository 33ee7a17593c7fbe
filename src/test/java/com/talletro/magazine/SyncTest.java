/*
 * Tests the splash's sync. The first start stores articles and metadata and opens the index. A
 * sync older than four hours rewrites the tables to match the data, and a recent one skips the
 * fetch.
 */
package com.talletro.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.magazine.AppSettings;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 1 and 2: the first sync and the re-sync of SplashScreenActivity. */
public class SyncTest extends AppTest {

	@Test
	public void firstSyncStoresArticlesAndMetaThenOpensIndex() throws Exception {
		data(ARTICLES);
		Activity splash = launch();

		// hasImage is stored as 0 or 1, and a missing author stays NULL.
		assertEquals(Arrays.asList("a2|Bob|1|0", "a1|Ann|2|0", "a3|null|3|1"),
				rows("SELECT id, trim(author), pos, hasImage FROM ARTICLES ORDER BY pos"));
		assertEquals(Arrays.asList("Issue|7", "Editor|Eve"), rows("SELECT title, value FROM META ORDER BY id"));
		assertTrue(new AppSettings(app).getLastUpdate() > 0);
		assertTrue(splash.isFinishing());
		assertTrue(follow() instanceof IndexActivity);
	}

	@Test
	public void staleSyncUpdatesInsertsAndDeletesWhileFreshOneSkipsTheFetch() throws Exception {
		synced();
		AppSettings settings = new AppSettings(app);
		// Four hours and one second ago, just past the age at which the splash fetches again.
		settings.setLastUpdate(System.currentTimeMillis() - 4 * 3600_000L - 1000);
		data("{\"articles\": {\"a1\": {\"title\": \"Changed\", \"pos\": 2}, \"a4\": {\"title\": \"New\", \"pos\": 1}}}");
		launch();

		assertEquals(Arrays.asList("a4|New", "a1|Changed"), rows("SELECT id, title FROM ARTICLES ORDER BY pos"));
		assertTrue(follow() instanceof IndexActivity);

		// The sync just made is recent, so this empty data is never read and both rows stay.
		data("{}");
		launch();
		assertTrue(follow() instanceof IndexActivity);
		assertEquals(2, rows("SELECT id FROM ARTICLES").size());
	}
}
