package cn.fenbedex.corelib.core;

/**
 * A task handed to a handler to run later. Subclasses put their work in execute().
 */
public abstract class DelayedTask implements Runnable {

    @Override
    public final void run() {
        execute();
    }

    public abstract void execute();
}
