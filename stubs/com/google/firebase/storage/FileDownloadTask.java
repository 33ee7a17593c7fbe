/*
 * Stand-in for Firebase Storage's download task (see FirebaseStorage). On the main looper it copies
 * the object's file, reports the bytes copied to the progress listeners, then succeeds; a missing
 * object fails it.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileDownloadTask {

	private final TaskCompletionSource<TaskSnapshot> completion = new TaskCompletionSource<>();
	private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

	FileDownloadTask(File source, File destination) {
		// Copies on the main looper, so nothing moves until the looper runs; Firebase downloads on
		// its own threads.
		new Handler(Looper.getMainLooper()).post(() -> {
			try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
				long total = source.length(), copied = 0;
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					copied += n;
					for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
						listener.onProgress(new TaskSnapshot(copied, total));
					}
				}
				completion.setResult(new TaskSnapshot(copied, total));
			} catch (IOException e) {
				// Fails with the raw IOException, not the StorageException that Firebase gives.
				completion.setException(e);
			}
		});
	}

	public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
		progressListeners.add(listener);
		return this;
	}

	public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
		completion.getTask().addOnSuccessListener(listener);
		return this;
	}

	public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
		completion.getTask().addOnFailureListener(listener);
		return this;
	}

	public final class TaskSnapshot {

		private final long bytesTransferred;
		private final long totalByteCount;

		TaskSnapshot(long bytesTransferred, long totalByteCount) {
			this.bytesTransferred = bytesTransferred;
			this.totalByteCount = totalByteCount;
		}

		public long getBytesTransferred() {
			return bytesTransferred;
		}

		public long getTotalByteCount() {
			return totalByteCount;
		}
	}
}
