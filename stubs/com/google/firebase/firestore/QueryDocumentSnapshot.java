/*
 * Stand-in for one Firestore document of a query result (see FirebaseFirestore): its id and fields.
 */
package com.google.firebase.firestore;

import java.util.Map;

public final class QueryDocumentSnapshot {

	private final String id;
	private final Map<String, Object> data;

	QueryDocumentSnapshot(String id, Map<String, Object> data) {
		this.id = id;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public Object get(String field) {
		return data.get(field);
	}

	/**
	 * The value as the given type; boolean.class, which Kotlin's Boolean::class.java is, takes a
	 * Boolean. A value of another type throws, as Firestore does.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String field, Class<T> valueType) {
		// Whole numbers here are often Integer, not Firestore's Long, so Long.class can throw.
		Object value = data.get(field);
		if (value != null && !(valueType == boolean.class ? value instanceof Boolean : valueType.isInstance(value))) {
			throw new RuntimeException("Field " + field + " is not a " + valueType.getSimpleName());
		}
		return (T) value;
	}

	public String getString(String field) {
		return get(field, String.class);
	}

	public Long getLong(String field) {
		Number value = get(field, Number.class);
		return value == null ? null : value.longValue();
	}
}
