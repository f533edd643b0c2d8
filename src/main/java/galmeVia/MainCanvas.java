package galmeVia;

import galmeVia.pages.LoginPage;
import galmeVia.pages.InvitePage;
import galmeVia.pages.LoadingPage;

/**
 * Canvas that owns every page. instance2 is the static handle that the rest of the app uses to
 * reach it.
 */
public final class MainCanvas extends MainCanvas2 {
    public static MainCanvas instance2;

    public galmeVia.pages.ChatSettingsPage aboutPage;
    public galmeVia.pages.HelpPage alertPage;
    public galmeVia.systemPages.AudioPlayerPage loginPage;
    public galmeVia.pages.TemplateListScreen aliasPage;
    public galmeVia.pages.MailPage groupPage;
    public galmeVia.pages.SymbolPage contactPage;
    public galmeVia.pages.SystemPage chatPage;
    public galmeVia.pages.TabsPage listPage;
    public galmeVia.pages.StatusPage optionsPage;
    public galmeVia.pages.EmoticonPage inboxPage;
    public StatusStack menuPage;
    public galmeVia.pages.PhotoSendPage emoticonPage;
    public galmeVia.pages.SentImagesPage historyPage;
    public galmeVia.pages.LockPage searchPage;
    public galmeVia.pages.SearchPage statusPage;
    public LoginPage profilePage;
    public LoadingPage contactListPage;
    public InvitePage mainPage;
    public galmeVia.systemPages.ItemListPage systemPage;
    public galmeVia.systemPages.CameraPage settingsPage;
    public galmeVia.systemPages.VideoPlayerPage loadingPage;

    /**
     * instance2 is set first so that static callers can reach the canvas. The page fields stay
     * null until layoutPages runs.
     */
    public MainCanvas() {
        instance2 = this;
        this.repaint();
    }

    /**
     * Runs on the background thread started in init(). The first argument is the page id. Most
     * pages sit below the footer band (y = footerHeight, height = screenHeight - footerHeight).
     * The chat page covers the whole screen, and the list page starts 3 px from the top.
     */
    protected final void layoutPages() {
        this.chatPage = new galmeVia.pages.SystemPage(1, 0, 0, MainCanvas2.screenWidth, MainCanvas2.screenHeight);
        this.chatPage.setBounds(0, 0, MainCanvas2.screenWidth, MainCanvas2.screenHeight);
        // Inset by 3 px on each side, so its width is screenWidth - 6.
        this.profilePage = new LoginPage(2, 3, MainCanvas2.footerHeight, MainCanvas2.screenWidth - 6, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.contactPage = new galmeVia.pages.SymbolPage(3, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.aboutPage = new galmeVia.pages.ChatSettingsPage(4, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.alertPage = new galmeVia.pages.HelpPage(5, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.contactListPage = new LoadingPage(6, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.listPage = new galmeVia.pages.TabsPage(7, 0, 3, MainCanvas2.screenWidth, MainCanvas2.screenHeight - 3);
        this.systemPage = new galmeVia.systemPages.ItemListPage(8, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.loadingPage = new galmeVia.systemPages.VideoPlayerPage(9, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.loginPage = new galmeVia.systemPages.AudioPlayerPage(10, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.inboxPage = new galmeVia.pages.EmoticonPage(11, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.optionsPage = new galmeVia.pages.StatusPage(12, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.aliasPage = new galmeVia.pages.TemplateListScreen(13, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.emoticonPage = new galmeVia.pages.PhotoSendPage(14, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.settingsPage = new galmeVia.systemPages.CameraPage(15, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.historyPage = new galmeVia.pages.SentImagesPage(16, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.groupPage = new galmeVia.pages.MailPage(17, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.mainPage = new InvitePage(18, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.statusPage = new galmeVia.pages.SearchPage(19, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        this.searchPage = new galmeVia.pages.LockPage(20, 0, MainCanvas2.footerHeight, MainCanvas2.screenWidth, MainCanvas2.screenHeight - MainCanvas2.footerHeight);
        // Must come after listPage, because it takes that page's header label.
        this.menuPage = new StatusStack(this.listPage.headerLabel);
        // Called last so that every page exists before one is shown.
        this.setCurrentPage(this.chatPage);
    }
}
