/*
 * Stand-in for a Firebase Storage reference (see FirebaseStorage): one object's path.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public final class StorageReference {

	private final String path;

	StorageReference(String path) {
		this.path = path;
	}

	/**
	 * The path with its leading slash, as "/articles/1".
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Starts copying the object into the local file that the uri names.
	 */
	public FileDownloadTask getFile(Uri destination) {
		// Copies the object from a local folder named by the storage.dir property, unlike
		// Firebase, which downloads it from cloud storage.
		return new FileDownloadTask(new File(System.getProperty("storage.dir", ""), path), new File(destination.getPath()));
	}
}
