package galmeVia.listeners;

/**
 * Two callbacks: text alone, or text with caller-supplied data.
 */
public interface TextListener {
  void onTextWithData(final Object data, final String text);
  
  void onText(final String text);
}
