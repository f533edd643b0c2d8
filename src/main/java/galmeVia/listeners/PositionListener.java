package galmeVia.listeners;

/**
 * Callback carrying a single integer position value.
 */
public interface PositionListener {
  void onPosition(final int position);
}
