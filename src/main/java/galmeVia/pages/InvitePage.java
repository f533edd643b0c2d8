/*
 * Collects a phone number and sends it an SMS whose text is the "smsText" string. The constructor
 * places a description list above a number field and builds a popup menu whose item positions
 * become the indexes handled by onIndex. The OK key and menu index 0 both go to sendInvite, which
 * checks and normalizes the number before calling SmsSender. The right key and menu index 1 return
 * to tabsPage.
 */
package galmeVia.pages;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.ScrollPage;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.SmsSender;

public final class InvitePage extends ScrollPage implements IndexListener
   {
   public galmeVia.list.ChatList infoList;
   public MultiTapField phoneField;
   
   public InvitePage(int id,int x,int y,int width,int height)
      {
      super(id,x,y,width,height,0x00ffffff);
      setHeaderImages("local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png");      
      phoneField = new MultiTapField(2,this,5,0,this.width-4-6);
      phoneField.setTitle(LanguageManager.getString("telefonNumarasi")+" : ");

      // Puts the field against the bottom of the page, 2 pixels above the edge, after its height
      // is known from construction.
      phoneField.setPosition(5,this.height - phoneField.getHeight() - 2);

      phoneField.setInputConstraints(TextField.NUMERIC,12);
      // The field keeps its digit mode; its native editor takes a phone number (NUMERIC holds an int only).
      phoneField.editor.setConstraints(TextField.PHONENUMBER);

      // The list takes the space above the field: page height minus the field height minus 6
      // pixels of margins.
      infoList = new galmeVia.list.ChatList(1,this,5,2,this.width-4-6,this.height-phoneField.getHeight()-6);
      infoList.setLayout(Graphics.HCENTER,Graphics.VCENTER,Graphics.TOP);
      infoList.setText("<clr#0xF06000/> "+LanguageManager.getString("smsDescriptionText"));

      // The numbers are the children's ids (2 for phoneField, 1 for infoList), so navigation links
      // stay between these two children.
      phoneField.setNeighbors(2,2,1,1);
      infoList.setNeighbors(1,1,2,2);
      
      addChild(phoneField);
      addChild(infoList);      

      setLabels(LanguageManager.getString("menu"),LanguageManager.getString("vazgec"));
      setFocusedChild(phoneField);
      // Item order fixes the indexes in onIndex (0, 1, 2); reordering the items means changing the
      // switch to match.
      optionsMenu = new PopupMenu(101,this,true);
      optionsMenu.addItem(LanguageManager.getString("tavsiyeEt"));
      optionsMenu.addItem(LanguageManager.getString("geri"));
      optionsMenu.addItem(LanguageManager.getString("yardim"));
      optionsMenu.setItemListener(this);
      }

   public void onIndex(int index)
      {
      switch(index)
         {
         case 0:
            sendInvite();
            return;
         case 1:
            onRightAction(); return;
         case 2:
            MainCanvas.instance.alertPage.showMessage(HelpPage.tavsiyeHelp,this);
            return;
         }
      }
   protected void onLeftAction()
      {
      showMenu();
      }
   protected void onRightAction()
      {
      MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
      }
   protected void onOkAction()
      {
      sendInvite();
      }

   // accepts 10 to 12 digits and completes the number to the 90 country prefix
   private void sendInvite()
      {
      String phoneNumber = phoneField.text;
      // Length is checked before any prefixing, so only 10, 11 or 12 digits get past here; a null
      // or empty text shows the same invalid-number dialog.
      if(phoneNumber==null || phoneNumber.length()<10 || phoneNumber.length()>12)
         {
         MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("gecersizTelNo"),
         this,LanguageManager.getString("tamam"),"");
         return;
         }
      // Ten digits such as "5321234567" become "905321234567". That is 12 long, so the 11-digit
      // step below does not fire again.
      if(phoneNumber.length()==10)
         phoneNumber = "90"+phoneNumber;
      // Eleven digits such as "05321234567" become "905321234567". An 11-digit number that does
      // not start with 0, such as "15321234567", becomes "915321234567" and is rejected by the
      // prefix check below.
      if(phoneNumber.length()==11)
         phoneNumber = "9"+phoneNumber;
      if(!phoneNumber.startsWith("90"))
         {
         MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("gecersizTelNo"),
         this,LanguageManager.getString("tamam"),"");
         return;
         }

      // A new SmsSender is made for each invite; nothing is kept between sends.
      SmsSender sms = new SmsSender();
      sms.send(LanguageManager.getString("smsText"),phoneNumber);
      // The confirmation appears as soon as send returns. Closing it leads to tabsPage.
      MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("davetLinkiGonderildi"),
      MainCanvas.instance.tabsPage,LanguageManager.getString("tamam"),"");
      }

   /**
    * Ignores menus passed in; this page keeps the menu built in its constructor.
    */
   public void setMenu(PopupMenu menu,String value)
      {
      }
   }
