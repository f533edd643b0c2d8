/*
 * Keeps up to 5 sent photos as leaves of one TreeView group, backed by three index-aligned
 * vectors: bytes, record keys and display names. Each image's bytes sit in their own record under
 * its key, and an "images" index record lists them all. saveImages writes both, and loadImages
 * rebuilds the vectors and the tree from them. Images arrive through addImage after an upload.
 * Deleting removes the record, rewrites the index and reloads. A click opens the leaf in
 * itemListPage, and the send item posts the leaf name to the chat again through
 * photoSendPage.onUploaded.
 */
package galmeVia.pages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.ClickListener;
import galmeVia.listeners.IndexListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.RecordFileStore;
import galmeVia.systemPages.CameraPage;
import galmeVia.tree.TreeLeaf;
import galmeVia.tree.TreeView;

public final class SentImagesPage extends ScrollPage implements ClickListener,IndexListener
   {
   /**
    * The three vectors must stay in step; every add and remove touches all of them at the same
    * index.
    */
   private Vector imageData = new Vector();
   private Vector imageNames;
   private Vector imageKeys;
   private TreeView imageTree;
   private int thumbWidth;
   /**
    * Only addImage checks this limit; loadImages reads every entry in the index.
    */
   private static int maxImages = 5;

   public SentImagesPage(int id,int x,int y,int width,int height)
      {
      super(id,x,y,width,height,0x00ffffff);
      imageKeys = new Vector();
      imageNames = new Vector();
      setHeaderImages("local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png");

      // Thumbnails are scaled to a quarter of the screen width, with the screen height as the
      // height bound.
      thumbWidth = MainCanvas.screenWidth / 4;
      imageTree = new TreeView(1,this,3,0,this.width-6,this.height);
      imageTree.setListener(this);
      imageTree.setNeighbors(1,1,1,1);
      addChild(imageTree);
      loadImages();
      setFocusedChild(imageTree);
      optionsMenu = new PopupMenu(101,this,true);
      optionsMenu.addItem(LanguageManager.getString("yeniResimCek"));
      optionsMenu.addItem(LanguageManager.getString("gonder"));
      optionsMenu.addItem(LanguageManager.getString("sil"));
      optionsMenu.addItem(LanguageManager.getString("ayarlar"));
      optionsMenu.addItem(LanguageManager.getString("yardim"));
      optionsMenu.setItemListener(this);
      setLabels(LanguageManager.getString("menu"),LanguageManager.getString("vazgec"));
      }

   public void addImage(byte[] data,String fileName,String uploadedFileName)
      {
      if(imageData.size()>=maxImages) return;
      imageData.addElement(data);
      imageKeys.addElement(fileName);
      imageNames.addElement(uploadedFileName);
      // The leaf index is the new size, so the first image gets 1.
      TreeLeaf leaf = imageTree.addLeaf(0,imageData.size(),this,uploadedFileName);
      // The cache key equals the leaf text that onClick later passes to imageView.loadImage.
      MainCanvas.imageCache.store(uploadedFileName,Image.createImage(data,0,data.length));
      leaf.setIcon(MainCanvas.imageCache.loadScaled(uploadedFileName,thumbWidth,MainCanvas.screenHeight,UiElement.whiteColor,null));
      saveImages();
      }

   public void layout()
      {
      // Reopens the selected group on every layout.
      imageTree.selectedGroup.setOpen(1);
      }
   
   private void loadImages()
      {
      imageData.removeAllElements();
      imageKeys.removeAllElements();
      imageNames.removeAllElements();
      imageTree.clearGroups();
      imageTree.addGroup(LanguageManager.getString("gonderdiklerim"),0);

      try
         {
         // With no index record the tree keeps only the empty group.
         if(!RecordFileStore.exists("images")) return;
         DataInputStream in = null;
         if((in=galmeVia_2.recordStore.openStream("images"))!=null)
            {
            // The read order mirrors saveImages: the count, then for each image a key, a size and
            // a name.
            int size = in.readInt();
            byte[] result = null;
            String name = null;
            Image img = null;
            String key = null;
            TreeLeaf leaf;
            for(int i=0;i<size;i++)
               {
               key = in.readUTF();
               // The stored size is skipped; the bytes are read whole from the key's own record.
               in.readInt();
               name = in.readUTF();

               // An entry whose image record is missing is skipped, so the vectors can end up
               // shorter than the count, and the next save writes the shorter list.
               if(!RecordFileStore.exists(key)) continue;
               result = galmeVia_2.recordStore.readBytes(key);

               img = Image.createImage(result,0,result.length);
               leaf = imageTree.addLeaf(0,i,this,name);
               MainCanvas.imageCache.store(name,img);
               leaf.setIcon(MainCanvas.imageCache.loadScaled(name,thumbWidth,MainCanvas.screenHeight,UiElement.whiteColor,null));

               imageData.addElement(result);
               imageKeys.addElement(key);
               imageNames.addElement(name);
               img = null;
               }
            }
         }
      catch(Exception e)
         {
         e.printStackTrace();
         }
      }

   public void onClick()
      {
      String fileName = imageTree.selectedGroup.selectedLeaf.getText();
      MainCanvas.instance.itemListPage.imageView.loadImage(fileName);
      MainCanvas.instance.setCurrentPage(MainCanvas.instance.itemListPage);
      }

   public void onIndex(int index)
      {
      switch(index)
         {
         case 0:
            CameraPage.setCaptureListener(MainCanvas.instance.photoSendPage);
            MainCanvas.instance.setCurrentPage(MainCanvas.instance.cameraPage);
            return;
         case 1:
            // Any exception in this block leaves the current page unchanged. onUploaded needs
            // photoSendPage to have its chat page set.
            try
               {
               String fileName = imageTree.selectedGroup.selectedLeaf.getText();
               MainCanvas.instance.photoSendPage.onUploaded(fileName);
               MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
               }
            catch(Exception e) {}
            return;
         case 2:
            deleteImage();
            return;
         case 3:
            MainCanvas.instance.setCurrentPage(MainCanvas.instance.chatSettingsPage);
            return;
         case 4:
            MainCanvas.instance.alertPage.showMessage(HelpPage.resimGondermeHelp,this);
            return;
         }
      }

   protected void onLeftAction()
      {
      showMenu();
      }

   protected void onOkAction()
      {
      }
   protected void onRightAction()
      {
      MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
      }

   private void deleteImage()
      {
      // The selected index is used directly on the vectors, so tree order must match vector order;
      // -1 means nothing is selected.
      int index = imageTree.selectedGroup.getSelectedIndex();
      if(index==-1) return;

      String fileName = (String)imageKeys.elementAt(index);
      galmeVia_2.recordStore.deleteFile(fileName);

      imageData.removeElementAt(index);
      imageKeys.removeElementAt(index);
      imageNames.removeElementAt(index);
      // The index is saved without the removed entry and then reloaded, which rebuilds the tree so
      // the leaves match the vectors again.
      saveImages();
      loadImages();
      imageTree.selectGroup(1);
      imageTree.selectedGroup.setOpen(1);
      }

   public void setMenu(PopupMenu menu,String value)
      {
      }

   // index record: image count, then per image its key, size and name
   private void saveImages()
      {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      try
         {
         out.writeInt(imageData.size());

         for(int i=0;i<imageData.size();i++)
            {
            out.writeUTF((String)imageKeys.elementAt(i)); //recordstore filename
            out.writeInt(((byte[])imageData.elementAt(i)).length);
            out.writeUTF((String)imageNames.elementAt(i));
            
            // Image bytes are written only when their record is missing, so existing images are
            // not rewritten and a new image is stored on its first save.
            if(!RecordFileStore.exists((String)imageKeys.elementAt(i)))
               {
               galmeVia_2.recordStore.writeFile((String)imageKeys.elementAt(i),(byte[])imageData.elementAt(i));
               }
            }

         // The index record is written after the image records it lists.
         galmeVia_2.recordStore.writeFile("images",buffer.toByteArray());
         out.close();
         }
      catch(Exception e)
         {
         e.printStackTrace();
         }
      }
   }
