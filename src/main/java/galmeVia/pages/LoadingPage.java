/*
 * Shows a waiting screen: a tiled bar, an icon that slides left and right across it, and a short
 * message list below them. A RepeatTimer started in layout calls onTimer every 100 ms, and each
 * tick moves the icon 2 pixels and repaints. release cancels the timer. showMessage sets the text
 * and brings the page to the front, and the right key disconnects the messenger and returns to
 * loginPage.
 */
package galmeVia.pages;

import javax.microedition.lcdui.Graphics;

import galmeVia.ImageBox;
import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.list.ChatList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.PositionListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.RepeatTimer;

public final class LoadingPage extends ScrollPage implements PositionListener
   {
   private ChatList messageList;
   public ImageBox loadingIcon;
   public RepeatTimer timer = new RepeatTimer();
   public ImageBox loadingBar;

   public LoadingPage(int id,int x,int y,int width,int height)
      {
      super(id,x,y,width,height,0x00ffffff);
      setHeaderImages("local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png");

      loadingBar = new ImageBox(11,this,5,0,width-10-6,20);
      loadingBar.loadTileImages("local:/data/loading_Left.png","local:/data/loading_Center.png","local:/data/loading_Right.png");
      // The bar and the icon are both centred on the same height, a line above the middle of
      // initialHeight, so the icon travels over the bar.
      loadingBar.setPosition(8,(initialHeight - loadingBar.getHeight()) / 2 - lineHeight);

      // scrollMin is set before the icon is created because the icon's starting x uses it.
      scrollMin = 8;
      loadingIcon = new ImageBox(12,this,scrollMin,0,0,0);
      loadingIcon.loadImageFile("local:/data/loading_Icon.png");
      loadingIcon.setPosition(scrollMin,(initialHeight - loadingIcon.getHeight()) / 2 - lineHeight);

      messageList = new ChatList(2,this,5,(loadingIcon.y+loadingIcon.getHeight()+4)-this.y,this.width-4-6,lineHeight*3);
      messageList.setLayout(Graphics.HCENTER,Graphics.VCENTER,Graphics.BOTTOM);

      // Keeps the icon's right edge 8 pixels inside the page, mirroring the 8-pixel left limit.
      // For example, width 240 and an icon 32 wide give a range of 8 to 200.
      scrollMax = width-8-loadingIcon.getWidth();

      addChild(loadingBar);
      addChild(loadingIcon);
      addChild(messageList);
      
      setLabels("",LanguageManager.getString("vazgec"));
      setFocusedChild(loadingIcon);
      }

   protected void layout()
      {
      super.layout();
      // Starts the timer again on every layout. It ticks every 100 ms into onTimer, which
      // drives the animation.
      timer.start(100,100,this);
      }

   /**
    * These animation fields are static, so every instance shares them and the position carries
    * over when layout restarts the timer. scrollOffset starts at 0 and rising starts as true.
    */
   public static int scrollOffset;
   public static int scrollMax;
   public static int scrollMin;
   public static boolean rising = true;

   // moves the icon back and forth between scrollMin and scrollMax
   private void animateScroll()
      {
      // When a limit is reached, that tick only flips the direction without moving, so the icon
      // pauses one 100 ms tick at each end. With a step of 2 it can pass an odd limit by one: with
      // scrollMax 201, the offset goes from 200 to 202 and then turns.
      if(rising)
         {
         if(scrollOffset<scrollMax) scrollOffset+=2;
         else rising = false;
         }
      else
         {
         if(scrollOffset>scrollMin) scrollOffset-=2;
         else rising = true;
         }

      loadingIcon.x = scrollOffset;
      repaintSelf();
      }

   public void onTimer(int timerId)
      {
      animateScroll();
      }

   protected void onLeftAction()
      {
      onOkAction();
      }
   protected void onOkAction()
      {
      }
   protected void onRightAction()
      {
      // Disconnects before switching, so loginPage is shown with no session open.
      galmeVia_2.messenger.disconnect("",false);
      MainCanvas.instance.setCurrentPage(MainCanvas.instance.loginPage);
      }
   public void setMenu(PopupMenu menu,String value)
      {
      }

   public void showMessage(String message)
      {
      messageList.setText(message);
      MainCanvas.instance.setCurrentPage(this);
      }

   /**
    * Cancelling stops onTimer after the page is released; the next layout starts the timer again.
    */
   public void release()
      {
      super.release();
      timer.cancel();
      }
   }
