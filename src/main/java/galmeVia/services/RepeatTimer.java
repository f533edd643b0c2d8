package galmeVia.services;

import java.util.Timer;
import java.util.TimerTask;

import galmeVia.listeners.PositionListener;

public final class RepeatTimer {

    Timer t;

    public int value = 0;

    PositionListener l;

    public RepeatTimer() {
    }

    public RepeatTimer(int value) {
        this.value = value;
    }

    /**
     * delay and repeat are milliseconds. A previous timer is cancelled first, so only one schedule
     * runs at a time.
     */
    public final void start(int delay, int repeat, PositionListener l) {
        this.l = l;

        cancel();

        TimerTask tt = new TimerTask() {
            public final void run() {
                // Each tick reports the current value field.
                if (RepeatTimer.this.l != null)
                    RepeatTimer.this.l.onPosition(value);
            }
        };

        t = new Timer();
        t.scheduleAtFixedRate(tt, delay, repeat);
    }

    public final void cancel() {
        if (t != null)
            t.cancel();
        t = null;
    }
}
