package galmeVia.listeners;

/**
 * HelpPage returns the data given to showConfirm on either key.
 */
public interface DataListener {
  void onAccept(final Object data);
  
  void onReject(final Object data);
}
