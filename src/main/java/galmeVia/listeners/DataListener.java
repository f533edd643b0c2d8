/*
 * Accept or reject answer carrying an object, as HelpPage confirmations send.
 */
package galmeVia.listeners;

public interface DataListener {
  void onReject(final Object data);
  
  void onAccept(final Object data);
}
