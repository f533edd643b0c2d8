/*
 * Repeatedly calls listener.onTimer with this object's id at a fixed rate, after an initial delay
 * in milliseconds. start cancels any previous schedule, so each instance runs at most one timer.
 * cancel stops it and allows a later start.
 */
package galmeVia.services;

import java.util.Timer;
import java.util.TimerTask;

import galmeVia.listeners.PositionListener;

public final class RepeatTimer {

    Timer timer;

    public int id = 0;

    PositionListener listener;

    public RepeatTimer() {
    }

    public RepeatTimer(int id) {
        this.id = id;
    }

    public final void start(int delay, int repeat, PositionListener listener) {
        this.listener = listener;

        // A Timer cannot be rescheduled after cancel, so a new one is created below.
        cancel();

        TimerTask task = new TimerTask() {
            public final void run() {
                // Each tick reports the id field.
                if (RepeatTimer.this.listener != null)
                    RepeatTimer.this.listener.onTimer(id);
            }
        };

        timer = new Timer();
        timer.scheduleAtFixedRate(task, delay, repeat);
    }

    public final void cancel() {
        if (timer != null)
            timer.cancel();
        timer = null;
    }
}
