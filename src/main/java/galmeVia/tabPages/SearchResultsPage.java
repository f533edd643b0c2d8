package galmeVia.tabPages;

import java.util.Hashtable;
import java.util.Vector;

import galmeVia.FormScreen;
import galmeVia.MainCanvas;
import galmeVia.SplitScreen;
import galmeVia.galmeVia_2;
import galmeVia.list.ChatList;
import galmeVia.list.ListItem;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.ClickListener;
import galmeVia.listeners.DataListener;
import galmeVia.services.LanguageManager;
import galmeVia.services.MessengerClient;
import galmeVia.tree.TreeLeaf;
import galmeVia.tree.TreeView;

/**
 * Paged search results. Choosing a result asks to add it as a contact. Pages already seen are
 * cached by page number so that going back does not query again.
 */
public final class SearchResultsPage extends FormScreen implements ClickListener, DataListener
{

	// search results
	public ChatList pageIndicator; // page indicator
	/**
	 * resultIds, resultTexts and resultLines are parallel: index i in each describes the same
	 * result. resetSearch clears all three together.
	 */
	private Vector resultIds = new Vector(); // result ids
	private Vector resultTexts = new Vector(); // result text
	private Vector resultLines = new Vector(); // result lines (save data)

	public SplitScreen nextButton;
	public SplitScreen prevButton;
	public TreeView resultTree;
	public static final String resultsTitle = LanguageManager.getString("sonuclar"); // search result
																			// text (group title)

	// paged search results cache
	private Hashtable pageCache = new Hashtable();

	// search parameters
	private String searchGender;
	private String searchCity;
	private String searchCountry;
	private String searchAgeRange;
	private int searchHasPhoto;

	// search result pagination
	private int pageCount;
	private int pageNumber;
	/**
	 * Holds the first argument of showPage, which is shown as the total in the group title.
	 */
	private int resultTotal = 0;

	public SearchResultsPage(final int id, final int x, final int y, final int width,
			final int height)
	{
		super(id, x, y, width, height, 16777215);

		// definitions

		// buttons
		this.prevButton = new SplitScreen(2, this, 0, 0, 0, 0, "local:/data/leftActive.png",
				"local:/data/leftPassive.png");
		this.nextButton = new SplitScreen(4, this, 0, 0, 0, 0, "local:/data/rightActive.png",
				"local:/data/rightPassive.png");
		// These are provisional positions. They are set again once pageIndicator exists, to centre
		// each button on it vertically.
		this.prevButton.setPosition(2, this.height - this.prevButton.height - 2);
		this.nextButton.setPosition(this.width - this.nextButton.width - 2, this.height
				- this.prevButton.height - 2);

		// page indicator
		this.pageIndicator = new ChatList(3, this, this.prevButton.x + this.prevButton.getWidth() - this.x + 2,
				this.height - 1 * this.lineHeight - 4, this.width - this.prevButton.getWidth() - this.nextButton.getWidth()
						- 8, this.lineHeight + 4);
		// Example of the centring below: a list 20 high and a button 12 high give a top offset of
		// (20-12)/2 = 4.
		this.pageIndicator.setLayout(1, 2, 16);

		this.prevButton.setPosition(2 - this.scrollX, this.pageIndicator.y
				+ (this.pageIndicator.getHeight() - this.prevButton.getHeight()) / 2 - this.y);
		this.nextButton.setPosition(this.width - this.nextButton.width - 2 - this.scrollX,
				this.pageIndicator.y + (this.pageIndicator.getHeight() - this.nextButton.getHeight()) / 2 - this.y);

		// result tree
		this.resultTree = new TreeView(1, this, 3, 2, this.width - 6, this.height
				- (this.pageIndicator.getHeight() > this.prevButton.getHeight() ? this.pageIndicator
						.getHeight()
						: this.prevButton.getHeight()) - 4);
		this.resultTree.setListener(this);

		// clear and reset
		this.resetSearch("");

		// actions
		this.resultTree.setNeighbors(-1, -1, -1, 4);
		// Neighbor values are the ids given to the children: 1 tree, 2 prev, 3 page indicator, 4
		// next.
		this.prevButton.setNeighbors(-1, 4, 1, 1);
		this.pageIndicator.setNeighbors(2, 4, 1, 1);
		this.nextButton.setNeighbors(2, -1, 1, 1);

		this.addChild(this.resultTree);
		this.addChild(this.prevButton);
		this.addChild(this.pageIndicator);
		this.addChild(this.nextButton);
		this.initialFocus = this.resultTree;

		// labels
		this.setLabels(LanguageManager.getString("ekle"), LanguageManager.getString("geri"));
	}

