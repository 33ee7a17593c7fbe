/*
 * Tests the index list built from ARTICLES and the continue-reading prompt that the index shows on
 * a later start. The list test reads each row's number and title text and checks which position a
 * tap sends to MainActivity. The prompt test seeds AppSettings directly and relaunches three
 * times.
 */
package com.talletro.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.magazine.AppSettings;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 4 and 5: the index and its offer to continue reading. */
public class IndexTest extends AppTest {

	private static String row(RecyclerView recycler, int i) {
		return ((TextView) recycler.getChildAt(i).findViewById(R.id.txtSlNo)).getText() + " "
		       + ((TextView) recycler.getChildAt(i).findViewById(R.id.txtTitle)).getText();
	}

	@Test
	public void listsArticlesInPosOrderAndOpensTheTappedOne() throws Exception {
		RecyclerView recycler = synced().findViewById(R.id.recycler);

		assertEquals(3, recycler.getChildCount());
		// a2 has pos 1 but no title, so its title line shows by and the trimmed author.
		assertEquals("1. by Bob", row(recycler, 0));
		assertEquals("2. First", row(recycler, 1));
		// a3 has neither a title nor an author, so its row shows an ellipsis.
		assertEquals("3. ...", row(recycler, 2));
		assertEquals(1, recycler.getItemDecorationCount());

		recycler.getChildAt(1).performClick();
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), reader.getComponent().getClassName());
		// The index passes the tapped adapter position, not the article id, as position_index.
		assertEquals(1, reader.getIntExtra("position_index", -1));
	}

	@Test
	public void continueReadingOpensTheSavedArticleOrForgetsIt() throws Exception {
		synced();
		AppSettings settings = new AppSettings(app);
		settings.setLastReadIndex(1);
		settings.setLastReadId("a2");
		launch();
		follow();
		// Saved index 1 is a1 in pos order, so the saved id a2 does not match and no prompt
		// appears.
		assertNull(ShadowDialog.getLatestDialog());

		settings.setLastReadId("a1");
		launch();
		follow();
		Dialog prompt = ShadowDialog.getLatestDialog();
		press(DialogInterface.BUTTON_POSITIVE);
		MainActivity reader = (MainActivity) follow();
		// The reader's move to page 1 and its expanded sheet are checked only after 350 ms of
		// looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertEquals(1, ((ViewPager2) reader.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(reader.findViewById(R.id.layout_article)).getState());

		launch();
		follow();
		// A new dialog shows that the prompt appears again after it was accepted.
		assertNotSame(prompt, ShadowDialog.getLatestDialog());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-1, settings.preferences.getInt("lastReadIdx", 0));
		assertNull(settings.preferences.getString("lastReadId", null));
	}
}
