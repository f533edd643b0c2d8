package galmeVia.listeners;

/**
 * FileUploader replies: the server's first answer to an upload, then "file saved" once it is stored.
 */
public interface ValueListener {
  void onUploadReply(final String reply);
  
  void onUploadSaved(final String reply);
}
