/*
 * Exposes the pager view id of the generated R class as a constant.
 */
package app.magazine;

import com.talletro.magazine.R;

/**
 * Holds the view ids that the Java classes of this package look up, as app.resources.LayoutIds
 * holds layout ids.
 */
public final class ViewIds {
    public static final int pager = R.id.pager;
}
