package galmeVia.listeners;

/**
 * Two callbacks, each taking one string value.
 */
public interface ValueListener {
  void onValue(final String value);
  
  void onAlternateValue(final String value);
}
