package horst;

import java.net.URL;
import java.util.Vector;

/**
 * Keeps the URLs visited by a pane, with the position of the current one.
 */
public class HistoryManager
{
	Vector m_urls = new Vector();
	int m_current = -1;

/**
 * Adds a visited URL after the current one; the URLs that were ahead of it are dropped.
 */
public void add(URL u)
{
	m_urls.setSize(m_current+1);
	m_urls.addElement(u);
	m_current = m_urls.size()-1;
}

public URL back()
{
	if (!canMoveBack())
		return null;
	m_current--;
	return (URL)m_urls.elementAt(m_current);
}

public boolean canMoveBack()
{
	return m_current > 0;
}

public boolean canMoveForward()
{
	return m_current < m_urls.size()-1;
}

public URL forward()
{
	if (!canMoveForward())
		return null;
	m_current++;
	return (URL)m_urls.elementAt(m_current);
}

}
