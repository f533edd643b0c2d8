/*
 * Hosts a TabBar with three tab pages, added in the order search form, results, profile. The right
 * key returns to tabsPage. Each tab page is created with the same geometry, starting 2 pixels
 * below the tab strip.
 */
package galmeVia.pages;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.TabBar;
import galmeVia.list.PopupMenu;
import galmeVia.services.LanguageManager;
import galmeVia.tabPages.ProfilePage;
import galmeVia.tabPages.SearchFormPage;
import galmeVia.tabPages.SearchResultsPage;

public final class SearchPage extends ScrollPage
   {
   /**
    * These titles are static finals resolved once, when the class is initialised, so later
    * language changes do not reach them.
    */
   public static final String SEARCH_TAB = LanguageManager.getString("arama");
   public static final String PROFILE_TAB = LanguageManager.getString("profilim");
   public static final String RESULTS_TAB = LanguageManager.getString("sonuclar");
   public TabBar tabContainer;
   public SearchFormPage searchTab;
   public ProfilePage profileTab;
   public SearchResultsPage resultsTab;

   public SearchPage(int id,int x,int y,int width,int height)
      {
      super(id,x,y,width,height,0x00ffffff);
      setHeaderImages("local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png");    
      tabContainer = new TabBar(3,this,3,1,this.width-6,this.height - 1);

      // Every direction is -1, so no child id is named as a neighbor.
      tabContainer.setNeighbors(-1,-1,-1,-1);

      // Height is the container height minus the tab strip and 4 pixels, plus bottomBarHeight. For
      // example, 280, 20 and 30 give 280 - 20 - 4 + 30 = 286. All three tabs reuse id 10.
      searchTab = new SearchFormPage(10,tabContainer.x,tabContainer.y+tabContainer.tabHeight+2,tabContainer.width,tabContainer.height - tabContainer.tabHeight-4+ScrollPage.bottomBarHeight);
      tabContainer.addTab(SEARCH_TAB,searchTab,false);

      resultsTab = new SearchResultsPage(10,tabContainer.x,tabContainer.y+tabContainer.tabHeight+2,tabContainer.width,tabContainer.height - tabContainer.tabHeight-4+ScrollPage.bottomBarHeight);
      tabContainer.addTab(RESULTS_TAB,resultsTab,false);

      profileTab = new ProfilePage(10,tabContainer.x,tabContainer.y+tabContainer.tabHeight+2,tabContainer.width,tabContainer.height - tabContainer.tabHeight-4+ScrollPage.bottomBarHeight);
      tabContainer.addTab(PROFILE_TAB,profileTab,false);

      addChild(tabContainer);
      setFocusedChild(tabContainer);
      // There is no left label, and the left and OK keys do nothing here. Only the right key acts,
      // returning to tabsPage.
      setLabels("",LanguageManager.getString("geri"));
      }
   protected void onLeftAction()
      {
      }
   protected void onRightAction()
      {
      MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
      }
   protected void onOkAction()
      {
      }

   public void setMenu(PopupMenu menu,String value)
      {
      }
   }
