/*
 * An empty class with no state or behavior.
 */
package cn.belrotor.launcher2;

class EmptyPlaceholder {
}
