/*
 * Loads the interface strings for a language code and keeps the list of selectable languages. Text
 * comes from the bundled resource, else from the record store copy, else a download is started. It
 * is parsed from '*'-separated "key=value" entries into a static table keyed in upper case. The
 * language list is made of name/code pairs that are saved under langNamesFile as a count followed
 * by UTF strings. A downloaded file is written to the record store and confirmAndExit is called;
 * the table is not reparsed here.
 */
package galmeVia.services;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import galmeVia.galmeVia_2;
import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.listeners.ReadyListener;
import galmeVia.listeners.TextListener;

public final class LanguageManager implements ReadyListener, TextListener {

    /**
     * Each row is {display name, code}. The default is replaced by loadLanguages when a saved list
     * exists, or by setLanguages.
     */
    public static String[][] languages = {{"Türkçe", "tr"}, {"Arabic", "ar"},
            {"English", "en"}};

    public static String langNamesFile = "langNamesFile";

    /**
     * Starts as "-1", so the first setCurrentLang with a real code differs from it and triggers
     * parsing.
     */
    public static String currentLang = "-1";

    /**
     * Stays null until parseLang succeeds, so getString before then throws NullPointerException.
     */
    public static Hashtable strings;

    public static String generalSettingsKey = "genelAyarlar";
    public static String warningSettingsKey = "uyariAyarlar";

    public LanguageManager(String lang) {
        setCurrentLang(lang);

        loadLanguages();
    }

    public final void onReady() {
        MainCanvas.instance.alertPage.showDialog(
                getString("fontDegisikligiText"),
                MainCanvas.instance.loginPage, getString("tamam"), "");
    }

    public static String getString(String key) {
        // Keys are stored upper-cased, so lookups ignore case. An unknown key returns null.
        return (String) strings.get(key.toUpperCase());
    }

    public final String readLangFile(String myLang) {
        String langContent = null;

        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(
                    "/data/Lang_" + myLang + ".txt");
            // A missing resource makes getResourceAsStream return null, and the
            // NullPointerException here falls to the record store fallback.
            byte[] b = new byte[is.available()];
            is.read(b);
            langContent = new String(b, "UTF-8");
        } catch (Exception e) {
            langContent = galmeVia_2.recordStore.readString("Lang_" + myLang + ".txt");
        }

        if (langContent == null) {
            // null is returned while the download runs, so parseLang leaves strings untouched.
            downloadLangFile("Lang_" + myLang + ".txt");
        }
        return langContent;
    }

    private void downloadLangFile(String file) {
        ScrollPage parent = null;

        if (MainCanvas.instance.currentPage != null)
            parent = MainCanvas.instance.currentPage.parentPage;

        if (parent == null)
            parent = MainCanvas.instance.loginPage;

        MainCanvas.instance.loadingPage.showMessage(UiElement.toColorTag(UiElement.warningColor)
                + getString("dilDosyasiIndiriliyor"));

        // The file name is kept because onDownloaded receives the full URL but stores the bytes
        // under the bare name.
        pendingLangFile = file;

        DownloadThread th = new DownloadThread();
        // Mode 3 delivers raw bytes. parent is the page used for any error dialog.
        th.setup("http://www.langfiles.example/lang/" + file, 3,
                this, parent);
        th.start();
    }

    public static String pendingLangFile = "";

    public final void onDownloaded(Object data, String url) {
        galmeVia_2.recordStore.writeFile(pendingLangFile, (byte[]) data);
        MainCanvas.instance.chatSettingsPage.confirmAndExit();
    }

    public final void onTooLarge(String url) {
    }

    private void parseLang(String myLang) {
        String fullLangFile = readLangFile(myLang);
        if (fullLangFile == null)
            return;

        fullLangFile = fullLangFile.trim();
        strings = new Hashtable();
        String[] entries = galmeVia_2.splitString(fullLangFile, '*');

        for (int i = 0; i < entries.length; i++) {
            entries[i] = (entries[i].trim());
            entries[i] = galmeVia_2.convertTurkishChars(entries[i]);

            // The split is at the first '=', so "A=x=y" maps key "A" to "x=y". Entries without '='
            // are skipped.
            int index = entries[i].indexOf("=");
            if (index != -1) {
                strings.put(entries[i].substring(0, index).toUpperCase(),
                        entries[i].substring(index + 1));
            }
        }
    }


    private static void loadLanguages() {
        // The saved format is an int count followed by that many name/code UTF pairs, as written
        // by saveLanguages.
        if (!RecordFileStore.exists(langNamesFile)) {
            return;
        }

        try {
            DataInputStream dis = galmeVia_2.recordStore.openStream(langNamesFile);
            if (dis == null)
                return;
            int len = dis.readInt();

            languages = new String[len][2];
            for (int i = 0; i < len; i++) {
                languages[i][0] = dis.readUTF();
                languages[i][1] = dis.readUTF();
            }
        } catch (Exception ex) {
        }
    }

    public static void setLanguages(String str) {
        String[] langs = galmeVia_2.splitString(str, '&');

        if (langs != null) {
            // The strings alternate name and code, e.g. "English&en&Arabic&ar" gives two rows.
            // Integer division drops an odd trailing element.
            languages = new String[langs.length / 2][2];

            for (int i = 0; i < languages.length; ++i) {

                languages[i][0] = langs[i * 2];
                languages[i][1] = langs[i * 2 + 1];
            }
        }

        saveLanguages();
    }

    private void setCurrentLang(String lang) {
        // The file is reparsed only when the code changes. Passing the current code does nothing.
        if (currentLang.compareTo(lang) != 0) {
            currentLang = lang;
            parseLang(lang);
        }
    }

    private static void saveLanguages() {
        ByteArrayOutputStream os = null;
        DataOutputStream dos = null;

        try {
            os = new ByteArrayOutputStream();
            dos = new DataOutputStream(os);

            int len = languages.length;
            dos.writeInt(len);

            for (int i = 0; i < len; ++i) {
                dos.writeUTF(languages[i][0]);
                dos.writeUTF(languages[i][1]);
            }

            galmeVia_2.recordStore.writeFile(langNamesFile, os.toByteArray());
            dos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
