package horst.controls;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * The drop-down list of a SELECT tag. The document adds its options one by one.
 */
public class HChoice extends JComboBox
{
    /**
     * The value of each option, in the order of the items.
     */
    Vector m_values = new Vector();

    public HChoice()
    {
    }

    /**
     * Adds an option. An option marked selected becomes the chosen one.
     *
     * @param text The option's text.
     * @param optionAttributes The attributes of its OPTION tag.
     */
    public void add(String text, Hashtable optionAttributes)
    {
	text = text.trim();
	String value = (String) optionAttributes.get("value");
	m_values.addElement(value != null ? value : text);
	addItem(text);

	if (optionAttributes.get("selected") != null) {
	    setSelectedIndex(getItemCount() - 1);
	}
    }

    /**
     * @return The chosen option's value attribute, else its text; null when there are no options.
     */
    public String getValue()
    {
	int idx = getSelectedIndex();
	if (idx < 0) {
	    return null;
	}
	return (String) m_values.elementAt(idx);
    }
}
