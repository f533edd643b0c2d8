/*
 * Builds a settings form with a resolution drop-down list and a warning text in orange below it.
 * setResolutionOptions fills the list with either landscape sizes (width above height) or portrait
 * sizes, each valued as a "width=..&height=.." string. Save hands off to
 * chatSettingsPage.confirmAndExit, while Back first resets the list to
 * chatSettingsPage.cameraQuality and then replaces the page.
 */
package galmeVia.tabPages;

import galmeVia.FormScreen;
import galmeVia.MainCanvas;
import galmeVia.list.ChatList;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.services.LanguageManager;

public final class CameraResolutionPage extends FormScreen
{
	public ExpandableList resolutionList;
	public ChatList resolutionHint;

	public CameraResolutionPage(final int id, final int x, final int y,
			final int width, final int height)
	{
		super(id, x, y, width, height, 16777215);
		this.resolutionList = new ExpandableList(1, this, 2, 2, this.width - 4, 0,
				LanguageManager.getString("goruntuCozunurlugu"));

		// The hint starts 2 px below the list and fills the rest of the page less margins;
		// subtracting this.y turns the list's y into a page-relative offset. Example: page y=20,
		// height=200, list y=22, list height=30 gives hint y 22+30+2-20=34 and height
		// 200-22-30-4+20=164, ending at 198.
		this.resolutionHint = new ChatList(2, this, 2, this.resolutionList.y
				+ this.resolutionList.getHeight() + 2 - this.y, this.width - 4, this.height
				- this.resolutionList.y - this.resolutionList.getHeight() - 4 + this.y);
		this.resolutionHint.setLayout(1, 2, 16);

		// Neighbour ids link the list (1) and hint (2), so focus moves down from the list to the
		// hint and back up.
		this.resolutionList.setNeighbors(-1, -1, -1, 2);
		this.resolutionHint.setNeighbors(-1, -1, 1, -1);
		this.resolutionHint.setText("<clr#0xF06000/> " + LanguageManager.getString("kameraUyariText"));

		this.addChild(this.resolutionList);
		this.addChild(this.resolutionHint);
		this.updateContentHeight();
		this.initialFocus = this.resolutionList;

		// labels
		this.setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
	}

	public void onTick()
	{
	}

	public void onShow()
	{
		// Re-applying the remembered child restores focus to it each time the page is shown again.
		if (this.focusedChild != null)
		{
			this.setFocusedChild(this.focusedChild);
		}
	}

	public void onUpdate()
	{
	}

	protected void onLeftAction()
	{
		MainCanvas.instance.chatSettingsPage.confirmAndExit();
	}

	protected void onRightAction()
	{
		// Back discards an unsaved choice by restoring the index held in
		// chatSettingsPage.cameraQuality.
		this.resolutionList.setSelectedIndex(MainCanvas.instance.chatSettingsPage.cameraQuality);
		MainCanvas.instance.replacePage(MainCanvas.instance.chatSettingsPage.parentPage);
	}

	protected void onOkAction()
	{
	}

	/**
	 * Each call adds two entries, and wide picks the sizes whose width is the larger side.
	 */
	public void setResolutionOptions(final boolean wide)
	{
		if (wide)
		{
			this.resolutionList.addItem("160x120", "width=160&height=120");
			this.resolutionList.addItem("320x240", "width=320&height=240");
		}
		else
		{
			this.resolutionList.addItem("120x160", "width=120&height=160");
			this.resolutionList.addItem("240x320", "width=240&height=320");
		}
	}

	public void setMenu(final PopupMenu list, final String item)
	{
	}
}
