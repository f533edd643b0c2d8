package galmeVia.listeners;

/**
 * RepeatTimer ticks, each carrying the id of the timer that ticked.
 */
public interface PositionListener {
  void onTimer(final int timerId);
}
