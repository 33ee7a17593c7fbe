package app.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.talletro.magazine.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public final class FirebaseImageDownload {

	public static final String TAG = FirebaseImageDownload.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances. A path stays here from the start of its download
	 * until its success or failure listener removes it.
	 */
	public static final ArrayList<String> downloading = new ArrayList<>(); // avoid redundant downloads

	public final ProgressBar progressBar;
	public final ImageView imageView;

	public FirebaseImageDownload(ProgressBar progressBar, ImageView imageView) {
		this.progressBar = progressBar;
		this.imageView = imageView;
	}

	/**
	 * <ol> <li>First the image file is downloaded all the way</li> <li>Then it is checked if the {@code ImageView}'s tag matches the path. </li> <li>If it does, the image file is
	 * loaded as a Drawable and then set to {@code ImageView} with a fade in/out animation</li> </ol>
	 *
	 * @param storageRef
	 * 		Reference to image in firebase storage
	 * @param file
	 * 		where the file should be saved on storage
	 */
	public final void downloadImage(@NonNull StorageReference storageRef, @NonNull File file) {
		// check if duplicate file exist
		// if a file with the same name already exists it will be replaced with the downloaded version
		if (file.exists()) Log.w(TAG, "downloadImage: Deleting old file: status = " + file.delete());

		// file must have a parent directory, otherwise getParentFile() is null.
		if (!file.getParentFile().exists()) { // check if the directories leading up, don't exist
			Log.i(TAG, "downloadImage: Making required directories '" + file.getParent() + "' " +
			           "status = " + file.getParentFile().mkdirs());
		}

		String path = storageRef.getPath(); // storage path, also used as the tag of the views

		// The tag is set before the duplicate check. A view reused for a path already downloading
		// still gets the image when that download's success listener matches the tag.
		imageView.setTag(path);       // set the tag even if a download for this path is already running
		if (downloading.contains(path)) return;
		downloading.add(path);

		Log.i(TAG, "downloadImage: Attempting download from: `" + path + "` to: `" + file.getAbsolutePath() + "`");
		try {
			Uri uri = Uri.fromFile(file);
			FileDownloadTask fileDownload = storageRef.getFile(uri);       // start the download operation

			OnProgressListener<FileDownloadTask.TaskSnapshot> progressListener = ts -> {
				// ProgressBar works with int values
				int received = (int) ts.getBytesTransferred(),
				    total = (int) ts.getTotalByteCount();

				// The bar may already be showing a different path. Only the matching download
				// updates it.
				if (!java.util.Objects.equals(progressBar.getTag(), path)) return;
				// not the same image for which loading bar is showing
				// don't update the loading bar progress for this one

				received *= 100;
				// Both values are scaled alike, so the ratio is unchanged. For example, 512 of
				// 2048 bytes becomes 51200 of 204800.
				total *= 100;

				// The bar stays indeterminate until the first bytes arrive.
				if (progressBar.isIndeterminate() && received != 0) progressBar.setIndeterminate(false);
				if (progressBar.getMax() != total) progressBar.setMax(total);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					progressBar.setProgress(received, true); // animate progress for Nougat (API 24) or later
				else progressBar.setProgress(received);
			};
			fileDownload.addOnProgressListener(progressListener);

			OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener = ts -> {
				Log.i(TAG, "downloadImage: Image was downloaded from " + path);

				BitmapDrawable drawable = decodeFile(file);

				// Applied only if the view still shows this path. The saved file is kept either
				// way, and a failed decode leaves the view unchanged.
				if (java.util.Objects.equals(path, imageView.getTag()) && drawable != null) {
					setDrawableWithFade(drawable, false); // hides progress view
				}

				// Removed even when the image is not applied, so a later call can download this
				// path again.
				downloading.remove(path);
			};
			fileDownload.addOnSuccessListener(successListener);

			OnFailureListener failureListener = exception -> {
				Log.w(TAG, "downloadImage: Failed to download from " + path, exception);

				if (java.util.Objects.equals(path, imageView.getTag())) {
					// Hides progress only for the view still waiting on this path.
					progressBar.setVisibility(View.GONE);
				}
				downloading.remove(path);
			};
			fileDownload.addOnFailureListener(failureListener);
		} catch (RejectedExecutionException e) {
			Log.e(TAG, "downloadImage: Execution Rejected", e);
			downloading.remove(path);
		}
	}

	/**
	 * Two passes: read the bounds only, then decode with a power-of-two sample size. Returns null
	 * if the file is missing or does not decode.
	 */
	public final BitmapDrawable decodeFile(File file) {
		BitmapDrawable result = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(file)) {
				BitmapFactory.decodeStream(in, null, o);
			}

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 250;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				// Doubles the scale while halving once more keeps both sides at 250 or above. For
				// 1000x800: scale 2 passes (500, 400), then 250 and 200 fails, so scale 2 gives
				// 500x400.
				if (width_tmp / 2 / scale < REQUIRED_SIZE || height_tmp / 2 / scale < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			final Bitmap decodedBitmap;
			try (FileInputStream in = new FileInputStream(file)) {
				decodedBitmap = BitmapFactory.decodeStream(in, null, o2);
			}
			// Uses the progress bar's resources for screen density.
			if (decodedBitmap != null) result = new BitmapDrawable(progressBar.getResources(), decodedBitmap);
		} catch (IOException e) {
			Log.e(TAG, "decodeFile: ", e);
		}

		return result;
	}

	/**
	 * Colors fade in without hiding the progress bar, so they can act as a placeholder while
	 * loading.
	 */
	public final void showColor(int bgColor) {
		setDrawableWithFade(new ColorDrawable(bgColor), true);
	}

	/**
	 * The drawable is swapped when the fade-out ends, then faded in. For images, the progress bar
	 * is hidden right away, not after the animation.
	 */
	public final void setDrawableWithFade(Drawable drawable, boolean isColor) {
		Context ctx = imageView.getContext();
		Animation fadeOut = AnimationUtils.loadAnimation(ctx, R.anim.anim_fade_out);

		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setImageDrawable(drawable);

				Animation fadeIn = AnimationUtils.loadAnimation(ctx, R.anim.anim_fade_in);
				imageView.startAnimation(fadeIn);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});

		imageView.startAnimation(fadeOut);
		if (!isColor) progressBar.setVisibility(View.GONE);
	}

}
