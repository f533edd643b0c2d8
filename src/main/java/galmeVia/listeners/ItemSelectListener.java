/*
 * Reports which index was selected in the given ExpandableList.
 */
package galmeVia.listeners;

import galmeVia.list.ExpandableList;

public interface ItemSelectListener {
  void onItemSelected(final ExpandableList list, final int index);
}
