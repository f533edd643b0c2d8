package galmeVia.list;

final class SelectableItem extends ListItem
{

	public SelectableItem(String title, String subtitle, String tag, int y)
	{
		super(title, subtitle, tag, y);
	}

	public PopupMenu owner;

	/**
	 * Marks the item selected, then asks the owner, if set, to reset its selection.
	 */
	public final void select()
	{
		this.selected = true;
		if (owner != null)
		{
			this.owner.resetSelection();
		}
	}

}
