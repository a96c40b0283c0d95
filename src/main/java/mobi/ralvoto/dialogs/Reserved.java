/*
 * Declares an empty final class that has no fields or methods.
 */
package mobi.ralvoto.dialogs;

public final class Reserved {
}
