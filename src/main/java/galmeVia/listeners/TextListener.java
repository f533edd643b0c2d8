package galmeVia.listeners;

/**
 * DownloadThread results: the downloaded data with its URL, or the URL of a download over the
 * size limit.
 */
public interface TextListener {
  void onDownloaded(final Object data, final String url);
  
  void onTooLarge(final String url);
}
