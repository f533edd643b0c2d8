/*
 * Receives a prompt's entered text, or notice that it was cancelled.
 */
package galmeVia.listeners;

public interface PromptListener {
  void onPromptCancel();
  
  void onPromptResult(final String result);
}
