/*
 * Callbacks for a typed toggle, a confirm, and an item selection.
 */
package app.ui.dialog;

public interface DialogListener {

    void onToggle(boolean selected, int type);

    void onConfirm();

    void onItemSelected(int position, boolean selected);
}
