/*
 * Feeds int values into a LinkedBlockingQueue, with the route chosen by action. Action 0 casts
 * target to a queue and offers the value directly. Any other action casts target to an ImeView and
 * offers the value to its keyQueue.
 */
package app.callbacks;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.IntConsumer;

public final class QueueIntConsumer implements IntConsumer {
    public final int action;
    public final Object target;

    public QueueIntConsumer(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void accept(int value) {
        switch (action) {
            case 0:
                ((LinkedBlockingQueue) target).offer(value);
                break;
            default:
                ImeView view = (ImeView) target;
                // Carriage returns are passed on as line feeds
                if (value == 10 || value == 13) {
                    // For example, a CR LF pair arrives in the queue as two 10s.
                    value = 10;
                }
                view.keyQueue.queue.offer(value);
                break;
        }
    }
}
