/*
 * Reports a chosen index; MailPage implements it for its options menu.
 */
package galmeVia.listeners;

public interface IndexListener {
  void onIndex(final int index);
}
