package galmeVia.list;

final class SelectableItem extends ListItem
{

	public SelectableItem(String title, String subtitle, String tag, int y)
	{
		super(title, subtitle, tag, y);
	}

	public PopupMenu subMenu;

	/**
	 * Marks the item selected, then asks the submenu, if set, to reset its selection.
	 */
	public final void select()
	{
		this.selected = true;
		if (subMenu != null)
		{
			this.subMenu.resetSelection();
		}
	}

}
