/*
 * MIDlet entry point that holds the app's global state: settings (font size, locale, color theme),
 * the install id, lookup tables for smileys, themes, countries and cities, and shared services.
 * The constructor runs init. init reads the two stored records, applies the theme, shows the
 * MainCanvas, starts the messenger client and builds the pages on a separate thread. Static
 * helpers then let other code reach the contact list, play notices, switch screens and split or
 * format strings. Many helpers go through mainCanvas or MainCanvas.instance, so they need init,
 * and for tabsPage also layoutPages, to have run.
 */
package galmeVia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import galmeVia.services.LanguageManager;
import galmeVia.services.MessengerClient;
import galmeVia.services.RecordFileStore;
import galmeVia.services.SoundPlayer;

public class galmeVia_2
        extends MIDlet {
    /**
     * loadPreferences maps the stored mode 0, 1 and 2 to small, medium and large. Any other stored
     * mode leaves this default.
     */
    public static int fontSize = Font.SIZE_SMALL;
    /**
     * Name of the record that holds installId.
     */
    public static String storeName = "systemFile10";
    /**
     * Stays empty until loadInstallId reads a stored value.
     */
    public static String installId = "";
    /**
     * Set to "tr" or "en" from the device locale in init, then possibly replaced by the stored
     * preference, which can be any string.
     */
    public static String locale = "en";
    /**
     * Row index into colorThemes used by applyColorTheme; loadPreferences may replace it with the
     * stored value.
     */
    public static int colorTheme = 0;
    public static galmeVia_2 instance;
    public static MainCanvas mainCanvas;
    public static MessengerClient messenger;
    /**
     * True when the platform property starts with "RIM", ignoring case.
     */
    public static boolean isRim = false;
    public static RecordFileStore recordStore;
    /**
     * The platform property, then "&", then versionString.
     */
    public static String platformInfo = "";
    public static SoundPlayer notifier;
    public static LanguageManager strings;
    public static String platform = System.getProperty("microedition.platform");
    public static String versionString = "ver.0.5 Beta";
    public static String[] smileyCodes = new String[]{":)", ":D", ";)", ":-O", ":P", "(H)", ":@", ":S", ":$", ":(", ":'(", ":|", "8o|",
                                                      "8-|", "+o(", "<:o)", "|-)", "*-)", "(L)", "(U)", "(K)", "(F)", "(W)", "(})", "({)", "*-)", ":-#",
                                                      ":-*", "^o)", "(A)", "(@)", "(&)", "(S)", "(*)", "(#)", "(R)"};

    /**
     * Each row is one theme, indexed by colorTheme through applyColorTheme; there are ten rows,
     * so theme numbers 0 to 9 are valid.
     */
    public static int[][] colorThemes = new int[][] {
            
            { 16745474, 16038447, 8138242, 16711680, 15753216, 14737632, 8421504, 2772624, 11127788,
            12902911, 13821690, 14807290},

            { 0, 7763574, 1048346, 1048346, 3526716, 14737632, 11974069, 5263440, 0, 11709612,
            13882066, 15855856},

            {4317474, 5484865, 8138242, 552326, 5088442, 14737632, 11974069, 3903530, 11136171,
            13631428, 14351058, 14809826},

            {16400448, 16658223, 16777215, 16777215, 16658223, 14737632, 11974069, 12388874, 16658223, 16746118,
            16763080, 16640232},
            
            { 16773940, 16178438, 8138242, 16015899, 15971140, 14737632, 11974069, 16095767, 16511854, 16513713,
            16382674, 16777185},
            
            { 9432917, 2876868, 1098659, 369691, 1098659, 14148577, 6796402, 633375, 2220736, 9500645, 13301486,
            15203320},
            
            {2652628, 1663926, 16777215, 1663926, 2652628, 14737632, 11974069, 14905120, 16561541, 16437169, 16377304,
            16577260},
            
            {16662959, 15603861, 16777215, 16777215, 5460306, 14737632, 11974069, 13763965, 16540348, 16489940,
            16436968, 16640757},
            
            {15604977, 13173452, 16777215, 16775302, 11731638, 14737632, 11974069, 11731638, 15604977, 16352763,
            16498428, 16572668},
            
            { 13684686, 12302527, 5988730, 5988730, 11122112, 14672109, 11514307, 12302527, 13684686, 14408673,
            15000809, 15921908}};
        
    /**
     * Pairs of {name, numeric code as text}. Codes are not in row order, and a name can appear
     * with two codes, so lookups search by code.
     */
    public static String[][] countryCodes = new String[][] {{"Türkiye", "0"}, {"Algeria", "1"}, {"Argentina", "2"},
    {"Australia", "49"}, {"Azerbaijan", "58"}, {"Bosnia and Herzegovina", "52"}, {"Brazil", "3"},
    {"Britain", "4"}, {"Brunei", "48"}, {"Bulgaria", "5"}, {"Canada", "6"}, {"Chile", "50"},
    {"Cuba", "7"}, {"Denmark", "8"}, {"Egypt", "9"}, {"England", "10"}, {"Estonia", "11"},
    {"Finland", "12"}, {"France", "13"}, {"Germany", "14"}, {"Greece", "15"}, {"Hungary", "16"},
    {"Indonesia", "45"}, {"Iraq", "17"}, {"Israel", "18"}, {"Italy", "19"}, {"india", "20"},
    {"Jamaica", "21"}, {"Japan", "22"}, {"Jordan", "23"}, {"Kawait", "24"}, {"Kazakstan", "55"},
    {"Kenya", "53"}, {"Kyrgyzstan", "56"}, {"Lethonia", "25"}, {"Macedonia", "54"}, {"Mexico ", "26"},
    {"Morocco", "27"}, {"Nederland", "28"}, {"Nicaragua", "29"}, {"North Cyprus Turkish Republic", "59"},
    {"Norway", "30"}, {"Pakistan", "31"}, {"Pakistan", "47"}, {"Palestinian", "44"},
    {"Persia", "32"}, {"Poland", "33"}, {"Portugal", "34"}, {"Romania", "35"}, {"Russia", "36"},
    {"Scotland", "37"}, {"South Africa", "38"}, {"Spain", "39"}, {"Sweden", "40"}, {"Syria", "41"},
    {"Thailand", "42"}, {"Thailand", "46"}, {"Tunisia", "57"}, {"Turkmenistan", "60"}, {"USA", "43"},
    {"Uzbekistan", "61"}, {"Yemen", "51"}};
    
    /**
     * İstanbul, Ankara and İzmir come first, followed by the other city names.
     */
    public static String[] cityNames = new String[] {
        "İstanbul", "Ankara", "İzmir", "Adana", "Adıyaman", "Afyon", "Ağrı", "Aksaray", 
        "Amasya", "Antalya", "Ardahan", "Artvin", "Aydın", "Balıkesir", "Bartın", "Batman", 
        "Bayburt", "Bilecik", "Bingöl", "Bitlis", "Bolu", "Burdur", "Bursa", "Çanakkale", 
        "Çankırı", "Çorum", "Denizli", "Diyarbakır", "Düzce", "Edirne", "Elazığ", "Erzincan", 
        "Erzurum", "Eskişehir", "Gaziantep", "Giresun", "Gümüşhane", "Hakkari", "Hatay", 
        "Iğdır", "Isparta", "İçel-Mersin", "Kahramanmaraş", "Karabük", "Karaman", "Kars", 
        "Kastamonu", "Kayseri", "Kırıkkale", "Kırklareli", "Kırşehir", "Kilis", "Kocaeli(İzmit)", 
        "Konya", "Kütahya", "Malatya", "Manisa", "Mardin", "Muğla", "Muş", "Nevşehir", "Niğde", 
        "Ordu", "Osmaniye", "Rize", "Sakarya", "Samsun", "Siirt", "Sinop", "Sivas", "Şanlıurfa",
        "Şırnak", "Tekirdağ", "Tokat", "Trabzon", "Tunceli", "Uşak", "Van", "Yalova", "Yozgat", 
        "Zonguldak"};
        
        
        
    /**
     * Returns 0 only for exactly "tr" and 1 for anything else, including a stored locale other
     * than "en".
     */
    public static int getLanguageFlag() {
        if (locale.compareTo("tr") == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Compares the code's decimal text with the second column and returns the first matching row,
     * or -1. For example, 49 returns 3 (Australia).
     */
    public static int indexOfCountry(int code) {
        for (int index = 0; index < countryCodes.length; ++index) {
            if (countryCodes[index][1].compareTo("" + code) == 0) {
                return index;
            }
        }

        return -1;
    }

    /**
     * 9:05 in the evening gives "21:05".
     */
    public static String currentTime() {
        Date now = new Date();
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTime(now);
        return twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
    }

    /**
     * Same search as indexOfCountry but returns the name, or "" when no row matches. For example,
     * 13 gives "France".
     */
    public static String countryNameByCode(int code) {
        for (int index = 0; index < countryCodes.length; ++index) {
            if (countryCodes[index][1].compareTo("" + code) == 0) {
                return countryCodes[index][0];
            }
        }

        return "";
    }

    // Maps ISO-8859-9 characters read as Latin-1 back to their Turkish letters
    public static String convertTurkishChars(String text) {
        // The result is built one character at a time; only chars 253, 240, 254, 221 and 222 are
        // replaced. For example, char 253 becomes "ı".
        String result = "";

        for (int index = 0; index < text.length(); ++index) {
            if (text.charAt(index) == 253) {
                result = result + "ı";
            } else if (text.charAt(index) == 240) {
                result = result + "ğ";
            } else if (text.charAt(index) == 254) {
                result = result + "ş";
            } else if (text.charAt(index) == 221) {
                result = result + "İ";
            } else if (text.charAt(index) == 222) {
                result = result + "Ş";
            } else {
                result = result + text.charAt(index);
            }
        }

        return result;
    }

    /**
     * instance is set before init runs, and init sets it again.
     */
    public galmeVia_2() {
        instance = this;
        this.init();
    }

    /**
     * The order of these steps matters. recordStore must exist before either load runs.
     * loadPreferences may overwrite the device locale and colorTheme, so the theme and
     * LanguageManager are set up only afterwards.
     */
    public final void init() {
        instance = this;
        recordStore = new RecordFileStore();
        mainCanvas = new MainCanvas();
        platformInfo = System.getProperty("microedition.platform") + "&" + versionString;
        if (platform.toUpperCase().startsWith("RIM")) {
            isRim = true;
        }


        String deviceLocale;
        // Any locale starting with "tr" in any case, such as "tr-TR", selects Turkish; a missing
        // property gives English.
        if ((deviceLocale = System.getProperty("microedition.locale")) != null && deviceLocale.toUpperCase().startsWith("TR")) {
            locale = "tr";
        } else {
            locale = "en";
        }

        // loadInstallId runs first; loadPreferences reads a separate record, "settingFile05".
        loadInstallId();
        loadPreferences();
        applyColorTheme(colorTheme);
        strings = new LanguageManager(locale);
        // The canvas is shown before any page exists; paint and the input handlers skip work while
        // currentPage is null.
        setScreen(mainCanvas);
        messenger = new MessengerClient();
        messenger.start();
        // Pages are built off the startup thread. Until layoutPages ends by showing the system
        // page, input to the canvas is ignored.
        new Thread() {
            public final void run() {
                galmeVia_2.mainCanvas.layoutPages();
            }
        }.start();
    }

    /**
     * Reads one UTF string from the record. If the record is missing, or if it cannot be opened or
     * read, a new record holding the current time in milliseconds is written. installId keeps its
     * previous value on that run.
     */
    public static void loadInstallId() {
        if (RecordFileStore.exists(storeName)) {
            try {
                DataInputStream input;
                if ((input = recordStore.openStream(storeName)) != null) {
                    // readUTF reads the same length-prefixed format that writeUTF writes below.
                    installId = input.readUTF();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);

        try {
            output.writeUTF("" + System.currentTimeMillis());
            recordStore.writeFile(storeName, buffer.toByteArray());
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the contact list, then repeatedly selects tab 1 and closes it until one tab is left,
     * so the first tab is always kept.
     */
    public static void clearSession() {
        MainCanvas.instance.tabsPage.contactList.clear();

        while (MainCanvas.instance.tabsPage.tabContainer.getTabCount() > 1) {
            MainCanvas.instance.tabsPage.tabContainer.selectTabAt(1);
            MainCanvas.instance.tabsPage.tabContainer.closeCurrent();
        }

    }

    /**
     * Copies the first nine entries of the theme's row into UiElement's static colors; the last
     * three of each twelve-entry row are not read here. A theme outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException. Elements pick up the new colors on their next paint.
     */
    public static void applyColorTheme(int theme) {
        UiElement.borderColor = colorThemes[theme][0];
        UiElement.panelColor = colorThemes[theme][1];
        UiElement.highlightColor = colorThemes[theme][2];
        UiElement.scrollBarColor = colorThemes[theme][3];
        UiElement.textColor = colorThemes[theme][4];
        UiElement.labelColor = colorThemes[theme][5];
        UiElement.dividerColor = colorThemes[theme][6];
        UiElement.selectedColor = colorThemes[theme][7];
        UiElement.accentColor = colorThemes[theme][8];
    }

    /**
     * Trims the text, counts the separators to size the array, then cuts off one part per
     * separator. Empty parts are kept and inner parts are not trimmed. Example: " a,,b " with ','
     * gives "a", "" and "b"; an empty string gives one empty part.
     */
    public static String[] splitString(String text, char separator) {
        text = text.trim();
        int count = 0;

        for (int index = 0; index < text.length(); ++index) {
            if (text.charAt(index) == separator) {
                ++count;
            }
        }

        count += 1;
        String[] parts = new String[count];

        for (int part = 0; part < count - 1; ++part) {
            int position = text.indexOf(separator);
            parts[part] = text.substring(0, position);
            text = text.substring(position + 1, text.length());
        }

        parts[count - 1] = text;
        return parts;
    }

    /**
     * This helper and the three after it only forward to tabsPage.contactList, so they need
     * layoutPages to have finished.
     */
    public static void addContactGroup(String name, int id) {
        mainCanvas.tabsPage.contactList.addGroup(name, id);
    }

    public static void showMessage(String message) {
        mainCanvas.tabsPage.contactList.appendToSelectedChat(message);
    }

    public static void addContact(String nick, String status, String statusMessage, int statusLevel, int groupIndex, int cameraState) {
        mainCanvas.tabsPage.contactList.addStatusItem(nick, status, statusMessage, statusLevel, groupIndex, cameraState);
    }

    public static void showMessageFrom(int userId, String message) {
        mainCanvas.tabsPage.contactList.appendItemMessage(userId, message);
    }

    /**
     * One SoundPlayer is reused: it is created on first use, and on later calls the current sound
     * is stopped before the new one plays.
     */
    public static void showNotice(String sound) {
        if (notifier == null) {
            notifier = new SoundPlayer();
        } else {
            notifier.stop();
        }

        notifier.play(sound, false);
    }

    /**
     * Values 0 to 9 get a leading zero: 7 gives "07" and 12 gives "12".
     */
    public static String twoDigits(int value) {
        return value > 9 ? "" + value : "0" + value;
    }

    public void pauseApp() {
    }

    public void startApp() {
    }

    /**
     * The record is read as an int mode, a UTF locale and an int theme, in that order. If the
     * record is missing or cannot be opened, nothing changes. If reading fails partway, the fields
     * read before the failure keep their new values. colorTheme is taken as stored and used
     * unchecked by applyColorTheme in init.
     */
    public static void loadPreferences() {
        try {
            if (!RecordFileStore.exists("settingFile05")) {
                return;
            }

            DataInputStream input;
            if ((input = recordStore.openStream("settingFile05")) == null) {
                return;
            }

            int mode = input.readInt();
            locale = input.readUTF();
            colorTheme = input.readInt();
            if (mode == 0) {
                fontSize = Font.SIZE_SMALL;
            } else if (mode != 1) {
                if (mode == 2) {
                    fontSize = Font.SIZE_LARGE;
                }
            } else {
                fontSize = Font.SIZE_MEDIUM;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void repaintMain() {
        mainCanvas.repaint();
    }

    /**
     * Each pass replaces the first remaining match in the already rewritten text. Example: "a" to
     * "b" in "aXa" gives "bXb". target must be non-empty and must not occur in replacement,
     * because the search always restarts from the start of the rewritten text.
     */
    public static String replaceAll(String source, String target, String replacement) {
        int position;
        String result;
        for (result = source; (position = result.indexOf(target)) != -1; result = result.substring(0, position) + replacement
                + result.substring(position + target.length(), result.length())) {
            ;
        }

        return result;
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Full-screen mode is entered again each time the canvas is shown; any other displayable is
     * shown as it is.
     */
    public static void setScreen(Displayable screen) {
        if (screen != null && screen.equals(mainCanvas)) {
            MainCanvas.instance.enterFullScreen();
        }

        Display.getDisplay(instance).setCurrent(screen);
    }

    /**
     * Uses alertPage, so it needs layoutPages to have run. The button text comes from
     * LanguageManager's "geri" entry, and an empty string is passed as the last argument.
     */
    public static void showScreenWithBack(String message, ScrollPage page) {
        MainCanvas.instance.alertPage.showDialog(message, page, LanguageManager.getString("geri"), "");
    }

    /**
     * The messenger logs out first, then the contact list and every tab except the first are
     * cleared.
     */
    public static void logOut() {
        messenger.logout();
        clearSession();
    }

    /**
     * instance becomes null after notifyDestroyed, so helpers that use it, such as setScreen and
     * vibrate, cannot run after this.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Any exception from the display is ignored, so devices without vibration continue silently.
     */
    public static void vibrate(int duration) {
        try {
            Display.getDisplay(instance).vibrate(duration);
        } catch (Exception e) {
        }

    }
}
