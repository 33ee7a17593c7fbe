/*
 * Holds one row of the articles table as immutable fields, as built by DatabaseHelper.getArticle
 * from a cursor row. equals compares every field, using Objects.equals so that null text fields
 * match each other, and hashCode mixes the same fields, so equal models hash alike.
 */
package app.magazine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A single row of articles table
 */
public final class ArticleModel {

	@NonNull
	public final String id;
	public final String title;
	public final String author;
	public final String quote;
	public final String text;
	@NonNull
	public final String bgColor;
	@NonNull
	public final String textColor;
	/**
	 * Sort key: DatabaseHelper orders rows by it, so a model's cursor index follows pos order.
	 */
	public final int pos;
	/**
	 * True only when the stored hasImage column is exactly 1.
	 */
	public final boolean hasImage;
	/**
	 * Null when the column holds SQL NULL; it is kept boxed so an absent value stays distinct from
	 * zero.
	 */
	@Nullable
	public final Long imageUpdateTimestamp;

	public ArticleModel(@NonNull String id, String title, String author, String quote, String text, @NonNull String bgColor, @NonNull String textColor,
	                    int pos, boolean hasImage, @Nullable Long imageUpdateTimestamp) {
		this.id = id;
		this.title = title;
		this.author = author;
		this.quote = quote;
		this.text = text;
		this.bgColor = bgColor;
		this.textColor = textColor;
		this.pos = pos;
		this.hasImage = hasImage;
		this.imageUpdateTimestamp = imageUpdateTimestamp;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ArticleModel)) return false;

		return java.util.Objects.equals(this.id, ((ArticleModel) other).id)
		       && java.util.Objects.equals(this.title, ((ArticleModel) other).title)
		       && java.util.Objects.equals(this.author, ((ArticleModel) other).author)
		       && java.util.Objects.equals(this.quote, ((ArticleModel) other).quote)
		       && java.util.Objects.equals(this.text, ((ArticleModel) other).text)
		       && java.util.Objects.equals(this.bgColor, ((ArticleModel) other).bgColor)
		       && java.util.Objects.equals(this.textColor, ((ArticleModel) other).textColor)
		       && this.pos == ((ArticleModel) other).pos
		       && this.hasImage == ((ArticleModel) other).hasImage
		       && java.util.Objects.equals(this.imageUpdateTimestamp, ((ArticleModel) other).imageUpdateTimestamp);
	}

	@Override
	public int hashCode() {
		// Folds the fields in declaration order as h = 31*h + fieldHash, starting from id's hash,
		// with pos added as is and hasImage as 1 or 0; for example, field hashes 2 then 3 give
		// 31*2+3 = 65, and int overflow simply wraps.
		return (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (id != null ? id.hashCode() : 0) + (title != null ? title.hashCode() : 0))
		                                                             + (author != null ? author.hashCode() : 0))
		                                                    + (quote != null ? quote.hashCode() : 0))
		                                           + (text != null ? text.hashCode() : 0))
		                                  + (bgColor != null ? bgColor.hashCode() : 0))
		                         + (textColor != null ? textColor.hashCode() : 0))
		                + pos)
		       + (hasImage ? 1 : 0))
		       + (imageUpdateTimestamp != null ? imageUpdateTimestamp.hashCode() : 0));
	}


	@Override
	public String toString() {
		// Prints every field, including the full article text, so a single log line can be long.
		return "ArticleModel(id=" + this.id + ", title=" + this.title + ", author=" + this.author + ", quote=" + this.quote + ", text=" + this.text + ", bgColor=" + this.bgColor + ", textColor=" + this.textColor + ", pos=" + this.pos + ", hasImage=" + this.hasImage + ", imageUpdateTimestamp=" + this.imageUpdateTimestamp + ")";
	}
}