	private void showAddDialog()
	{
		// -1 means nothing is selected, so no dialog is shown. Otherwise the index is used
		// directly into resultTexts and resultIds.
		final int contactNo = this.resultTree.selectedGroup.getSelectedIndex();

		if (contactNo != -1)
		{
			// contactNo travels as the confirm's data argument and comes back in
			// onAccept/onReject.
			final String contactInfo = (String) this.resultTexts.elementAt(contactNo);

			// confirm addition

			MainCanvas.instance.alertPage
					.showConfirm(
							contactInfo + " <clr#0x000000/> "
									+ LanguageManager.getString("eklemeSoruText") + "?", this,
							LanguageManager.getString("ekle"), LanguageManager.getString("vazgec"),
							new Integer(contactNo));
		}
	}

	/**
	 * Goes to searchPage without adding anything.
	 */
	public void onReject(final Object data)
	{
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.searchPage);
	}

	/**
	 * data is the Integer from showAddDialog. It indexes resultIds, which still holds the page the
	 * dialog was opened on.
	 */
	public void onAccept(final Object data)
	{
		final int contactNo = ((Integer) data).intValue();
		galmeVia_2.messenger.addContact((String) this.resultIds.elementAt(contactNo));
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
	}

	private void clearResults()
	{
		// Only the cache is cleared here. The tree and the parallel vectors are emptied by
		// resetSearch.
		this.pageCache.clear();
	}

	private void resetSearch(final String message)
	{
		this.resultTree.clearGroups();
		this.resultTree.addGroup(SearchResultsPage.resultsTitle + message, 0);
		this.resultIds.removeAllElements();
		this.resultTexts.removeAllElements();
		this.resultLines.removeAllElements();
	}

	public void onTick()
	{
	}

	public void onShow()
	{
		if (this.focusedChild != null)
		{
			this.setFocusedChild(this.focusedChild);
		}
	}

	// caches the current page before moving to the previous or next one
	private void savePage()
	{
		// Copies the lines because resetSearch later calls removeAllElements on resultLines, which
		// would otherwise empty the cached page as well.
		final Vector newResult = new Vector();
		for (int i = 0; i < this.resultLines.size(); i++)
		{
			newResult.addElement(this.resultLines.elementAt(i));
		}

		// Keys are boxed page numbers. Hashtable compares them with equals, so a new Integer with
		// the same value finds the entry.
		this.pageCache.put(new Integer(this.pageNumber), newResult);
	}

	private void restorePage()
	{
		// if doesn't has in the cache, send search query
		if (!this.pageCache.containsKey(new Integer(this.pageNumber)))
		{
			// On a cache miss nothing is drawn here. The request carries the stored search
			// parameters and the new page number.
			galmeVia_2.messenger.sendFriendSearch(this.searchGender, this.searchCity,
					this.searchCountry, this.searchAgeRange, this.searchHasPhoto, this.pageNumber);
		}
		// restore page
		else
		{
			final Vector restoredPage = (Vector) this.pageCache.get(new Integer(this.pageNumber));

			// showPage must run before the rows are added, because it calls resetSearch, which
			// clears the tree and the vectors. Rebuilding "pageNumber/pageCount" and parsing it
			// back leaves both values unchanged.
			this.showPage(this.resultTotal, this.pageNumber + "/" + this.pageCount);

			for (int i = 0; i < restoredPage.size(); i++)
			{
				final String pageLine = (String) restoredPage.elementAt(i);
				// Nine space-separated fields in the order written by addResult: id, name, sex,
				// city, age, avatarCode, avatarUrl, country, intro. Name and intro are
				// URL-encoded so that they contain no separator, and addResult decodes them. An empty
				// intro is trimmed away with its separator, leaving eight fields.
				final String pageItem[] = SearchResultsPage.splitFields(pageLine, ' ');

				this.addResult(pageItem[0], pageItem[1], Integer
						.parseInt(pageItem[2]), Integer.parseInt(pageItem[3]), Integer
						.parseInt(pageItem[4]), Integer.parseInt(pageItem[5]), pageItem[6], Integer
						.parseInt(pageItem[7]), pageItem.length > 8 ? pageItem[8] : "");
			}
		}
	}

	public void onClick()
	{
		// a result was clicked in the tree
		this.showAddDialog();
	}

	public void onUpdate()
	{
	}

	/**
	 * Splits on every separator after trimming, giving separators+1 fields. Adjacent separators give
	 * empty fields: "a  b" yields {"a", "", "b"}. An empty line yields one empty field.
	 */
	private static String[] splitFields(String line, char separator)
	{
		line = line.trim();

		int i, tokens = 0;

		// find number of tokens
		for (i = 0; i < line.length(); i++)
		{
			if (line.charAt(i) == separator)
			{
				tokens++;
			}
		}
		tokens++;

		final String fields[] = new String[tokens];

		for (i = 0; i < tokens - 1; i++)
		{
			final int index = line.indexOf(separator);
			fields[i] = line.substring(0, index);
			line = line.substring(index + 1, line.length());
		}
		fields[tokens - 1] = line;

		return fields;
	}

	protected void onLeftAction()
	{
		// result tree focused: ask to add the selected result
		if (this.focusedChild == this.resultTree)
		{
			this.showAddDialog();
		}
	}

	protected void onRightAction()
	{
		// back to groups
		MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
	}

	/**
	 * The current page is saved before pageNumber changes, so it is cached under its own number.
	 * After "-1/-1" both numbers are -1 and neither branch runs.
	 */
	protected void onOkAction()
	{
		// user clicked 'next page' button

		if ((this.focusedChild == this.nextButton) && (this.pageNumber < this.pageCount))
		{
			this.savePage();
			this.pageNumber++;
			this.restorePage();
			// user clicked 'prev page' button
		}
		else if ((this.focusedChild == this.prevButton) && (this.pageNumber > 1))
		{
			this.savePage();
			this.pageNumber--;
			this.restorePage();
		}
	}

	public void setMenu(final PopupMenu list, final String item)
	{
	}

	public void configureSearch(final String gender, final String city, final String country,
			final String ageRange, final int hasPhoto)
	{
		this.searchGender = gender;
		this.searchCity = city;
		this.searchCountry = country;
		this.searchAgeRange = ageRange;
		this.searchHasPhoto = hasPhoto;
		// A new search starts at page 1 of 1 and drops pages cached for the previous query.
		this.pageNumber = 1;
		this.pageCount = 1;
		this.clearResults();
	}

	public void showPage(final int total, final String pageText)
	{
		this.resultTotal = total;
		// "-1/-1" signals no results. Otherwise the text is "n/m", e.g. "2/5" gives pageNumber 2
		// and pageCount 5.
		if (pageText.equals("-1/-1"))
		{
			this.pageNumber = -1;
			this.pageCount = -1;
			this.pageIndicator.setText("<clr#0x000000/> "
					+ LanguageManager.getString("sonucBulunamadi") + "!");
		}
		else
		{
			this.pageNumber = Integer.parseInt(pageText.substring(0, pageText.indexOf("/")));
			this.pageCount = Integer.parseInt(pageText.substring(pageText.indexOf("/") + 1));
			this.pageIndicator.setText("<clr#0xF06000/> " + pageText);
		}

		this.resetSearch(". " + LanguageManager.getString("toplam") + " :" + this.resultTotal);
		this.resultTree.selectGroup(0);
		this.resultTree.selectedGroup.setOpen(1);

		this.setFocusedChild(this.resultTree);
		MainCanvas.instance.repaint();
	}

	public void addResult(final String userID, final String name, final int sex, final int city,
			final int age, final int avatarCode, final String avatarUrl, final int country, final String intro)
	{
		// decode name and intro field
		final String expandedName = MessengerClient.decodeUrl(name);
		final String expandedIntro = MessengerClient.decodeUrl(intro);

		// The profile page's city list serves as a code-to-text lookup, read without moving its
		// selection; a code outside the list gives "".
		final Vector cities = MainCanvas.instance.searchPage.profileTab.cityList.items;
		final String cityStr = city >= 0 && city < cities.size() ? ((ListItem) cities.elementAt(city)).title : "";

		final String countryStr = galmeVia_2.countryNameByCode(country);

		// a non-zero code shows the name from countryNameByCode instead of the list text
		final String userCityStr = (country != 0) ? countryStr : cityStr;

		// Leaf numbers are 1-based: the first result on a page gets 1.
		final int resultNo = this.resultIds.size() + 1;
		final TreeLeaf leaf = this.resultTree.addLeaf(0, resultNo, this, expandedName + ", " + age
				+ ", " + userCityStr);

		String gender = "boy";
		// sex 0 selects the girl icon and any other value the boy icon.
		if (sex == 0)
		{
			gender = "girl";
		}
		leaf.setIcon(MainCanvas.imageCache.load("local:/data/sex/" + gender + ".png",
				null));

		this.resultIds.addElement(userID);

		// avatarCode 0 shows the gender icon in place of avatarUrl.
		if (avatarCode == 0)
		{
			this.resultTexts.addElement(" <clr#0xCC3703/> " + expandedName + "\n" + " <img#src=\""
					+ "local:/data/sex/" + gender + ".png" + "\"/> \n" + " <clr#0x000000/> " + age
					+ " , " + countryStr + " , " + userCityStr + "\n" + " <clr#0x717171/> ("
					+ expandedIntro + ")" + "\n\n");
		}
		else
		{
			this.resultTexts.addElement(" <clr#0xCC3703/> " + expandedName + "\n" + " <img#src=\""
					+ avatarUrl + "\"/> \n" + " <clr#0x000000/> " + age + " , " + countryStr + " , "
					+ userCityStr + "\n" + " <clr#0x717171/> (" + expandedIntro + ")" + "\n\n");
		}

		MainCanvas.instance.repaint();

		// saved for the page cache
		this.resultLines.addElement(userID + " " + MessengerClient.encodeUrl(expandedName) + " "
				+ sex + " " + city + " " + age + " " + avatarCode + " " + avatarUrl + " " + country
				+ " " + MessengerClient.encodeUrl(expandedIntro));
	}
}
