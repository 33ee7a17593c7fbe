/*
 * Saves reading progress when the bottom sheet reaches the expanded state: it reads the pager's
 * current page, then stores that index and the id of the article at the same index through the
 * activity's settings.
 */
package app.magazine;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talletro.magazine.MainActivity;

/**
 * BottomSheet Callback that saves reading progress
 */
public final class BottomSheetSaveCallback
		extends BottomSheetBehavior.BottomSheetCallback {

	public final MainActivity activity;

	public BottomSheetSaveCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStateChanged(@NonNull View bottomSheet, int newState) {
		if (newState == BottomSheetBehavior.STATE_EXPANDED) { // save state
			AppSettings settings = this.activity.settings;
			ViewPager2 pager = (ViewPager2) this.activity._$_findCachedViewById(ViewIds.pager);
			int currentIdx = pager.getCurrentItem();
			settings.setLastReadIndex(currentIdx);

			// Relies on pager pages and database rows sharing one index; getArticle also moves the
			// shared cursor to currentIdx.
			String lastReadId = this.activity.db.getArticle(currentIdx).id;
			settings.setLastReadId(lastReadId);
		}
	}

	@Override
	public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
}
