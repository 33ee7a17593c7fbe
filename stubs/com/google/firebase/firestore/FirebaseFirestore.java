/*
 * Stand-in for the Firestore client, which no registry here serves. It reads the collections from a
 * JSON file on this machine, named by the system property "firestore.data": its top-level keys are
 * collection names, each an object of document id to fields.
 */
package com.google.firebase.firestore;

public final class FirebaseFirestore {

	private static final FirebaseFirestore instance = new FirebaseFirestore();

	public static FirebaseFirestore getInstance() {
		return instance;
	}

	/**
	 * Returns a plain Query; Firestore returns CollectionReference, a Query subclass.
	 */
	public Query collection(String collectionPath) {
		return new Query(collectionPath, null, Query.Direction.ASCENDING);
	}
}
