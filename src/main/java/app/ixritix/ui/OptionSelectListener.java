/*
 * Callback that receives the chosen option's index together with its WordInfo.
 */
package app.ixritix.ui;

public interface OptionSelectListener {
    void onOptionSelected(int optionIndex, WordInfo word);
}
