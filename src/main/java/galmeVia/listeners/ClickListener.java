/*
 * No-argument callback; SymbolPage implements it to take the chosen cell.
 */
package galmeVia.listeners;

public interface ClickListener {
  void onClick();
}
