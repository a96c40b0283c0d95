/*
 * Declares an empty package-private class with no members.
 */
package cn.belrotor.fmquicksearch.ui;

class EmptyPlaceholder {
}
