package horst;

import java.awt.Dimension;

import javax.swing.JTextField;

/** Text field that reports a settable preferred size.
	* @see javax.swing.JTextField
  */
public class TextInput extends JTextField {
	Dimension m_prefSize;

	/**
	 * Starts at 30x30 whatever the column count.
	 */
	public TextInput() {
		m_prefSize = new Dimension(30, 30);
	}

	public int getColumnWidth() {
		return super.getColumnWidth();
	}

	public Dimension getPreferredSize() {
		return m_prefSize;
	}

	/**
	 * Kept here so getPreferredSize returns it.
	 */
	public void setPreferredSize(Dimension dim) {
		m_prefSize = dim;
		super.setPreferredSize(dim);
	}
}
