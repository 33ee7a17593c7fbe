/*
 * Holds one row of the meta table as immutable fields, any of which may be null. equals compares
 * all four fields with Objects.equals, and hashCode folds the same fields with 31 as the
 * multiplier, so equal instances hash alike.
 */
package app.magazine;

/**
 * A single row of meta table
 */
public final class MetaModel {

	public final String id;
	public final String title;
	public final String value;
	/**
	 * Boxed, so a null pos hashes as 0 and equals another null pos, although the table declares
	 * pos NOT NULL.
	 */
	public final Long pos;

	public MetaModel(String id, String title, String value, Long pos) {
		this.id = id;
		this.title = title;
		this.value = value;
		this.pos = pos;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof MetaModel)) return false;

		return java.util.Objects.equals(this.id, ((MetaModel) other).id)
		       && java.util.Objects.equals(this.title, ((MetaModel) other).title)
		       && java.util.Objects.equals(this.value, ((MetaModel) other).value)
		       && java.util.Objects.equals(this.pos, ((MetaModel) other).pos);
	}

	@Override
	public int hashCode() {
		return (31 * (31 * (31 * (id != null ? id.hashCode() : 0) + (title != null ? title.hashCode() : 0))
		                    + (value != null ? value.hashCode() : 0))
		        + (pos != null ? pos.hashCode() : 0));
	}


	@Override
	public String toString() {
		return "MetaModel(id=" + this.id + ", title=" + this.title + ", value=" + this.value + ", pos=" + this.pos + ")";
	}
}
