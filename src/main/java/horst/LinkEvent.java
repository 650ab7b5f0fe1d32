package horst;

import java.awt.event.ActionEvent;

/**
 * An event carrying a link and the element it belongs to.
 */

public class LinkEvent extends ActionEvent
{
	/**
	 * Starts empty rather than null, so getLink returns "" until a link is set.
	 */
	String m_href = "";
	Element m_elem;

	public LinkEvent(Object source, int id)
	{
		super(source, id, "LinkEvent");
	}

	public Element getElement()
	{
		return m_elem;
	}

	public String getLink()
	{
		return m_href;
	}
}
