package horst.controls.o2;

/**
 * O2CheckboxGroup records which of its O2Checkboxes is selected, so that
 * only one of them is on at a given point in time.
 */
 public class O2CheckboxGroup
{
 /**
  * Only the selected member is kept. The group holds no list of its checkboxes.
  */
 private O2Checkbox selectedCheckbox;

/**
 * Constructs O2CheckboxGroup
 * <p>
 */
 public  O2CheckboxGroup()
  {
  }

/**
 * Returns the current choice for this checkbox group.  The current
 * choice is initially null.
 * <p>
 * @return the current choice, or null if no current choice.
 * @see #setSelectedCheckbox
 */
 public O2Checkbox getSelectedCheckbox()
  {
    return selectedCheckbox;
  }

/**
 * Sets the current choice to be the specified checkbox.
 * <p>
 * @param cb the specified checkbox.
 * @see #getSelectedCheckbox
 */
 public void setSelectedCheckbox(O2Checkbox cb)
  {
    // This only records cb. It changes no checkbox state and repaints nothing.
    selectedCheckbox = cb;
  }
}
