/*
 * Full-screen canvas that holds the app's single current page and forwards input to it. mapKey
 * turns key presses into action codes that go to the page's handleAction or forwardCommand, and
 * pointer events go to its press, drag and release handlers. paint renders the page into a static
 * back buffer and copies that to the screen in one draw. Screen size, header heights and the
 * shared image cache are kept in static fields that other classes reach through instance.
 * layoutPages builds every page once those sizes are known; setCurrentPage and replacePage then
 * switch between pages and release the outgoing one.
 */
package galmeVia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.listeners.ReadyListener;
import galmeVia.pages.InvitePage;
import galmeVia.pages.LoadingPage;
import galmeVia.pages.LoginPage;
import galmeVia.services.ImageCache;

/**
 * Canvas that owns every page. instance is the static handle that the rest of the app uses to
 * reach it.
 */
public final class MainCanvas extends Canvas
{

    /**
     * Null until layoutPages shows the system page. Each input handler and paint checks for null
     * before using it.
     */
    public ScrollPage currentPage;
    /**
     * Read in the constructor and again on every paint call.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Last code mapped by keyPressed; keyRepeated does not update it. ContactGroup.select reads it
     * to tell a downward entry.
     */
    public static int lastAction;
    public static String backgroundPath = "local:/data/background.png";
    public static MainCanvas instance;
    public static ImageCache imageCache;
    /**
     * Created on the first frame that is drawn, at that frame's screen size, and reused after
     * that.
     */
    public static Image backBuffer;
    /**
     * Makes the first paint call return without drawing anything.
     */
    public static boolean firstPaint = true;
    /**
     * Header image height scaled to the screen width; headerHeight keeps the smaller of this and
     * the raw height.
     */
    public static int scaledHeaderHeight;
    public static int headerHeight;

    public galmeVia.pages.ChatSettingsPage chatSettingsPage;
    public galmeVia.pages.HelpPage alertPage;
    public galmeVia.systemPages.AudioPlayerPage audioPlayerPage;
    public galmeVia.pages.TemplateListScreen templateListScreen;
    public galmeVia.pages.MailPage mailPage;
    public galmeVia.pages.SymbolPage symbolPage;
    public galmeVia.pages.SystemPage systemPage;
    public galmeVia.pages.TabsPage tabsPage;
    public galmeVia.pages.StatusPage statusPage;
    public galmeVia.pages.EmoticonPage emoticonPage;
    public StatusStack statusStack;
    public galmeVia.pages.PhotoSendPage photoSendPage;
    public galmeVia.pages.SentImagesPage sentImagesPage;
    public galmeVia.pages.LockPage lockPage;
    public galmeVia.pages.SearchPage searchPage;
    public LoginPage loginPage;
    public LoadingPage loadingPage;
    public InvitePage invitePage;
    public galmeVia.systemPages.ItemListPage itemListPage;
    public galmeVia.systemPages.CameraPage cameraPage;
    public galmeVia.systemPages.VideoPlayerPage videoPlayerPage;

    /**
     * instance and imageCache must be set before computeHeaders, which loads through imageCache.
     * Full-screen mode is entered before the screen size is read. The page fields stay null until
     * layoutPages runs.
     */
    public MainCanvas()
    {

        instance = this;
        imageCache = new ImageCache();
        enterFullScreen();

        screenWidth = getWidth();
        screenHeight = getHeight();
        computeHeaders();
        repaint();
    }

    /**
     * If the platform rejects a key code with an exception, the raw code is returned instead, so
     * mapKey still gets a value to compare.
     */
    public int getGameAction(int keyCode)
    {
        try {
            return super.getGameAction(keyCode);
        } catch (Exception ex) {
            return keyCode;
        }
    }

    public static Image loadImage(String imgPath, ReadyListener listener)
    {
        return imageCache.load(imgPath, listener);
    }

