/*
 * Shows a lock image and uses the soft-key labels as a two-key unlock sequence. The right key
 * calls setLocked(true), which moves the "ac" label to the left and clears the right label, and
 * starts a 2000 ms timer. onTimer puts the labels back. The OK or left key therefore leaves to
 * parentPage only if it is pressed within the two seconds after the right key.
 */
package galmeVia.pages;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.SplitScreen;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.PositionListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.RepeatTimer;

public final class LockPage extends ScrollPage implements PositionListener
   {
   public SplitScreen lockWidget;
   public RepeatTimer timer = new RepeatTimer();

   public LockPage(int id,int x,int y,int width,int height)
      {
      super(id,x,y,width,height,0x00ffffff);
      setHeaderImages("local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png");    
      lockWidget = new SplitScreen(11,this,5,0,width-10-6,20,"local:/data/lock.png","local:/data/lock.png");
      lockWidget.setPosition((this.width - lockWidget.getWidth()) / 2,(initialHeight - lockWidget.getHeight()) / 2);
      addChild(lockWidget);
      // The page starts with the unlocked labels, so OK does nothing until the right key has been
      // pressed.
      setLocked(false);
      setFocusedChild(lockWidget);
      }

   public void onTimer(int timerId)
      {
      setLocked(false);
      // Cancelling on the first tick turns the repeating 2000 ms timer into a one-shot delay.
      timer.cancel();
      }

   protected void onLeftAction()
      {
      onOkAction();
      }

   protected void onOkAction()
      {
      // Leaves the page only while rightLabel is empty, which depends on the labels last set by
      // setLocked.
      if(focusedChild==lockWidget && rightLabel.compareTo("")==0)
         MainCanvas.instance.replacePage(parentPage);
      }

   protected void onRightAction()
      {
      setLocked(true);
      timer.start(2000,2000,this);
      }

   public void setMenu(PopupMenu menu,String value)
      {
      }

   private void setLocked(boolean locked)
      {
      if(locked) setLabels(LanguageManager.getString("ac"),"");
      else setLabels("",LanguageManager.getString("ac"));

      repaintSelf();
      }
   }
