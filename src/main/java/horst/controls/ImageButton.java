package horst.controls;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * A button that shows an image, as INPUT of type image makes it. A click fires an action event.
 */
public class ImageButton extends Component
{
    Image m_image;
    ActionListener m_actionListener;
    boolean m_bPressed = false;

    /**
     * Waits for the image, so that its size is known when the button is laid out.
     *
     * @param img The image, or null.
     */
    public ImageButton(Image img)
    {
	m_image = img;
	if (m_image != null) {
	    MediaTracker tracker = new MediaTracker(this);
	    tracker.addImage(m_image, 0);
	    try {
		tracker.waitForID(0);
	    }
	    catch (InterruptedException e) { }
	}
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void addActionListener(ActionListener al)
    {
	m_actionListener = AWTEventMulticaster.add(m_actionListener, al);
    }

    public void removeActionListener(ActionListener al)
    {
	m_actionListener = AWTEventMulticaster.remove(m_actionListener, al);
    }

    /**
     * The image's size; 20x20 while it has none.
     */
    public Dimension getPreferredSize()
    {
	if (m_image != null) {
	    int w = m_image.getWidth(this);
	    int h = m_image.getHeight(this);
	    if (w > 0 && h > 0) {
		return new Dimension(w, h);
	    }
	}
	return new Dimension(20, 20);
    }

    public Dimension getMinimumSize()
    {
	return getPreferredSize();
    }

    public void paint(Graphics g)
    {
	if (m_image != null) {
	    g.drawImage(m_image, 0, 0, this);
	}
    }

    /**
     * A press followed by a release over the button fires the action.
     */
    protected void processMouseEvent(MouseEvent e)
    {
	switch (e.getID()) {
	case MouseEvent.MOUSE_PRESSED:
	    m_bPressed = true;
	    break;
	case MouseEvent.MOUSE_RELEASED:
	    if (m_bPressed && contains(e.getX(), e.getY()) && m_actionListener != null) {
		m_actionListener.actionPerformed(
		    new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
	    }
	    m_bPressed = false;
	    break;
	case MouseEvent.MOUSE_EXITED:
	    m_bPressed = false;
	    break;
	}
	super.processMouseEvent(e);
    }
}
