/*
 * A camera capture arrives in onData, which decodes it, shows a preview and names the file, then
 * shows the page. Menu index 0 hands the bytes to messenger.uploadImage and moves to tabsPage. The
 * "OK" reply must come before "file saved", because onUploadReply stores the server name that
 * onUploadSaved then passes to sentImagesPage and to the chat through onUploaded.
 */
package galmeVia.pages;

import javax.microedition.lcdui.Image;

import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.ScrollPage;
import galmeVia.list.ChatList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.IndexListener;
import galmeVia.listeners.ValueListener;
import galmeVia.services.ByteArrayCallback;
import galmeVia.services.LanguageManager;
import galmeVia.systemPages.CameraPage;
import galmeVia.tabPages.ChatPage;

/**
 * Previews a camera capture and uploads it. Server replies arrive through onUploadReply and
 * onUploadSaved.
 */
public final class PhotoSendPage extends ScrollPage implements IndexListener,ValueListener,ByteArrayCallback
   {
   /**
    * Set in onData to the current time in milliseconds as decimal text. SentImagesPage uses it as
    * the record key for the image bytes.
    */
   private String fileName = "";
   private byte[] imageData = null;
   private Image capturedImage = null;
   /**
    * Filled from the "OK" reply. It becomes the display name and cache key in SentImagesPage and
    * the text sent as the chat message.
    */
   private String uploadedName = "";
   private ChatList previewList;
   private ChatPage chatPage = null;
   private MultiTapField fileNameField; 

   public PhotoSendPage(int id,int x,int y,int width,int height)
      {
      super(id,x,y,width,height,0x00ffffff);
      setHeaderImages("local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png");
      fileNameField = new MultiTapField(1,this,3,50,this.width-4-6);
      fileNameField.setTitle(LanguageManager.getString("dosyaAdi")+" : ");
      fileNameField.replaceText("");
      fileNameField.setPosition(5,this.height-fileNameField.getHeight());

      previewList = new ChatList(2,this,3,2,this.width-6,this.height-4);
      addChild(previewList);
      
      optionsMenu = new PopupMenu(101,this,true);
      optionsMenu.addItem(LanguageManager.getString("gonder"));
      optionsMenu.addItem(LanguageManager.getString("yeniResimCek"));
      optionsMenu.addItem(LanguageManager.getString("ayarlar"));
      optionsMenu.addItem(LanguageManager.getString("geri"));
      optionsMenu.addItem(LanguageManager.getString("yardim"));
      optionsMenu.setItemListener(this);
      setLabels(LanguageManager.getString("menu"),LanguageManager.getString("geri"));
      setFocusedChild(previewList);
      }

   public void onData(byte[] data)
      {
      try
         {
         System.out.println("Capture image "+data.length);
         // createImage throws on bytes that cannot be decoded. imageData and fileName are assigned
         // only after it succeeds, so a failed capture keeps the previous ones and the page is not
         // shown.
         capturedImage = Image.createImage(data,0,data.length);
         showPreview(capturedImage);
         previewList.append(" \n "+LanguageManager.getString("resimBoyutu")+" : "+data.length+" Byte");
         fileName = ""+System.currentTimeMillis();
         imageData = data;

         MainCanvas.instance.setCurrentPage(this);
         }
      catch(Exception e)
         {
         e.printStackTrace();
         }
      }

   public void onIndex(int index)
      {
      switch(index)
         {
         case 0:
            {
            sendImage();
            return;
            }
         case 1:
            {
            // Registers this page so that the next capture comes back to onData.
            CameraPage.setCaptureListener(this);
            MainCanvas.instance.setCurrentPage(MainCanvas.instance.cameraPage);
            return;
            }
         case 2:
            {
            MainCanvas.instance.setCurrentPage(MainCanvas.instance.chatSettingsPage);
            return;
            }
         case 3:
            onRightAction(); return;
         case 4:
            MainCanvas.instance.alertPage.showMessage(HelpPage.resimGondermeHelp,this); return;
         }
      }

   protected void onLeftAction()
      {
      onOkAction();
      }

   protected void onOkAction()
      {
      showMenu();
      }

   protected void onRightAction()
      {
      MainCanvas.instance.setCurrentPage(MainCanvas.instance.sentImagesPage);
      }

   public void onUploaded(String url)
      {
      // chatPage must already be set through setChatPage, because it is dereferenced on every
      // upload reply.
      galmeVia_2.messenger.sendMessage(chatPage.contact.id,url);
      // The img tag lets the chat render the uploaded image next to the sent label.
      chatPage.appendSystemMessage("<img#src=\""+url+"\"/> "+LanguageManager.getString("gonderildi"));
      }

   private void sendImage()
      {
      galmeVia_2.messenger.uploadImage(fileName,imageData,this);
      MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
      }

   public void onUploadReply(String value)
      {
      // A reply that starts with neither prefix is ignored.
      if(value.startsWith("WRG fileName"))
         {
         chatPage.appendSystemMessage(" \n "+LanguageManager.getString("gecersizDosyaAdi"));
         }
      else if(value.startsWith("OK"))
         {
         // substring(3) skips "OK" and one separator; for example "OK abc.jpg " gives "abc.jpg"
         // after trim.
         uploadedName = value.substring(3).trim();
         chatPage.appendSystemMessage(fileName+LanguageManager.getString("gonderiliyor"));
         }
      }

   public void setChatPage(ChatPage page)
      {
      chatPage = page;
      }

   private void showPreview(Image image)
      {
      previewList.clearText();
      // The "ph" key is overwritten on each capture, so the cache holds only the latest preview
      // under it.
      MainCanvas.imageCache.store("ph",image);
      previewList.append(" \n <img#src=\"ph\"/> ");
      }

   public void onUploadSaved(String value)
      {
      if(value.startsWith("file saved"))
         {
         // addImage returns without storing anything once 5 images are held, but the link is still
         // posted to the chat.
         MainCanvas.instance.sentImagesPage.addImage(imageData,fileName,uploadedName);
         onUploaded(uploadedName);
         }
      }

   public void setMenu(PopupMenu menu,String value)
      {
      }
   }
