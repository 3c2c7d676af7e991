package org.renbevan.utility.java.concurrency;

/**
 * Utility class for creating basic {@link Runnable} instances that returns values.
 *
 * @param <T> The type of value this runnable returns.
 */
public abstract class RunnableWithReturnValue<T> implements Runnable {

    /** The value returned when this runnable has finished executing. */
    protected T returnValue;

    /**
     * Sets the return value for this runnable.
     * @param returnValue The specified return value.
     */
    public void setReturnValue(T returnValue) {
        this.returnValue = returnValue;
    }

    /**
     * Gets the return value for this runnable.
     * @return The runnable's return value.
     */
    public T getReturnValue() {
        // Returns null until setReturnValue has been called; the field is not volatile, so another
        // thread should read it only after joining the thread that wrote it.
        return returnValue;
    }
}
