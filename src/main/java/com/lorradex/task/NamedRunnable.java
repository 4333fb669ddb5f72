package com.lorradex.task;

/**
 * A Runnable with a name; the scheduler runs it on a thread of that name.
 */
public abstract class NamedRunnable implements Runnable {

    private final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
