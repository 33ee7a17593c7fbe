/*
 * Stand-in for the Firebase Storage client, which no registry here serves. Its objects are files
 * under the folder named by the system property "storage.dir", at the reference's path.
 */
package com.google.firebase.storage;

public final class FirebaseStorage {

	private static final FirebaseStorage instance = new FirebaseStorage();

	public static FirebaseStorage getInstance() {
		return instance;
	}

	public StorageReference getReference(String location) {
		return new StorageReference(location.startsWith("/") ? location : "/" + location);
	}
}
