/*
 * Builds a general settings form of three on/off toggles and three drop-down lists (language,
 * theme, font size), stacked top to bottom with localized labels. The constructor places and links
 * the controls. Only the theme list gets a selection listener, so picking a theme applies it at
 * once and repaints. Both soft actions hand control to MainCanvas's chatSettingsPage, either to
 * confirm and exit or to return to its parent page.
 */
package galmeVia.tabPages;

import galmeVia.FormScreen;
import galmeVia.MainCanvas;
import galmeVia.ToggleItem;
import galmeVia.galmeVia_2;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.ItemSelectListener;
import galmeVia.services.LanguageManager;

public final class GeneralSettingsPage extends FormScreen implements ItemSelectListener
{
    public ToggleItem autoConnect;
    public ToggleItem receivePhotos;
    public ToggleItem saveChatLog;
    public ExpandableList theme;
    public ExpandableList fontSize;
    public ExpandableList language;
    public GeneralSettingsPage( final int id, final int x, final int y, final int width, final int height)
    {
        super(id, x, y, width, height, 0x00FFFFFF);
    
        autoConnect = new ToggleItem(1, this, 5, 2, this.width - 16);
        autoConnect.label = LanguageManager.getString("otomatikBaglan");

        // Each control sits 4 pixels below the one above, and subtracting this.y turns that
        // absolute position back into an offset within the form: a control at y 62 with height 20
        // on a form at y 40 gives 62+20+4-40=46.
        receivePhotos = new ToggleItem(2, this, 5, autoConnect.y + autoConnect.getHeight() + 4 - this.y, this.width - 16);
        receivePhotos.label = LanguageManager.getString("resimleriAl");

        saveChatLog = new ToggleItem(3, this, 5, receivePhotos.y + receivePhotos.getHeight() + 4 - this.y, this.width - 16);
        saveChatLog.label = LanguageManager.getString("sohbetKaydiTut");
     
        language = new ExpandableList(4, this, 5, saveChatLog.y + saveChatLog.getHeight() + 4 - this.y, this.width -16, 0, LanguageManager.getString("dil"));
        populateLanguages();
        
        theme = new ExpandableList(5, this, 5, language.y + language.getHeight() + 4 - this.y, this.width - 16, 0, LanguageManager.getString("tema"));
        // onItemSelected passes the list position, not the value string, to applyColorTheme; the
        // order of these entries therefore decides which theme each one applies.
        theme.addItem(LanguageManager.getString("klasik"), "0");
        theme.addItem(LanguageManager.getString("siyah"), "1");
        theme.addItem(LanguageManager.getString("yesil"), "2");
        theme.addItem(LanguageManager.getString("kirmizi"), "3");
        theme.addItem(LanguageManager.getString("sari"), "4");
        theme.addItem(LanguageManager.getString("zumrut"), "5");
        theme.addItem(LanguageManager.getString("mavi"), "6");
        theme.addItem(LanguageManager.getString("pembe"), "7");
        theme.addItem(LanguageManager.getString("mor"), "8");
        theme.addItem(LanguageManager.getString("gri"), "9");
        theme.setSelectionListener(this);

        fontSize = new ExpandableList(6, this, 5, theme.y + theme.getHeight() + 4 - this.y, this.width - 16, 0, LanguageManager.getString("yaziBoyutu"));
        fontSize.addItem(LanguageManager.getString("kucuk"), "8");
        fontSize.addItem(LanguageManager.getString("normal"), "0");
        fontSize.addItem(LanguageManager.getString("buyuk"), "16");

        // The third and fourth arguments are the ids of the previous and next controls in the
        // stack; autoConnect has no previous (-1), while fontSize's next is 1, autoConnect's id.
        autoConnect.setNeighbors(-1, -1, -1, 2);
        receivePhotos.setNeighbors(-1, -1, 1, 3);
        saveChatLog.setNeighbors(-1, -1, 2, 4);
        language.setNeighbors(-1, -1, 3, 5);
        theme.setNeighbors(-1, -1, 4, 6);
        fontSize.setNeighbors(-1, -1, 5, 1);
        
        addChild(autoConnect);
        addChild(receivePhotos);
        addChild(saveChatLog);
        addChild(language);
        addChild(theme);
        addChild(fontSize);
        
        // Runs after every addChild, so it sees all six controls.
        updateContentHeight();
        initialFocus = autoConnect;
        this.setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
        if(focusedChild!=null)
            setFocusedChild(focusedChild);
    }

    /**
     * Rows are added in table order with column 0 as the shown text and column 1 as the value, so
     * list position i is row i of LanguageManager.languages; selectLanguage depends on that match.
     */
    private void populateLanguages()
    {
        for(int i=0;i<LanguageManager.languages.length;i++)
        {
            language.addItem(LanguageManager.languages[i][0], LanguageManager.languages[i][1]);
        }
    }

    public final void setMenu(PopupMenu popup, String value)
    {
    }

    public final void onItemSelected(ExpandableList expandable, int index)
    {
        // Only theme registered this page as its listener; index is the row position, counted from
        // 0.
        if(expandable.equals(theme))
        {
             galmeVia_2.applyColorTheme(index);
             repaintSelf();
        }
    }
    
    public final void onEnter()
    {
    }

    protected final void onLeftAction()
    {
        // Saving is delegated to chatSettingsPage; this page holds no save logic of its own.
        MainCanvas.instance.chatSettingsPage.confirmAndExit();
    }

    protected final void onRightAction()
    {
        // Leaves without confirmAndExit, swapping in chatSettingsPage's parentPage.
        MainCanvas.instance.replacePage(MainCanvas.instance.chatSettingsPage.parentPage);
    }

    protected final void onOkAction()
    {
    }

    public final void selectLanguage(String langCode)
    {
        // A code with no match leaves the selection unchanged, and a null langCode throws
        // NullPointerException from compareTo.
        for(int i=0;i<LanguageManager.languages.length;i++)
        {
            if(langCode.compareTo(LanguageManager.languages[i][1])==0)
            {
                language.setSelectedIndex(i);
                return;
            }
        }
    }
}
