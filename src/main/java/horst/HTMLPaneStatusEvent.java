package horst;

import java.awt.AWTEvent;

/**
 * An event telling the status listeners of an HTMLPane what the pane is doing.
 */

public class HTMLPaneStatusEvent extends AWTEvent
{
	/**
	 * What goes with the id: a URL, a content type or a message.
	 */
	Object m_info;

	public HTMLPaneStatusEvent(Object source, int id, Object info)
	{
		super(source, id);
		m_info = info;
	}
}
