/*
 * Mutable container for one value of type T, read and replaced through its getter and setter.
 */
package pw.teg.fadecrystals.util;

public class THolder<T> {
    private T held;

    public THolder(T held) {
        this.held = held;
    }

    /**
     * The held value stays null until setHeld is called.
     */
    public THolder() {}

    public T getHeld() {
        return held;
    }

    public void setHeld(T held) {
        this.held = held;
    }
}
