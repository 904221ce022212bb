/*
 * Single-method interface that hands a value of type T to an implementation, returning nothing.
 */
package pw.teg.fadecrystals.util;

public interface TCallForward<T> {
    public void callForward(T t);
}
