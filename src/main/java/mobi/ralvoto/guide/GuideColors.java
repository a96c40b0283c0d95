/*
 * Colour resource ids; PRIMARY_COLOR colours the percentage text in the progress icon.
 */
package mobi.ralvoto.guide;

public final class GuideColors
{

    public static final int PRIMARY_COLOR = 2131230726;
    public static final int SECONDARY_COLOR = 2131230725;
    public static final int TERTIARY_COLOR = 2131230724;
}
