/*
 * Represents one node of a parsed HTML document: a type code, an attribute table, a parent with
 * ordered children, and an inclusive range m_p0..m_p1 into the document's text buffer. Each
 * element also keeps related elements that focus changes are pushed to. A second list and the
 * m_orig pointers keep the state set at creation or by setTextPointers, so reset can undo later
 * splits and pointer moves. setDocument, dereference and reset walk the subtree recursively.
 */
package horst;

import horst.parser.HTMLDefs;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Element {
    public Vector m_children = new Vector();

    /**
     * Elements that share this element's focus state; replaceRelatedElement edits this list only.
     */
    public Vector m_relatedElements = new Vector();
    /**
     * Copy of the related list as built by addRelatedElement; reset refills m_relatedElements from
     * it.
     */
    public Vector m_origRelatedElements = new Vector();
    public Hashtable m_attributes = new Hashtable(10);

    Element m_parent;
    Element m_anchor;
    HTMLDocument m_doc;

    int m_type;

    /**
     * Current inclusive start and end offsets into the text buffer; m_origP0 and m_origP1 hold
     * what reset restores.
     */
    int m_p0;
    int m_p1;
    int m_origP0;
    int m_origP1;
    int m_textbufferPosition = -1;

    Font m_font;
    boolean m_bDrawFocusBox;
    boolean m_bHasFocus;
    boolean m_bInPreformat = false;
    boolean m_bSplit = false;
    Color m_focusColor = Color.red;

    public Element(int type) {
	m_type = type;
	m_bInPreformat = false;
    }

    public Element(int type, int start, int end) {
	m_type = type;
	m_p0 = start;
	m_p1 = end;
	m_origP0 = start;
	m_origP1 = end;
    }

    /**
     * Copies position, type, font, focus and document fields but shares the same attribute
     * Hashtable, so setAttribute on either element is seen by both; children, related elements and
     * parent start empty or null.
     */
    public Element(Element copy) {
	m_origP0 = copy.m_origP0;
	m_origP1 = copy.m_origP1;

	m_p0 = copy.m_p0;
	m_p1 = copy.m_p1;

	m_attributes = copy.getAttributes();

	m_type = copy.getType();
	m_font = copy.getFont();
	m_bHasFocus = copy.getHasFocus();
	m_focusColor = copy.getFocusColor();
	m_bDrawFocusBox = copy.getDrawFocusBox();
	m_doc = copy.getDocument();
	m_bInPreformat = copy.m_bInPreformat;
	m_anchor = copy.m_anchor;
    }

    public void addChild(Element e) {
	m_children.addElement(e);
	e.m_parent = this;
    }

    void addRelatedElement(Element e) {
	m_relatedElements.addElement(e);
	m_origRelatedElements.addElement(e);
    }

    /**
     * Depth first: children are cleared before this element drops its links, attributes and lists.
     */
    void dereference() {
	Enumeration e = m_children.elements();
	while (e.hasMoreElements()) {
	    ((Element) e.nextElement()).dereference();
	}

	m_parent = null;
	m_anchor = null;
	m_doc = null;
	m_attributes.clear();
	m_relatedElements.removeAllElements();
	m_origRelatedElements.removeAllElements();
	m_children.removeAllElements();
    }

    public Object getAttribute(Object name) {
	return m_attributes.get(name);
    }

    public Hashtable getAttributes() {
	return m_attributes;
    }

    /**
     * Copies buffer indexes m_p0 through m_p1 inclusive, so m_p0 = 3 and m_p1 = 5 yield the 3
     * chars at 3, 4 and 5. A negative start, an end before the start or a missing buffer yields
     * null.
     */
    public char[] getCharData() {
	if ((m_p0 >= 0) && (m_p1 >= m_p0)) {
	    StringBuffer buf = getDocument().getTextBuffer();

	    if (buf != null) {
		char data[] = new char[(m_p1 - m_p0) + 1];

		buf.getChars(m_p0, m_p1 + 1, data, 0);

		return data;
	    }
	}
	return null;
    }

    public Vector getChildren() {
	return m_children;
    }

    public HTMLDocument getDocument() {
	return m_doc;
    }

     protected boolean getDrawFocusBox() {
	 return m_bDrawFocusBox;
     }

    public Element getElementAt(int index) {
	return (Element) m_children.elementAt(index);
    }

    public int getElementCount() {
	return m_children.size();
    }

    public int getElementIndex(Element e) {
	return m_children.indexOf(e);
    }

    protected Color getFocusColor() {
	return m_focusColor;
    }

    public Font getFont() {
	return m_font;
    }

    protected boolean getHasFocus() {
	return m_bHasFocus;
    }

    public String getName() {
	return HTMLDefs.getName(m_type);
    }

    public Element getParent() {
	return m_parent;
    }

    Element[] getRelatedElements() {
	Element elems[] = new Element[m_relatedElements.size()];
	m_relatedElements.copyInto(elems);

	return elems;
    }

    public int getTextBufferPointerEnd() {
	return m_p1;
    }

    public int getTextBufferPointerStart() {
	return m_p0;
    }

    public int getType() {
	return m_type;
    }

    /**
     * Inserts only at an existing position 0 through size - 1; an index equal to the size, any
     * index on an empty list, and a null element are ignored.
     */
    public void insertElementAt(Element e, int idx) {
	if (e != null) {
	    if (idx <= (m_children.size() - 1)) {
		m_children.insertElementAt(e, idx);
		e.m_parent = this;
	    }
	}
    }

    public boolean isAttributeDefined(Object key) {
	return m_attributes.containsKey(key);
    }

    public boolean isLink() {
	return getAttribute("href") != null;
    }

    /**
     * Only the related elements change; this element's own box flag is left as it is.
     */
    protected void propagateDrawFocusBox(boolean bDraw) {
	Enumeration e = m_relatedElements.elements();
	while (e.hasMoreElements()) {
	    Element elem = (Element) e.nextElement();
	    elem.setDrawFocusBox(bDraw);
	}
    }

    /**
     * Losing focus clears this element's box; each related element gets setFocus and then this
     * element's box flag, so on gain they copy whatever box flag this element already had.
     */
    protected void propagateFocus(boolean bFocus) {
	m_bHasFocus = bFocus;

	if (!bFocus) {
	    m_bDrawFocusBox = false;
	}

	Enumeration e = m_relatedElements.elements();
	while (e.hasMoreElements()) {
	    Element elem = (Element) e.nextElement();
	    elem.setFocus(bFocus);
	    elem.setDrawFocusBox(m_bDrawFocusBox);
	}
    }

    protected void propagateFocus(boolean bFocus, boolean bDrawFocusBox) {
	m_bHasFocus = bFocus;
	m_bDrawFocusBox = bDrawFocusBox;

	Enumeration e = m_relatedElements.elements();
	while (e.hasMoreElements()) {
	    Element elem = (Element) e.nextElement();
	    elem.setFocus(bFocus);
	    elem.setDrawFocusBox(m_bDrawFocusBox);
	}
    }

    public Element relatedElementAtIndex(int i) {
	return (Element) m_relatedElements.elementAt(i);
    }

    public int relatedElementSize() {
	return m_relatedElements.size();
    }

    public void removeAllRelatedElements() {
	if (m_relatedElements != null) {
	    m_relatedElements.removeAllElements();
	}
    }

    public void removeAttribute(Object name) {
	m_attributes.remove(name);
    }

    public void replaceChildElement(Element oldChild, Element newChild) {
	int idx = getElementIndex(oldChild);

	if (idx != -1) {
	    m_children.removeElementAt(idx);
	    m_children.insertElementAt(newChild, idx);
	    newChild.m_parent = this;
	    oldChild.m_parent = null;
	}
    }

    /**
     * Replacements go in at the old index in array order: children [A, B, C] with B replaced by
     * [X, Y] become [A, X, Y, C].
     */
    public void replaceChildElement(Element oldChild, Element newChildren[]) {
	int idx = getElementIndex(oldChild);

	if (idx == -1) {
	    return;
	} else {
	    oldChild.m_parent = null;
	    m_children.removeElementAt(idx);

	    for (int i = 0; i < newChildren.length; i++) {
		m_children.insertElementAt(newChildren[i], idx + i);
		newChildren[i].m_parent = this;
	    }
	}
    }

    /**
     * Only the first match is removed and the replacements are appended at the end;
     * m_origRelatedElements is untouched, so reset restores the old list.
     */
    void replaceRelatedElement(Element oldElem, Element newElems[]) {
	int sz = m_relatedElements.size();

	for (int i = 0; i < sz; i++) {
	    Element elem = (Element) m_relatedElements.elementAt(i);

	    if (elem == oldElem) {
		m_relatedElements.removeElementAt(i);
		for (int j = 0; j < newElems.length; j++) {
		    m_relatedElements.addElement(newElems[j]);
		}

		return;
	    }
	}
    }

    /**
     * Restores the original pointers, strips links, attributes and lists from related elements
     * flagged m_bSplit, refills the related list from the original copy, then resets each child.
     */
    void reset() {
	m_p0 = m_origP0;
	m_p1 = m_origP1;

	Enumeration e = m_relatedElements.elements();
	while (e.hasMoreElements()) {
	    Element elem = (Element) e.nextElement();
	    if (elem.m_bSplit) {
		elem.m_parent = null;
		elem.m_anchor = null;
		elem.m_doc = null;
		elem.m_attributes = null;
		if (elem.m_relatedElements != null) {
		    elem.m_relatedElements.removeAllElements();
		}
		if (elem.m_origRelatedElements != null) {
		    elem.m_origRelatedElements.removeAllElements();
		}
		if (elem.m_children != null) {
		    elem.m_children.removeAllElements();
		}
	    }
	}

	m_relatedElements.removeAllElements();
	e = m_origRelatedElements.elements();
	while (e.hasMoreElements()) {
	    m_relatedElements.addElement(e.nextElement());
	}

	e = m_children.elements();
	while (e.hasMoreElements()) {
	    ((Element) e.nextElement()).reset();
	}
    }

    public void setAttribute(Object name, Object value) {
	m_attributes.put(name, value);
    }

    public void setAttributes(Hashtable atts) {
	m_attributes = atts;
    }

    public void setDocument(HTMLDocument doc) {
	m_doc = doc;

	Element elems[] = new Element[m_children.size()];
	m_children.copyInto(elems);

	for (int i = 0; i < elems.length; i++) {
	    elems[i].setDocument(doc);
	}
    }

     protected void setDrawFocusBox(boolean bDraw) {
	 m_bDrawFocusBox = bDraw;
     }

    protected void setFocus(boolean bFocus) {
	m_bHasFocus = bFocus;
	if (!bFocus) {
	    m_bDrawFocusBox = false;
	}
    }

    public void setFont(Font f) {
	m_font = f;
    }

    /**
     * Sets the original pointers too, so a later reset keeps these values.
     */
    void setTextPointers(int start, int end)
    {
	m_p0 = m_origP0 = start;
	m_p1 = m_origP1 = end;
    }

    /**
     * Character data needs a non-null font and range, and bold runs are echoed to standard output.
     * Other types render an opening tag with String keys accepted by HTMLAttributes, in Hashtable
     * order; a non-empty String value prints as key="value", anything else as key="".
     */
    public String toString() {
	String s;
	// type 9 is a run of character data
	if (m_type == 9) {
	    s = new String(getCharData());
	    boolean bBold = (m_font.getStyle() &
			     Font.BOLD) > 0;
	    if (bBold) {
		System.out.println("Bold x" + s + "x");
	    }
	    return s;
	}

	String name = getName();
	if (name.length() == 0)
	    return "";

	s = "<" + getName();
	String attStr = "";

	Enumeration e = m_attributes.keys();
	while (e.hasMoreElements()) {
	    String key = (String) e.nextElement();
	    if (!HTMLAttributes.isHTMLAttribute(key))
		continue;
	    Object value = m_attributes.get(key);

	    attStr += " " + key;
	    if (value != null && value instanceof String &&
		((String) value).length() > 0)
		attStr += "=\"" + value + "\"";
	    else
		attStr += "=\"\"";
	}

	s += attStr;
	s += ">";

	return s;
    }
}
