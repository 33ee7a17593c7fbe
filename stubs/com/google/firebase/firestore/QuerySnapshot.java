/*
 * Stand-in for Firestore's query result (see FirebaseFirestore): the documents of one read, in order.
 */
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

public final class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

	private final List<QueryDocumentSnapshot> documents;

	QuerySnapshot(List<QueryDocumentSnapshot> documents) {
		this.documents = documents;
	}

	public boolean isEmpty() {
		return documents.isEmpty();
	}

	@Override
	public Iterator<QueryDocumentSnapshot> iterator() {
		// remove() here edits the snapshot, where Firestore's iterator throws.
		return documents.iterator();
	}
}
