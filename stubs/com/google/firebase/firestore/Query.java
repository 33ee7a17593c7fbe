/*
 * Stand-in for a Firestore query (see FirebaseFirestore): a collection of the data file, in id order
 * or sorted by one field.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

	public enum Direction { ASCENDING, DESCENDING }

	private final String collection;
	private final String orderField;
	private final Direction direction;

	Query(String collection, String orderField, Direction direction) {
		this.collection = collection;
		this.orderField = orderField;
		this.direction = direction;
	}

	/**
	 * Replaces any earlier order, where Firestore adds the field as a further sort key.
	 */
	public Query orderBy(String field, Direction direction) {
		return new Query(collection, field, direction);
	}

	/**
	 * Reads the data file now. The task fails when the file is missing or is not JSON; a collection
	 * the file does not hold is empty.
	 */
	public Task<QuerySnapshot> get() {
		try {
			// Reads on the calling thread and returns a finished task; Firestore reads in the
			// background.
			String json = new String(Files.readAllBytes(Paths.get(System.getProperty("firestore.data", ""))), StandardCharsets.UTF_8);
			JSONObject documents = new JSONObject(json).optJSONObject(collection);
			Map<String, QueryDocumentSnapshot> byId = new TreeMap<>();
			for (Iterator<String> ids = documents == null ? Collections.emptyIterator() : documents.keys(); ids.hasNext(); ) {
				String id = ids.next();
				JSONObject fields = documents.getJSONObject(id);
				Map<String, Object> data = new HashMap<>();
				for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
					String name = names.next();
					// Drops null fields, so orderBy excludes such documents; Firestore keeps them,
					// sorting nulls first.
					if (!fields.isNull(name)) data.put(name, fields.get(name));
				}
				// Like Firestore, ordering by a field leaves out the documents without it.
				if (orderField == null || data.containsKey(orderField)) byId.put(id, new QueryDocumentSnapshot(id, data));
			}
			List<QueryDocumentSnapshot> result = new ArrayList<>(byId.values());
			if (orderField != null) {
				result.sort((a, b) -> (direction == Direction.ASCENDING ? 1 : -1) * compare(a.get(orderField), b.get(orderField)));
			}
			return Tasks.forResult(new QuerySnapshot(result));
		} catch (Exception e) {
			return Tasks.forException(e);
		}
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
