/*
 * Holds four integer constants, imageIdA through imageIdD, for use by other code.
 */
package mobi.ralvoto.dialogs;

public final class ImageIds {

    public final static int imageIdA = 2130837973;
    public final static int imageIdB = 2130837975;
    public final static int imageIdC = 2130837977;
    public final static int imageIdD = 2130837979;
}