    /** Tus kodlarini uygulamanin kendi eylem kodlarina cevirir
    (yon tuslari, soft tuslar, ates, geri). */
    protected final int mapKey(final int keyCode)
    {
        // Directions are tested first. The digit keys 2, 8, 4 and 6 are excluded, so a phone that
        // reports them as directions still delivers them as digits. For example, pressing 2
        // matches none of the later tests either and comes back unchanged as KEY_NUM2.
        if ((getGameAction(keyCode) == Canvas.UP) && (keyCode != Canvas.KEY_NUM2)) {
            return 100;
        }
        if ((getGameAction(keyCode) == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8)) {
            return 200;
        }
        if ((getGameAction(keyCode) == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)) {
            return 300;
        }
        if ((getGameAction(keyCode) == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)) {
            return 400;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 900;
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 800;
        }
        // These raw codes and the characters ':', 'p' and 'P' all become 600. The next set, with
        // '"', 'q' and 'Q', becomes 700.
        if (keyCode == -7
                || keyCode == -4
                || keyCode == ':'
                || keyCode == 'p'
                || keyCode == 'P'
                || keyCode == -22
                || keyCode == -203
                || keyCode == 57346) {
            return 600;
        }
        if (keyCode == -6 || keyCode == -1 || keyCode == '"'
                || keyCode == 'q' || keyCode == 'Q' || keyCode == -21 || keyCode == -202 || keyCode == 57345) {
            return 700;
        }
        // Game keys A and B give 700, and C and D give 600, only for non-digit keys, so a digit
        // the platform maps to one of them keeps its own value.
        if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9)) {
            if (getGameAction(keyCode) == Canvas.GAME_C || getGameAction(keyCode) == Canvas.GAME_D) {
                return 600;
            }
            if (getGameAction(keyCode) == Canvas.GAME_A || getGameAction(keyCode) == Canvas.GAME_B) {
                return 700;
            }
        }

        // Fire becomes 500 except on the 5 key, and codes -5 and -19 also give 500. Anything
        // unmatched is returned as is, so digits and letters reach the page as their own codes.
        if (getGameAction(keyCode) == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            return 500;
        }

        if (keyCode == -5 || keyCode == -19) {
            return 500;
        }

        return keyCode;
    }

    /**
     * Kullanici bir tusa basti.
     *
     * @param keyCode gameaction karsilagini islemesi lazim
     */
    protected void keyPressed(int keyCode)
    {
        // The repaint happens only when the page reports that it handled the action.
        keyCode = mapKey(keyCode);
        lastAction = keyCode;
        if (currentPage != null
                && currentPage.handleAction(keyCode)) {
            repaint();
        }
    }

    /**
     * A held key goes to forwardCommand instead of handleAction, and lastAction is left unchanged.
     */
    protected void keyRepeated(int keyCode)
    {
        keyCode = mapKey(keyCode);
        if (currentPage != null && currentPage.forwardCommand(keyCode)) {
            repaint();
        }
    }

    /**
     * A null page is ignored. The outgoing page becomes the new page's parentPage and is then
     * released. The new page is laid out before the repaint.
     */
    public final void setCurrentPage(ScrollPage page)
    {
        if (page == null) {
            return;
        }
        if (currentPage != null) {
            page.parentPage = currentPage;
            currentPage.release();
        } else {
            page.parentPage = null;
        }
        currentPage = page;
        currentPage.layout();
        repaint();
    }

    /**
     * Same switch as setCurrentPage, but while a page is showing, the new page's parentPage is
     * left as it was rather than pointing at the page being replaced.
     */
    public final void replacePage(ScrollPage page)
    {
        if (page == null) {
            return;
        }
        if (currentPage != null) {
            currentPage.release();
        } else {
            page.parentPage = null;
        }
        currentPage = page;
        currentPage.layout();
        repaint();
    }

    /**
     * After the first call, the page is rendered into the back buffer, which is then drawn at 0,0.
     * With no current page, whatever the buffer already holds is shown.
     */
    protected void paint(Graphics g)
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (firstPaint) {
            firstPaint = false;
            return;
        }
        if (backBuffer == null) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
        }
        if (currentPage != null) {
            currentPage.paintPage(backBuffer.getGraphics());
        }
        g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws a vertical strip: topImage at topY, midImage repeated below it, and bottomImage ending
     * at topY + height. Example: height 100, 10 px ends and a 16 px mid give 80 / 16 + 1 = 6 tiles
     * from topY + 10. The +1 covers the remainder left by integer division. During tiling the clip
     * is narrowed to topImage's width, and the caller's clip is restored before the ends are
     * drawn.
     */
    protected static void tileVertical(Graphics g,
            int leftX,
            int topY,
            int height,
            Image topImage,
            Image midImage,
            Image bottomImage)
    {
        int clX = g.getClipX();
        int clY = g.getClipY();
        int clW = g.getClipWidth();
        int clH = g.getClipHeight();
        //tum clip alanini koruyan mid image clipi
        g.setClip(leftX, clY, topImage.getWidth(), clH);
        int numOfTiles = (height - topImage.getHeight() - bottomImage.getHeight()) / midImage.getHeight() + 1;
        int pos = topY + topImage.getHeight();
        for (int i = 0; i < numOfTiles; ++i) {
            g.drawImage(midImage, leftX, pos, Graphics.LEFT | Graphics.TOP);
            pos += midImage.getHeight();
        }
        g.setClip(clX, clY, clW, clH);
        //ust-alt
        g.drawImage(topImage, leftX, topY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(bottomImage, leftX, (topY + height - bottomImage.getHeight()), Graphics.LEFT | Graphics.TOP);
    }

    /**
     * topY is the bottom edge here, since every image is anchored with Graphics.BOTTOM. Tiles are
     * clipped to end where the right image starts. Example: width 100, 8 px ends and a 10 px mid
     * give 84 / 10 + 1 = 9 tiles, clipped at leftX + 92. Any null image makes the method return
     * without drawing.
     */
    public static void tileHorizontal(Graphics g,
            int leftX,
            int topY,
            int width,
            Image leftImage,
            Image midImage,
            Image rightImage)
    {
        if (leftImage == null || midImage == null || rightImage == null) {
            return;
        }
        //clip degerlerini tut
        int clX = g.getClipX();
        int clY = g.getClipY();
        int clW = g.getClipWidth();
        int clH = g.getClipHeight();

        g.setClip(leftX, clY, width - rightImage.getWidth(), clH);
        try {
            int numOfTiles = (width - leftImage.getWidth() - rightImage.getWidth()) / midImage.getWidth() + 1;
            int pos = leftX + leftImage.getWidth();
            for (int i = 0; i < numOfTiles; ++i) {
                g.drawImage(midImage, pos, topY, Graphics.LEFT | Graphics.BOTTOM);
                pos += midImage.getWidth();
            }
            //left-right img
            g.setClip(clX, clY, clW, clH);
            g.drawImage(leftImage, leftX, topY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(rightImage, (leftX + width - rightImage.getWidth()), topY, Graphics.LEFT | Graphics.BOTTOM);
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike press and release, a drag does not request a repaint here.
     */
    protected void pointerDragged(int x, int y)
    {
        if (currentPage == null) {
            return;
        }
        currentPage.handleDragMove(x, y);
    }

    /**
     * A repaint follows every press, whether or not the page acted on it.
     */
    protected void pointerPressed(int x, int y)
    {
        if (currentPage == null) {
            return;
        }
        currentPage.handlePress(x, y);
        repaint();
    }

    /**
     * A release is routed to handleRelease.
     */
    protected void pointerReleased(int x, int y)
    {
        if (currentPage == null) {
            return;
        }
        currentPage.handleRelease(x, y);
        repaint();
    }

    /** Header yuksekligi ekran genisligine gore (176 taban) orantilanir.
     */
    public static void computeHeaders()
    {
        // Reads screenWidth, so it must run after the screen size is known, as the constructor
        // does.
        Image topImg = imageCache.load("local:/data/pageLayoutTopTransparent.png", null);
        int imgHeight = topImg.getHeight();
        // For example, image height 20 on a 240 px screen gives 20*240/176 = 27 with integer
        // division. headerHeight takes the smaller value, 20.
        scaledHeaderHeight = imgHeight * screenWidth / 176;
        headerHeight = imgHeight < scaledHeaderHeight ? imgHeight : scaledHeaderHeight;
    }

    /**
     * Any exception from the platform is ignored. galmeVia_2.setScreen calls this again each time
     * the canvas is shown.
     */
    public final void enterFullScreen()
    {
        try {
            setFullScreenMode(true);
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the background thread started in init(). The first argument is the page id. Most
     * pages sit below the header band (y = headerHeight, height = screenHeight - headerHeight).
     * The splash page (systemPage) covers the whole screen, and tabsPage starts 3 px from the top.
     */
    protected final void layoutPages() {
        // systemPage gets the same full-screen rectangle both through its constructor and through
        // setBounds.
        this.systemPage = new galmeVia.pages.SystemPage(1, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        this.systemPage.setBounds(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The login page is inset 3 px on each side: x 3 and width screenWidth - 6.
        this.loginPage = new LoginPage(2, 3, MainCanvas.headerHeight, MainCanvas.screenWidth - 6, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.symbolPage = new galmeVia.pages.SymbolPage(3, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.chatSettingsPage = new galmeVia.pages.ChatSettingsPage(4, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.alertPage = new galmeVia.pages.HelpPage(5, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.loadingPage = new LoadingPage(6, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.tabsPage = new galmeVia.pages.TabsPage(7, 0, 3, MainCanvas.screenWidth, MainCanvas.screenHeight - 3);
        this.itemListPage = new galmeVia.systemPages.ItemListPage(8, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.videoPlayerPage = new galmeVia.systemPages.VideoPlayerPage(9, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.audioPlayerPage = new galmeVia.systemPages.AudioPlayerPage(10, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.emoticonPage = new galmeVia.pages.EmoticonPage(11, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.statusPage = new galmeVia.pages.StatusPage(12, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.templateListScreen = new galmeVia.pages.TemplateListScreen(13, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.photoSendPage = new galmeVia.pages.PhotoSendPage(14, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.cameraPage = new galmeVia.systemPages.CameraPage(15, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.sentImagesPage = new galmeVia.pages.SentImagesPage(16, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.mailPage = new galmeVia.pages.MailPage(17, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.invitePage = new InvitePage(18, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.searchPage = new galmeVia.pages.SearchPage(19, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        this.lockPage = new galmeVia.pages.LockPage(20, 0, MainCanvas.headerHeight, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.headerHeight);
        // Must come after tabsPage, because it takes that page's header label.
        this.statusStack = new StatusStack(this.tabsPage.headerLabel);
        // currentPage is still null at this point, so the system page gets a null parentPage.
        this.setCurrentPage(this.systemPage);
    }
}
