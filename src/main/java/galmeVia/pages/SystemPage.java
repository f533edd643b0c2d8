/*
 * Start screen that shows a splash image centred on the page. The left soft key and OK open
 * loginPage, and the right soft key exits the app; setBounds re-centres the image whenever the
 * page is resized.
 */
package galmeVia.pages;

import galmeVia.ImageBox;
import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.galmeVia_2;
import galmeVia.list.PopupMenu;
import galmeVia.services.LanguageManager;

public final class SystemPage extends ScrollPage 
{
	/**
	 * Created in the field initializer, which runs after the ScrollPage constructor, so it uses
	 * the width and height that constructor left.
	 */
	private ImageBox splash = new ImageBox(1, this, 0, 0, width, height);

	public SystemPage(int id, int px, int py, int pw, int ph)
	{
		super(id, px, py, pw, ph, UiElement.borderColor);

		splash.loadImageFile("local:/data/enterPage.png");
		// Centred horizontally; vertically the image and one lineHeight are centred together, e.g.
		// height 300, image 200 and lineHeight 20 give y 40.
		splash.setPosition((width - splash.getWidth()) / 2, (height - (splash.getHeight() + lineHeight)) / 2);
		addChild(splash);

		setLabels(LanguageManager.getString("giris"), LanguageManager.getString("cikis"));
		setFocusedChild(splash);
	}

	protected final void onLeftAction() 
	{
		onOkAction();
	}

	protected final void onRightAction() 
	{
		galmeVia_2.exitApp();
	}

	protected final void onOkAction() 
	{
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.loginPage);
	}

	public final void setMenu(PopupMenu menu, String value) 
	{
	}

	public final void setBounds(int newX, int newY, int newWidth, int newHeight) 
	{
		super.setBounds(newX, newY, newWidth, newHeight);
		// Same centring as in the constructor, using the new size.
		splash.setPosition((width - splash.getWidth()) / 2, (height - (splash.getHeight() + lineHeight)) / 2);
	}
}
