/*
 * Stand-in for the maker's resource module (mobi.ralvoto.resource), which is not served: the
 * attribute sets its code reads, here taken from this app's R.
 */
package mobi.ralvoto.resource;

import mobi.ralvoto.launcher7hdpro.R;

public class Styleables {
    /** Attributes of an <application> entry of a score list: packageName (0), score (1). */
    public static final int[] applicationScore = R.styleable.ApplicationScore;
}
