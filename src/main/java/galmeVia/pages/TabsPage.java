/*
 * Main page after login: a header label, a traffic counter and a TabBar that starts with the
 * contacts tab. This page builds no menu of its own: a tab page calls setMenu to install its menu
 * and a mode string, and onIndex maps item indexes by that mode. In both modes items 0 to 4 open
 * statusPage, lockPage, searchPage, invitePage and help. "closableTab" adds 5 to close the current
 * tab and 6 to log out, while "UnClosableTab" logs out at 5. The right key opens chatSettingsPage.
 */
package galmeVia.pages;

import galmeVia.ContactList;
import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.ScrollingLabel;
import galmeVia.TabBar;
import galmeVia.UiElement;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.services.LanguageManager;
import galmeVia.tabPages.ContactMenuPage;

public final class TabsPage extends ScrollPage implements IndexListener
   {
   public ContactList contactList;
   public TabBar tabContainer;
   public String tabMode;
   public ScrollingLabel headerLabel;
   public ScrollingLabel trafficLabel;
   /**
    * Static, so the running total is shared by every instance and outlives any one page.
    */
   public static int bytesUsed = 0;

   public TabsPage(int id,int x,int y,int width,int height)
      {
      super(id,x,y,width,height,0x00ffffff);
      // The traffic label is sized for text like "99.9 K", plus 10 pixels of padding.
      int labelWidth = UiElement.font.stringWidth("99.9 K")+10;
      headerLabel = new ScrollingLabel(1,this,4,2,this.width-labelWidth-10);
      trafficLabel = new ScrollingLabel(2,this,this.width-labelWidth-4,2,labelWidth);
      // The bar fills the page below the header, starting 4 pixels under it.
      tabContainer = new TabBar(3,this,0,0,this.width-6,this.height - headerLabel.getHeight() - 4);
      tabContainer.setPosition(3,headerLabel.getHeight()+4);
      
      // Every direction names id 3, the tab bar, so focus always goes back to it.
      headerLabel.setNeighbors(3,3,3,3);
      trafficLabel.setNeighbors(3,3,3,3);
      tabContainer.setNeighbors(3,3,3,3);

      ContactMenuPage contactTab = new ContactMenuPage(10,tabContainer.x,tabContainer.y+tabContainer.tabHeight+2,tabContainer.width,tabContainer.height - tabContainer.tabHeight-4+ScrollPage.bottomBarHeight);
      // contactList exposes the contact tab's panel.
      contactList = contactTab.panel;
      tabContainer.addTab(LanguageManager.getString("kisiler"),contactTab,false);
      
      addChild(headerLabel);
      addChild(trafficLabel);
      addChild(tabContainer);

      setFocusedChild(tabContainer);
      setLabels(LanguageManager.getString("menu"),LanguageManager.getString("ayarlar"));
      }

   // 66 bytes are counted as overhead per message
   public void addBytesUsed(int bytes)
      {
      // Integer division keeps the label at "0 K" until 1024 bytes are counted; for example, one
      // 958-byte message adds 1024 and shows "1 K".
      bytesUsed+=(66+bytes);
      trafficLabel.setText(""+(bytesUsed/1024)+" K");
      }

   public void onIndex(int index)
      {
      // tabMode comes from setMenu. Only "closableTab" and "UnClosableTab" are handled; any
      // other value ignores the item.
      if(tabMode.equals("closableTab"))
         {
         switch(index)
            {
            case 0:
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.statusPage);
               return;
            case 1:
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.lockPage);
               return;
            case 2:
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.searchPage);
               return;
            case 3:
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.invitePage);
               return;
            case 4:
               MainCanvas.instance.alertPage.showMessage(HelpPage.profilimHelp,this);
               return;
            case 5:
               tabContainer.closeCurrent(); return;
            case 6:
               galmeVia_2.logOut();
            }
         }
      else if(tabMode.equals("UnClosableTab"))
         {
         switch(index)
            {
            case 0:
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.statusPage);
               return;
            case 1:
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.lockPage);
               return;
            case 2:
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.searchPage);
               return;
            case 3:
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.invitePage);
               return;
            case 4:
               MainCanvas.instance.alertPage.showMessage(HelpPage.profilimHelp,this);
               return;
            case 5:
               galmeVia_2.logOut();
            }
         }
      }

   protected void onLeftAction()
      {
      showMenu();
      }

   protected void onRightAction()
      {
      MainCanvas.instance.setCurrentPage(MainCanvas.instance.chatSettingsPage);
      }

   protected void onOkAction()
      {
      }

   public void setMenu(PopupMenu menu,String value)
      {
      // The menu passed in replaces optionsMenu, so showMenu shows whichever menu the tab that
      // last called setMenu installed. Setting this page as the listener routes its items to
      // onIndex.
      optionsMenu = menu;
      tabMode = value;

      menu.setItemListener(this);
      }
   }
