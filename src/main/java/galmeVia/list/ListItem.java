/*
 * Plain record of a list row's title, subtitle, value and selected flag.
 */
package galmeVia.list;

public class ListItem
{
	public String subtitle;
	public String title;
	public String value;
	public boolean selected = false;

	public ListItem(String title, String subTitle, String value, int index)
	{
		this.title = title;
		this.subtitle = subTitle;
		this.value = value;
	}
}
