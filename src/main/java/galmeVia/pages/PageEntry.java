package galmeVia.pages;

/**
 * Holder for one saved login: login, password, status index and the two remember flags.
 */
final class PageEntry {
  int status;
  String password;
  boolean rememberPassword;
  boolean rememberLogin;
  String login;
  
  public PageEntry(final String login, final String password, final int status, final boolean rememberLogin, final boolean rememberPassword) {
    this.login = login;
    this.password = password;
    this.status = status;
    this.rememberLogin = rememberLogin;
    this.rememberPassword = rememberPassword;
  }
}
