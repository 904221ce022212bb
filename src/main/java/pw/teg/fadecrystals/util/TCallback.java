/*
 * Single-method interface whose implementation supplies a value of type T when asked, taking no
 * input.
 */
package pw.teg.fadecrystals.util;

public interface TCallback<T> {
    public T callback();
}
