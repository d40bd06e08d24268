/*
 * Wraps a blocking queue of ints so it can be passed around as one object, as ImeView's keyQueue
 * is.
 */
package app.callbacks;

import java.util.concurrent.LinkedBlockingQueue;

public final class QueueHolder {
    public final LinkedBlockingQueue<Integer> queue;

    public QueueHolder(LinkedBlockingQueue<Integer> queue) {
        this.queue = queue;
    }
}
