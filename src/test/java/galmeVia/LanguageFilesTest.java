/*
 * Gathers every language key the code uses: two constant keys plus each string literal passed
 * directly to getString in the main sources. It then parses each bundled language file into the
 * keys it defines and asserts that none is missing. All keys are uppercased on both sides, so the
 * check ignores case.
 */
package galmeVia;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import galmeVia.services.LanguageManager;

/** Every key the code looks up is in both bundled language files (a missing one makes widgets throw). */
public class LanguageFilesTest {
    @Test
    public void bundledLanguagesHoldEveryKeyTheCodeLooksUp() throws Exception {
        Set<String> keys = new HashSet<String>();
        keys.add(LanguageManager.generalSettingsKey.toUpperCase());
        keys.add(LanguageManager.warningSettingsKey.toUpperCase());
        // Only calls of the form getString("key") match; keys passed in a variable or built at run
        // time are not found, which is why the two constant keys are added by hand above.
        Pattern lookup = Pattern.compile("getString\\(\"([^\"]+)\"\\)");
        for (File f : sources(new File("src/main/java"), new java.util.ArrayList<File>())) {
            Matcher m = lookup.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                keys.add(m.group(1).toUpperCase());
            }
        }
        for (String lang : new String[] {"en", "tr"}) {
            Set<String> defined = new HashSet<String>();
            String text = new String(Files.readAllBytes(new File("src/main/resources/data/Lang_" + lang + ".txt").toPath()), StandardCharsets.UTF_8);
            // Entries are separated by '*', and each one's key is the text before its first '='.
            for (String entry : text.split("\\*")) {
                int eq = entry.indexOf('=');
                // eq > 0 skips pieces with no '=' or starting with it; "  abc = x" yields "ABC".
                if (eq > 0) {
                    defined.add(entry.substring(0, eq).trim().toUpperCase());
                }
            }
            Set<String> missing = new HashSet<String>(keys);
            missing.removeAll(defined);
            assertTrue("Lang_" + lang + " lacks " + missing, missing.isEmpty());
        }
    }

    /**
     * Walks dir recursively, adding each .java file it finds to out, and returns out for chaining.
     */
    private static java.util.List<File> sources(File dir, java.util.List<File> out) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                sources(f, out);
            } else if (f.getName().endsWith(".java")) {
                out.add(f);
            }
        }
        return out;
    }
}
