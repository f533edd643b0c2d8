/*
 * Keeps groups of text templates in a tree, lets the user add, rename and delete them through
 * context menus and prompts, and copies a chosen template into a target text field. Group names
 * live in groupNames and templates in templateItems as "groupIndex#text". Every edit changes these
 * vectors, saves them to the "templatesFile" record file, reloads them, rebuilds the tree and
 * restores a selection. Prompt answers come back through onPromptResult, which uses pendingAction
 * to pick the edit that asked for them.
 */
package galmeVia.pages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.MultiTapField;
import galmeVia.ScrollPage;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.ClickListener;
import galmeVia.listeners.IndexListener;
import galmeVia.listeners.PromptListener;
import galmeVia.services.LanguageManager;

public final class TemplateListScreen 
extends ScrollPage
implements ClickListener, PromptListener,IndexListener{
	/**
	 * Its leaf ids are positions in templateItems, so renameTemplate and deleteSelected can index
	 * that vector straight from the selected leaf.
	 */
	private galmeVia.tree.TreeView templateTree;
    public PopupMenu groupMenu = null;
    public PopupMenu emptyMenu = null;
    public PopupMenu templateMenu = null;
	private MultiTapField targetField;
	private Vector groupNames;
	private Vector templateItems;
	/**
	 * True until the first layout call, which does the initial load, so the record file is first
	 * read when the page is laid out.
	 */
	private boolean loadPending;
	/**
	 * Names the edit the open prompt is for: 0 add template, 1 add group, 2 rename template, 3
	 * rename group, -1 none.
	 */
	private int pendingAction;
	
	
    public TemplateListScreen(int id, int x, int y, int width, int height)
    {
        super(id, x, y, width, height,16777215);
        groupNames = new Vector();
        templateItems = new Vector();
        loadPending=true;
        pendingAction=-1;
        setHeaderImages("local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png");
        templateTree=new galmeVia.tree.TreeView(1, this, 3, 0, this.width-6, this.height);
        templateTree.setListener(this);
        templateTree.setNeighbors(1, 1, 1, 1);
        
        this.addChild(templateTree);
        setFocusedChild(templateTree);
        setLabels(LanguageManager.getString("menu"), LanguageManager.getString("vazgec"));
        
        // Each onLeftAction call replaces this menu with one of the three below, through
        // selectMenu.
        optionsMenu=new PopupMenu(101, this, true);
        optionsMenu.addItem(LanguageManager.getString("sablonKullan"));
        optionsMenu.addItem(LanguageManager.getString("geri"));
        optionsMenu.addItem(LanguageManager.getString("sablonEkle"));
        optionsMenu.addItem(LanguageManager.getString("grupEkle"));
        optionsMenu.addItem(LanguageManager.getString("yardim"));
        optionsMenu.setItemListener(this);
        
        emptyMenu=new PopupMenu(101, this, true);
        emptyMenu.addItem(LanguageManager.getString("grupEkle"));
        emptyMenu.addItem(LanguageManager.getString("yardim"));
        emptyMenu.addItem(LanguageManager.getString("geri"));
        emptyMenu.setItemListener(this);
        
        groupMenu=new PopupMenu(101, this, true);
        groupMenu.addItem(LanguageManager.getString("sablonEkle"));
        groupMenu.addItem(LanguageManager.getString("grupEkle"));
        groupMenu.addItem(LanguageManager.getString("grupDuzenle"));
        groupMenu.addItem(LanguageManager.getString("grupSil"));
        groupMenu.addItem(LanguageManager.getString("yardim"));
        groupMenu.addItem(LanguageManager.getString("geri"));
        groupMenu.setItemListener(this);
        
        templateMenu=new PopupMenu(101, this, true);
        templateMenu.addItem(LanguageManager.getString("sablonKullan"));
        templateMenu.addItem(LanguageManager.getString("sablonEkle"));
        templateMenu.addItem(LanguageManager.getString("grupEkle"));
        templateMenu.addItem(LanguageManager.getString("sablonDuzenle"));
        templateMenu.addItem(LanguageManager.getString("sablonSil"));
        templateMenu.addItem(LanguageManager.getString("yardim"));
        templateMenu.addItem(LanguageManager.getString("geri"));
        templateMenu.setItemListener(this);
	}

	/**
	 * Appends the group and round-trips it through the record file. It then selects the new group
	 * as the last one, since groups keep their order when saved and reloaded.
	 */
	private void addGroup(String name) {
		groupNames.addElement(name);
		saveTemplates();
		loadTemplates();
		rebuildTree();
		this.templateTree.selectGroup(groupNames.size()-1);
	}
	
	private void addTemplate(String text) {
		// A template needs a selected group, whose index becomes its prefix; for example, group 2
		// and text "Hi" are stored as "2#Hi".
		int currentGroup = templateTree.getSelectedIndex();
		if(currentGroup==-1)
			return;
		templateItems.addElement(currentGroup+"#"+text);
		saveTemplates();
		loadTemplates();
		rebuildTree();
		this.templateTree.selectGroup(templateTree.getSelectedIndex());
		// rebuildTree adds leaves in templateItems order, so the entry just appended is the last
		// child of its group, which these lines open and select.
		this.templateTree.selectedGroup.setOpen(1);
		this.templateTree.selectedGroup.setSelectedIndex(this.templateTree.selectedGroup.getChildCount()-1);
	}
	
	private void renameGroup(String name) {
		int currentGroup = templateTree.getSelectedIndex();
		if(currentGroup==-1)
			return;
		// The name is replaced in place, so the prefixes of templates that point at this position
		// stay valid.
		groupNames.setElementAt(name, currentGroup);
		saveTemplates();
		loadTemplates();
		rebuildTree();
		this.templateTree.selectGroup(currentGroup);
		this.templateTree.selectedGroup.setOpen(0);
	}
	
	private void renameTemplate(String text) {
		int currentGroup = templateTree.getSelectedIndex();
		if(currentGroup==-1)
			return;
		// The leaf id is the template's position in templateItems, as set by rebuildTree.
		int itemIndex = templateTree.selectedGroup.selectedLeaf.id;
		templateItems.setElementAt(currentGroup+"#"+text, itemIndex);
		saveTemplates();
		loadTemplates();
		rebuildTree();
		this.templateTree.selectGroup(currentGroup);
		this.templateTree.selectedGroup.setOpen(1);
	}
	
	/**
	 * Only the first call loads the file and builds the tree; every call then keeps the selected
	 * group open.
	 */
	public final void layout() {
		if(loadPending){
			loadPending=false;
			loadTemplates();
			rebuildTree();
		}
		if(templateTree.selectedGroup!=null)
			templateTree.selectedGroup.setOpen(1);
	}
	
	private void rebuildTree(){
		// Groups are added first, with their position as id, so each leaf's group index refers to
		// a group already in the tree.
		for(int i=0;i<groupNames.size();i++){
			templateTree.addGroup((String)groupNames.elementAt(i), i);
		}
		for(int i=0;i<templateItems.size();i++){
			String current = (String)templateItems.elementAt(i);
			// For "3#Call me" this gives group 3 and text "Call me"; the split is at the first
			// '#', so the text itself may contain '#'.
			int groupIndex = Integer.parseInt(current.substring(0,current.indexOf("#")));
			String templateName = current.substring(current.indexOf("#")+1);
			templateTree.addLeaf(groupIndex, i,this, templateName);
		}
	}
	
	/**
	 * A click sends the selected template, the same action as the first templateMenu item.
	 */
	public final void onClick() {
		sendSelected();
	}
	
	/**
	 * idx is the position in the menu optionsMenu holds; each branch mirrors that menu's addItem
	 * order.
	 */
	public final void onIndex(int idx) {
		// In emptyMenu nothing is selected, so it offers only adding a group, help and going back.
		if(optionsMenu==emptyMenu){
			switch(idx){
				case 0:
					pendingAction=1;
					MainCanvas.instance.mailPage.showPrompt(this, LanguageManager.getString("grupIsmi")+" : ", "");
					break;
				case 1:
					MainCanvas.instance.alertPage.showMessage(HelpPage.sablonHelp,	this);
					break;
				case 2:
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
					break;
				default:
					break;
			}
		}
		else if(optionsMenu==groupMenu){
			switch(idx){
				case 0:
					pendingAction=0;
					MainCanvas.instance.mailPage.showPrompt(this, LanguageManager.getString("sablon")+" : ", "");
					break;
				case 1:
					pendingAction=1;
					MainCanvas.instance.mailPage.showPrompt(this, LanguageManager.getString("grupIsmi")+" : ", "");
					break;
				case 2:
					String name;
					if(templateTree.selectedGroup==null)
						return;
					// With no leaf selected the group name is edited (3); otherwise the selected
					// template's text is edited (2). The current text is the prompt's starting
					// value.
					if(templateTree.selectedGroup.getSelectedIndex()==-1){
						pendingAction=3;
						name = LanguageManager.getString("grupIsmi");
						name+=" : ";
						MainCanvas.instance.mailPage.showPrompt(this, name, templateTree.selectedGroup.getText());
					}
					else{
						if(templateTree.selectedGroup.selectedLeaf==null)
							return;
						pendingAction=2;
						name = LanguageManager.getString("sablon");
						name+=" : ";
						MainCanvas.instance.mailPage.showPrompt(this, name, templateTree.selectedGroup.selectedLeaf.getText());
					}
					break;
				// deleteSelected chooses between a group and a template from the selection, by the
				// same test.
				case 3:
					deleteSelected();
					break;
				case 4:
					MainCanvas.instance.alertPage.showMessage(HelpPage.sablonHelp,this);
					break;
				case 5:
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
					break;
				default:
					break;
			}
		}
		else{
			// Here the indices follow templateMenu's seven addItem calls.
			switch(idx){
				case 0:
					sendSelected();
					break;
				case 1:
					pendingAction=0;
					MainCanvas.instance.mailPage.showPrompt(this, LanguageManager.getString("sablon")+" : ", "");
					break;
				case 2:
					pendingAction=1;
					MainCanvas.instance.mailPage.showPrompt(this, LanguageManager.getString("grupIsmi")+" : ", "");
					break;
				case 3:
					if(templateTree.selectedGroup==null)
						return;
					String name;
					if(templateTree.selectedGroup.getSelectedIndex()==-1){
						pendingAction=3;
						name = LanguageManager.getString("grupIsmi");
						name+=" : ";
						MainCanvas.instance.mailPage.showPrompt(this, name, templateTree.selectedGroup.getText());
					}
					else{
						if(templateTree.selectedGroup.selectedLeaf==null)
							return;
						pendingAction=2;
						name = LanguageManager.getString("sablon");
						name+=" : ";
						MainCanvas.instance.mailPage.showPrompt(this, name, templateTree.selectedGroup.selectedLeaf.getText());
					}
					break;
				case 4:
					deleteSelected();
					break;
				case 5:
					MainCanvas.instance.alertPage.showMessage(HelpPage.sablonHelp,this);
					break;
				case 6:
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
					break;
				default:
					break;
			}
		}
	}
	 
	
	/**
	 * The menu is picked for the current selection before it is shown, so onIndex reads positions
	 * against the menu the user saw.
	 */
	protected final void onLeftAction() {
		selectMenu();
		this.showMenu();
	}

	protected final void onRightAction(){
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
	}
	
	protected final void onOkAction() {
	}
	
	public final void onPromptCancel() {
		// Clearing pendingAction keeps a later result from replaying the cancelled edit.
		pendingAction=-1;
		MainCanvas.instance.setCurrentPage(this);
	}
	
	public final void onPromptResult(String result) {
		// Any value other than 0 to 3 does nothing; the action is then reset and this page is
		// shown again.
		switch(pendingAction){
			case 0:
				addTemplate(result);
				break;
			case 1:
				addGroup(result);
				break;
			case 2:
				renameTemplate(result);
				break;
			case 3:
				renameGroup(result);
				break;
		}
		pendingAction=-1;
		MainCanvas.instance.setCurrentPage(this);
	}
	
	private void loadTemplates(){
		// On first use the file is seeded with one group and four templates in group 0, and saved.
		// The reload below then reads back what was just written.
		if (!galmeVia.services.RecordFileStore.exists("templatesFile")){
			groupNames.addElement(LanguageManager.getString("genel"));
			templateItems.addElement("0#"+LanguageManager.getString("tmpMsg1"));
			templateItems.addElement("0#"+LanguageManager.getString("tmpMsg2"));
			templateItems.addElement("0#"+LanguageManager.getString("tmpMsg3"));
			templateItems.addElement("0#"+LanguageManager.getString("tmpMsg4"));
			saveTemplates();
		}
		// The tree and vectors are emptied first, so the reload does not append to the old
		// entries.
		templateTree.clearGroups();
		groupNames.removeAllElements();
		templateItems.removeAllElements();
        DataInputStream input = galmeVia_2.recordStore.openStream("templatesFile");
        // With no readable file the page stays empty; a read error keeps the entries read before
        // it.
        if(input!=null){
		try{
        	int count=input.readInt();
        	
        	String name=null;
        	for(int i=0;i<count;i++){
        		name=input.readUTF();
        		// Saved group strings start with "g#" and template strings with a digit, so a
        		// leading "g" marks a group, and substring(2) drops the prefix.
        		if(name.startsWith("g"))
        			groupNames.addElement(name.substring(2));
        		else
        			templateItems.addElement(name);
        	}       	
        }
        catch(IOException e){           
        }
        }
	}
	
	private void deleteSelected(){
		if(templateTree.selectedGroup==null)
			return;
		// A group is deleted only when no leaf is selected and the tree reports a group index.
		if(templateTree.selectedGroup.getSelectedIndex()==-1 && templateTree.getSelectedIndex()!=-1){
			int groupIndex = templateTree.getSelectedIndex();
			groupNames.removeElementAt(groupIndex);
			for(int i=0;i<templateItems.size();i++){
				String current = (String)templateItems.elementAt(i);
				// Matching "index#" keeps group 1 from matching "11#..." because the character
				// after the "1" must be '#'.
				if(current.startsWith(groupIndex+"#")){
					templateItems.removeElementAt(i);
					// Steps back so the element that shifted into slot i is checked too.
					i--;
				}
			}
			// Later groups move down one place, so their templates' prefixes are lowered to match:
			// deleting group 1 turns "2#x" into "1#x" and leaves "0#y" alone.
			for(int i=0;i<templateItems.size();i++){
				String current = (String)templateItems.elementAt(i);
				int curID = Integer.parseInt(current.substring(0, current.indexOf("#")));
				if(curID>groupIndex)
					templateItems.setElementAt((curID-1) + "#"+ current.substring(current.indexOf("#")+1), i);
			}
		}
		else{
			if(templateTree.selectedGroup.selectedLeaf==null)
				return;
	        int selectedIndex = templateTree.selectedGroup.selectedLeaf.id;
	        // The reload below gives the remaining leaves new ids that match their new positions.
	        this.templateItems.removeElementAt(selectedIndex);
		}
		saveTemplates();
		loadTemplates();
		rebuildTree();
		// Selection returns to the first group with no leaf selected; with no group left nothing is
		// selected, so the menu is emptyMenu.
		templateTree.selectGroup(0);
		if(groupNames.size()==0)
			templateTree.selectedGroup=null;
		else
			templateTree.selectedGroup.setSelectedIndex(-1);
	}
	
	public final void setTarget(MultiTapField field){
		targetField=field;
	}

	public final void setMenu(PopupMenu menu, String entry) {
	}
	
	/**
	 * Picks emptyMenu with no group selected, groupMenu for a group with no leaf selected, and
	 * templateMenu when a leaf is selected.
	 */
	private void selectMenu(){
		if(templateTree.selectedGroup==null)
			optionsMenu=emptyMenu;
		else
		if(templateTree.selectedGroup.getSelectedIndex()==-1)
			optionsMenu=groupMenu;
		else
			optionsMenu=templateMenu;
	}
	
	private void sendSelected(){
		// With no selected group or leaf, the NullPointerException is swallowed and nothing is
		// copied; the tabs page is shown next either way.
		try{
		if (targetField != null)
				targetField.replaceText(this.templateTree.selectedGroup.selectedLeaf.getText());
		}
		catch(NullPointerException e){
			
		}
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
        
	}
	    
	    // groups are stored as "g#name", templates as "groupIndex#text"
	    private void saveTemplates(){
		galmeVia_2.recordStore.deleteFile("templatesFile");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);
		try{
		// The total count comes first, so loadTemplates knows how many strings follow. Groups are
		// written before templates, so reading keeps the group positions that the templates'
		// prefixes refer to.
		output.writeInt(groupNames.size()+templateItems.size());
		for(int i=0;i<groupNames.size();i++){
			output.writeUTF("g#"+groupNames.elementAt(i));
		}
        for(int i=0;i<templateItems.size();i++){
			output.writeUTF((String) templateItems.elementAt(i));
        }
        galmeVia_2.recordStore.writeFile("templatesFile", buffer.toByteArray());
		output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
