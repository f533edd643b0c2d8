/*
 * No-argument callback; ChatList implements it to rewrap text and reload images.
 */
package galmeVia.listeners;

public interface ReadyListener {
  void onReady();
}
