package horst;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

public class TextAttributes {
	/**	Default r, g, b color used when rendering text
		* @see Color
	  */
	static Color m_defaultColor = Color.black;

	/**	Color to render text before focus/mouse change
		*/
	Color m_color;

	/**	Focus color during focus/mouse events on links
		*/
	Color m_focusColor = Color.red;

	String m_href;  // link
	/**	Value of target attribute for link
		*/
	String m_target;
	boolean bUnderline = false;

	/**	Font for rendering text
		*/
	Font m_font;

	/**	Hashtable to hold attributes
		*/
	private Hashtable m_atts = new Hashtable();

	/**	Hashtable to maintain font mappings from html font size values to font sizes
		*/
	private static Hashtable m_fontMapping = new Hashtable();

	// Font sizes
	private static int m_downSizeIncrement = 2;
	private static int m_upSizeIncrement = 4;

	/** Constructor

		@param defFont the base font
		*/
	public TextAttributes(Font defFont) {
		super();
		m_font = defFont;
		int defaultSize = m_font.getSize();

		m_color = m_defaultColor;
		// The mapping is static, so each new instance resets sizes for all of them from its own
		// font. Default 12 gives 8, 10, 12, 16, 20, 24, 28.
		m_fontMapping.put("1", new Integer(defaultSize-(2 * m_downSizeIncrement)));
		m_fontMapping.put("2", new Integer(defaultSize-(m_downSizeIncrement)));
		m_fontMapping.put("3", new Integer(defaultSize));
		m_fontMapping.put("4", new Integer(defaultSize + m_upSizeIncrement));
		m_fontMapping.put("5", new Integer(defaultSize + (2 * m_upSizeIncrement)));
		m_fontMapping.put("6", new Integer(defaultSize + (3 * m_upSizeIncrement)));
		m_fontMapping.put("7", new Integer(defaultSize + (4 * m_upSizeIncrement)));
	}

	/** Create a new font with the specified size.
	    The font size can also be specified with + or - values e.g.
		"+1" or "-1" and this indicates that the font size change
		is relative to the size of the given font.

		@param f Font to create a new font from using the name and
			style. Used to get original size.
		@param sz Size to enlarge or diminish font
		@return new font
	  */
	static Font createFont(Font f, String sz) {
		int size = getFontSize(f.getSize(), sz);
		return new Font(f.getName(), f.getStyle(), size);
	}

	/** Get the new font size
		@param origSize original size
		@param size new size to parse
		@return translated font size
		*/
	static int getFontSize(int origSize, String size) {
		size = size.trim();
		// Font sizes can be relative to the original (-1 or +2 etc)
		// or absolute, so look for pos or neg size
		int idx;
		if ((idx = size.indexOf('+')) != -1) {
			String val = size.substring(idx + 1);
			Integer i = Utilities.getInteger(val);
			if (i != null) {
				return origSize + i.intValue() * m_upSizeIncrement;
			}
		} else if ((idx = size.indexOf('-')) != -1) {
			Integer smallestSize = (Integer) m_fontMapping.get("1");
			String val = size.substring(idx + 1);
			Integer i = Utilities.getInteger(val);
			if (i != null) {
				int sz = origSize - i.intValue()*m_downSizeIncrement;
				if (sz < smallestSize.intValue()) {
					return smallestSize.intValue();
				} else {
					return sz;
				}
			}
		} else {
			Integer val = (Integer) m_fontMapping.get(size);
			if (val != null) {
				return val.intValue();
			}
		}
		return origSize;
	}

	/**	Set the attributes of the character elements from the text attributes
		* @param elem the character element
		*/
	void multiplexAttributes(Element elem) {
		// Set color and underline for char element
		elem.setAttribute("textcolor",  m_color);
		elem.m_focusColor = m_focusColor;
		String value = (String) elem.getAttribute("underline");
		if ((value == null) || value.equals("false")) {
			value = bUnderline ? "true" : "false";
			elem.setAttribute("underline",  value);
		}

		Enumeration e = m_atts.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			value = (String) m_atts.get(key);
			if (value != null) {
				if (elem.getAttribute(key) == null) {
					elem.setAttribute(key,  value);
				}
			}
		}

		// Last set href and target
		if ((m_href != null) && (m_href.length() > 0)) {
			if (elem.getAttribute("href") == null) {
				elem.setAttribute("href", m_href);
			}
		}
		if (m_target != null) elem.setAttribute("target", m_target);
	}

	/**	Set an attribute to the text attribute
		* @param key attribute key
		* @param object attribute object
		*/
	void setAttribute(String key, Object object) {
		m_atts.put(key, object);
	}

	/**	Copy the specified text attributes
		* @param copy the attributes object to copy
		*/
	TextAttributes(TextAttributes copy) {
		// Copy font
		Font copyFont = copy.m_font;
		m_font = new Font(copyFont.getName(), copyFont.getStyle(), copyFont.getSize());

		// Copy atts - take each value, or an empty String if there is none
		Hashtable ht = copy.m_atts;
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = (String) ht.get(key);
			if (value != null) {
				m_atts.put(key, value);
			} else {
				m_atts.put(key, new String(""));
			}
		}
		
		bUnderline = copy.bUnderline;
		m_color = copy.m_color;
		m_focusColor = copy.m_focusColor;
		m_href = copy.m_href;
		m_target = copy.m_target;
	}
}
