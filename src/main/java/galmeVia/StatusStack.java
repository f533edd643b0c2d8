package galmeVia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shows the text for one of several keyed statuses on a label. A Hashtable keeps no order, so
 * "last" means last in enumeration order, not most recently pushed.
 */
public final class StatusStack
{

    private Hashtable items = new Hashtable();
    private ScrollingLabel label;

    public StatusStack(ScrollingLabel label)
    {
        this.label = label;
    }

    /**
     * Stores the text under the key and shows it on the label.
     * @param key
     * @param text
     */
    public final void push(String key, String text)
    {
        if (items.contains(key)) {
            items.remove(key);
        }
        // put replaces any earlier text stored under the same key.
        items.put(key, text);
        label.setText(text);
    }

    /**
     * Returns null when the table is empty.
     */
    private String peekLast()
    {
        Enumeration it = items.elements();
        String last = null;
        while (it.hasMoreElements()) {
            last = (String) it.nextElement();
        }
        return last;
    }

    public final void remove(String key)
    {
        //remove first
        items.remove(key);
        //then switch to last, or to default
        if (items.isEmpty()) {
            label.setText("");
        } else {
            label.setText(peekLast());
        }
    }

    /**
     * The text is only displayed, not stored. A later remove that empties the table therefore
     * shows "".
     */
    public final void showIfEmpty(String text)
    {
        if (items.isEmpty()) {
            label.setText(text);
        }
    }
}
