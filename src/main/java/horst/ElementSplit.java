/*
 * Pairs an element with a flag telling whether it is selected.
 */
package horst;

public class ElementSplit
{
    boolean m_bSelected;
    Element m_elem;

    public ElementSplit(Element e, boolean bSelected)
    {
	m_bSelected = bSelected;
	m_elem = e;
    }
}
