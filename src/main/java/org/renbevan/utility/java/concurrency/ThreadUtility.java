package org.renbevan.utility.java.concurrency;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of utility methods for the {@link Thread} class.
 *
 */
public class ThreadUtility {

    /** The class logger. */
    private static final Logger logger = LoggerFactory.getLogger(ThreadUtility.class);


    /**
     * Causes the currently executing thread to sleep (temporarily cease execution) for the specified number of
     * milliseconds.
     * @param duration The specified duration.
     */
    public static void sleep(long duration) {

        try {

            // An interrupt ends the sleep early and is only logged; the caller cannot tell, and
            // the thread's interrupt status stays cleared, as Thread.sleep leaves it.
            Thread.sleep(duration);
        } catch(InterruptedException e) {

            logger.warn("Thread sleep was interrupted.", e);
        }
    }

    /**
     * Wraps the specified {@link Runnable} instance inside a {@link Thread} with the given name and priority.
     * @param name The name for the thread.
     * @param priority The priority for the thread.
     * @param start If true, then the thread will automatically be started.
     * @param runnable The {@link Runnable} implementation to be executed by the thread.
     * @return The wrapped runnable in a thread, with the specified name and priority.
     */
    public static Thread wrapWithThread(String name, int priority, boolean start, Runnable runnable) {

        Thread thread = new Thread(runnable);

        thread.setName(name);
        // Name and priority are set before start so the thread has them from its first
        // instruction; a priority outside 1 to 10 throws IllegalArgumentException.
        thread.setPriority(priority);

        if(start) {

            thread.start();
        }

        return thread;
    }
}
