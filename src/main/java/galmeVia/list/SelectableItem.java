package galmeVia.list;

final class SelectableItem extends ListItem
{

	public SelectableItem(String title, String subtitle, String value, int index)
	{
		super(title, subtitle, value, index);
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
