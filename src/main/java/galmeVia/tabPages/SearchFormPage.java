/*
 * A friend-search form with gender, country, city, minimum and maximum age lists and a photo
 * toggle. Choosing a country relists the cities: only list index 1 gets the full city list, while
 * any other choice leaves just the "any" entry. The left key submits. It requires the user's
 * profile to be published, otherwise it switches to tab 2 and shows an alert. It also rejects a
 * minimum age above the maximum. Otherwise it passes the criteria to the results tab, sends them
 * through messenger and switches to tab 1. The right key returns to tabsPage.
 */
package galmeVia.tabPages;

import galmeVia.ToggleItem;
import galmeVia.FormScreen;
import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.list.ExpandableList;
import galmeVia.list.PopupMenu;
import galmeVia.listeners.ItemSelectListener;
import galmeVia.services.LanguageManager;

public final class SearchFormPage extends FormScreen implements ItemSelectListener {

    /**
     * A field initialiser runs after the superclass constructor, so width here is the value the
     * superclass set.
     */
    public ExpandableList genderField = new ExpandableList(1, this, 5, 2, width - 16, 0, LanguageManager.getString("cinsiyet") + " : ");
    public ExpandableList countryField;
    public ExpandableList cityField;
    public ExpandableList minAgeField;
    public ExpandableList maxAgeField;
    public ToggleItem photoCheckBox;

    public SearchFormPage(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0x00FFFFFF);

        // The value "-1" is the "any" choice; the same value is used in the country and city
        // lists.
        genderField.addItem(LanguageManager.getString("farkEtmez"), "-1");
        genderField.addItem(LanguageManager.getString("bayan"), "0");
        genderField.addItem(LanguageManager.getString("bay"), "1");

        // The y argument is relative to the page: the previous field's absolute bottom plus a
        // 4-pixel gap, minus this.y.
        countryField = new ExpandableList(2, this, 5, genderField.y + genderField.getHeight() + 4 - this.y, this.width - 16, 0, LanguageManager.getString("ulke") + " : ");
        countryField.addItem(LanguageManager.getString("farkEtmez"), "-1");
        // Index 0 is "any", so countryCodes[i] sits at list index i + 1, and list index 1 is
        // countryCodes[0].
        for (int i = 0; i < galmeVia_2.countryCodes.length; ++i) {
            countryField.addItem(galmeVia_2.countryCodes[i][0], galmeVia_2.countryCodes[i][1]);
        }
        countryField.setSelectionListener(this);

        cityField = new ExpandableList(3, this, 5, countryField.y + countryField.getHeight() + 4 - this.y, this.width - 16, 0, LanguageManager.getString("sehir") + " :");
        // Fills the full city list regardless of the country selection; the list is only cut down
        // once a country is chosen.
        populateCities(true);

        minAgeField = new ExpandableList(4, this, 5, cityField.y + cityField.getHeight() + 4 - this.y, (this.width - 16) / 2, 0, LanguageManager.getString("minYas") + " : ");
        // Sits on the same row as minAgeField, just to its right, and each is half the form width.
        maxAgeField = new ExpandableList(5, this, minAgeField.x + minAgeField.getWidth() - this.x, cityField.y + cityField.getHeight() + 4 - this.y, (this.width - 16) / 2, 0, LanguageManager.getString("maksYas") + " : ");
        // List index i holds age 10 + i, from 10 to 89, so index 8 is 18 and index 15 is 25.
        for (int age = 10; age < 90; ++age) {
            minAgeField.addItem("" + age, "" + age);
            maxAgeField.addItem("" + age, "" + age);
        }
        minAgeField.setSelectedIndex(8);
        maxAgeField.setSelectedIndex(15);

        photoCheckBox = new ToggleItem(6, this, 5, minAgeField.y + minAgeField.getHeight() + 4 - this.y, this.width - 16);
        photoCheckBox.label = LanguageManager.getString("fotografliOlsun") + " : ";
        photoCheckBox.setChecked(false);

        // Neighbour ids follow the layout: the fourth argument is the field below, the third the
        // one above, and the two age fields point at each other sideways.
        genderField.setNeighbors(-1, -1, -1, 2);
        countryField.setNeighbors(-1, -1, 1, 3);
        cityField.setNeighbors(-1, -1, 2, 4);
        minAgeField.setNeighbors(-1, 5, 3, 6);
        maxAgeField.setNeighbors(4, -1, 3, 6);
        photoCheckBox.setNeighbors(-1, -1, 4, -1);

        addChild(genderField);
        addChild(countryField);
        addChild(cityField);
        addChild(minAgeField);
        addChild(maxAgeField);
        addChild(photoCheckBox);
        // Called after all children are added, so the content height includes the last one.
        updateContentHeight();
        setLabels(LanguageManager.getString("ara"), LanguageManager.getString("geri"));
        initialFocus = genderField;
    }

    public final void onHide() {
    }

    public final void onShow() {
        if (focusedChild != null) {
            // Refocuses the child that had focus, so returning to the form keeps the user's place.
            setFocusedChild(focusedChild);
        }
    }

    private void populateCities(boolean populate) {
        cityField.clearItems();
        cityField.addItem(LanguageManager.getString("farkEtmez"), "-1");
        if (populate) {
            // City values are indexes into galmeVia_2.cityNames.
            for (int i = 0; i < galmeVia_2.cityNames.length; ++i) {
                cityField.addItem(galmeVia_2.cityNames[i], "" + i);
            }
        }
    }

    public final void onItemSelected(ExpandableList list, int index) {
        if (list.equals(countryField)) {
            // Cities are listed only when index is 1. Any other country leaves only the "any"
            // entry.
            if (index == 1) {
                populateCities(true);
            } else {
                populateCities(false);
            }
        }
    }

    public final void onPause() {
    }

    protected final void onLeftAction() {
        submitSearch();
    }

    protected final void onRightAction() {
        MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
    }

    protected final void onOkAction() {
    }

    private void submitSearch() {
        if (!MainCanvas.instance.searchPage.profileTab.published) {
            MainCanvas.instance.searchPage.tabContainer.selectTabAt(2);
            MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("profilaktifDegil"), MainCanvas.instance.searchPage,
                    LanguageManager.getString("tamam"), "");
            return;
        }
        int minAge = Integer.parseInt(minAgeField.getSelectedValue());
        int maxAge = Integer.parseInt(maxAgeField.getSelectedValue());
        int hasPhoto = 0;
        if (photoCheckBox.checked) {
            hasPhoto = 1;
        }
        // Equal ages pass, so a range such as "30-30" is allowed.
        if (minAge > maxAge) {
            MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("gecersizYasAraligi"), MainCanvas.instance.searchPage,
                    LanguageManager.getString("tamam"), "");
            return;
        }
        // The age range goes as "min-max", for example "18-25". The results page gets the same
        // criteria before the request goes out, so a quick answer is not reset by them.
        MainCanvas.instance.searchPage.resultsTab.configureSearch(genderField.getSelectedValue(), cityField.getSelectedValue(),
                countryField.getSelectedValue(), minAgeField.getSelectedValue() + "-" + maxAgeField.getSelectedValue(),
                hasPhoto);
        // The final argument is 1 in every call from this form.
        galmeVia_2.messenger.sendFriendSearch(genderField.getSelectedValue(), cityField.getSelectedValue(),
                countryField.getSelectedValue(), minAgeField.getSelectedValue() + "-" + maxAgeField.getSelectedValue(),
                hasPhoto, 1);
        MainCanvas.instance.searchPage.tabContainer.selectTabAt(1);
    }

    public final void setMenu(PopupMenu menu, String value) { }
}
