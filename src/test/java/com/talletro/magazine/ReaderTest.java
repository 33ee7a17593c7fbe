/*
 * Tests MainActivity, the reader. It checks what each pager page and the article sheet show for
 * articles with all, some or none of their fields. It also checks how back handles an expanded
 * sheet, and that expanding the sheet saves the shown article in AppSettings. Pages are reached
 * through page, which jumps the pager and reads the page view from the RecyclerView inside
 * ViewPager2.
 */
package com.talletro.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.magazine.AppSettings;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;

import java.time.Duration;

/** Jobs 6 and 7: the reader's pages and the saved progress. */
public class ReaderTest extends AppTest {

	private static View page(MainActivity reader, int position) {
		ViewPager2 pager = reader.findViewById(R.id.pager);
		// Jumping without a smooth scroll and then idling lets the page be bound before it is
		// looked up.
		pager.setCurrentItem(position, false);
		idle();
		// ViewPager2 holds a single RecyclerView child; a page that is not laid out has no holder,
		// and the call throws.
		return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void pageShowsArticleAndHidesWhatIsMissing() throws Exception {
		// Index row 1 is a1, the only sample article with every field.
		MainActivity reader = reader(1);
		View page = page(reader, 1);
		int textColor = Color.parseColor("#fafafa"), bgColor = Color.parseColor("#102030");

		Spanned title = (Spanned) reader.getSupportActionBar().getTitle();
		assertEquals("First", title.toString());
		assertEquals(textColor, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		TextView quote = page.findViewById(R.id.txt_article_highlight);
		// The quote is wrapped in double quotes and the author gets a trailing space, while the
		// body text is trimmed.
		assertEquals("\"Be brief\" ", quote.getText().toString());
		assertEquals(textColor, quote.getCurrentTextColor());
		assertEquals("Ann ", ((TextView) page.findViewById(R.id.txt_article_author)).getText().toString());
		assertEquals("Body one", ((TextView) reader.findViewById(R.id.txt_article_text)).getText().toString());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_article).getVisibility());
		// bgColor #102030 paints the container and both system bars.
		assertEquals(bgColor, ((ColorDrawable) reader.findViewById(R.id.container).getBackground()).getColor());
		assertEquals(bgColor, reader.getWindow().getStatusBarColor());
		assertEquals(bgColor, reader.getWindow().getNavigationBarColor());

		// Page 0 is a2, which has only an author and pos, so the highlight and the article sheet
		// hide and the background falls back to white.
		page = page(reader, 0);
		assertEquals(View.GONE, page.findViewById(R.id.view_highlight).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.txt_article_author).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.layout_article).getVisibility());
		assertEquals(Color.WHITE, ((ColorDrawable) reader.findViewById(R.id.container).getBackground()).getColor());

		// a3 has no author, so the author line is gone.
		page = page(reader, 2);
		assertEquals(View.GONE, page.findViewById(R.id.txt_article_author).getVisibility());
	}

	@Test
	public void backCollapsesTheExpandedSheetBeforeLeaving() throws Exception {
		MainActivity reader = reader(1);
		BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(reader.findViewById(R.id.layout_article));
		sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
		idle();

		// The first back only collapses the sheet, so the activity must still be running
		// afterwards.
		reader.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
		assertFalse(reader.isFinishing());
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void expandingTheSheetSavesTheShownArticle() throws Exception {
		MainActivity reader = reader(1);
		BottomSheetBehavior.from(reader.findViewById(R.id.layout_article)).setState(BottomSheetBehavior.STATE_EXPANDED);
		idle();

		AppSettings settings = new AppSettings(app);
		assertEquals(1, settings.preferences.getInt("lastReadIdx", -1));
		// The sheet was expanded on page 1, reached from index row 1, so the saved pair is index 1
		// and id a1.
		assertEquals("a1", settings.preferences.getString("lastReadId", null));
	}
}
