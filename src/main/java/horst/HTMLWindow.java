package horst;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * <code>HTMLWindow</code> is a convenience class representing a
 * Web Browser window that can display a HTML file in it. The view
 * is represented by the <code>HTMLPane</code>.
 *
 * @see HTMLPane
 * @see HTMLPaneStatusListener
 */
public class HTMLWindow extends JScrollPane implements HTMLPaneStatusListener {

    protected HTMLPane m_renderer;

    protected String m_findText = "";
    /**
     * Start position handed to findText by findNext. Status id 5 resets it to -1.
     */
    protected int m_lastFindPos;


    /**
     * Creates new <code>HTMLWindow</code>. In the constructor only
     * the new <code>HTMLPane</code> is created and added as component
     * into the <code>HTMLWindow</code>.
     *
     * @see HTMLPane
     */
    public HTMLWindow() {
        m_renderer = createHTMLPane();
        m_renderer.addStatusListener(this);
        setViewportView(m_renderer);
        setBackground(Color.white);
        // The backing store starts enabled. enableDoubleBuffering can switch it off.
        getViewport().setBackingStoreEnabled(true);
    }

    /**
     * Creates the new <code>HTMLPane</code>. Subclasses may override it
     * to supply their own pane.
     */
    protected HTMLPane createHTMLPane() {
        return new HTMLPane();
    }

    /**
     * Enables or disables the viewport's backing store.
     */
    public void enableDoubleBuffering(boolean bBuffer) {
        getViewport().setBackingStoreEnabled(bBuffer);
    }

    /**
     * Enables or disables scrolling.
     */
    public void enableScrolling(boolean bScrolling) {
        if (bScrolling) {
            setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
    }

    /**
     * Finds the given text.
     *
     * @param text The text to find.
     * @return The position of the founded text in the document
     * or -1 if there is no such text.
     */
    public int find(String text) {
        // A fresh search starts from -1, not from the last hit.
        int pos = m_renderer.findText(text, -1);
        if (pos > -1) {
            m_lastFindPos = pos;
            m_findText = text;
            // select the founded text, scroll to it and repaint
            highlightText(pos);
        }
        return pos;
    }

    /**
     * Finds the next occurrence of the text.
     *
     * @return The position of the founded text in the document
     * or -1 if there is no more text found.
     */
    public int findNext() {
        int pos = m_renderer.findText(m_findText, m_lastFindPos);
        // Selection moves only on a hit past the previous one. An earlier or repeated hit, or -1,
        // is returned without highlighting.
        if (pos > m_lastFindPos) {
            m_lastFindPos = pos;
            highlightText(pos);
        }
        return pos;
    }

    /**
     * Returns the pane rendering the document.
     *
     * @return The pane.
     */
    public HTMLPane getHTMLPane() {
        return m_renderer;
    }

    void hideBorder() {
        setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    protected void highlightText(int pos) {
        View v = m_renderer.m_rootView.modelToView(pos);
        if (v != null) {
            // select the text
            m_renderer.m_document.m_selectedP0 = pos;
            // The end is inclusive: "foo" found at 10 selects 10..12.
            m_renderer.m_document.m_selectedP1 = pos + m_findText.length() - 1;

            // is the text vizible? If yes then only repaint otherwise
            // scroll to its position
            Rectangle vb = v.getBounds();
            Rectangle vr = getViewport().getViewRect();

            // Only full containment counts as visible. Partly visible text is scrolled to.
            if (vr.x <= vb.x && vr.y <= vb.y
                    && vr.x + vr.width >= vb.x + vb.width
                    && vr.y + vr.height >= vb.y + vb.height) {
                repaint();
            } else {
                scrollToPosition(pos);
            }
        }
    }

    public void scrollToPosition(int pos) {
        View v = m_renderer.m_rootView.modelToView(pos);
        if (v != null) {
            Rectangle r = v.getBounds();
            if (r != null) {
                Rectangle docRect = m_renderer.m_rootView.getBounds();
                Dimension portDim = getViewport().getExtentSize();
                // Leaves a 20 px gap above and left of the target.
                int yOffset = 20;
                int xOffset = 20;

                int portY = Math.max(0, r.y - yOffset);
                int portX = Math.max(0, r.x - xOffset);

                // Pulls the view back so it does not run past the document's right edge. Example:
                // doc 800, port 600, portX 300 gives diff 100 and portX 200. A document narrower
                // than the port clamps to 0.
                if (portX+portDim.width>docRect.width) {
                    int diff=portX+portDim.width-docRect.width;
                    portX-=diff;
                    if (portX<0) portX=0;
                }
                if (portY+portDim.height>docRect.height) {
                    int diff=portY+portDim.height-docRect.height;
                    portY-=diff;
                    if (portY<0) portY=0;
                }

                getViewport().setViewPosition(new Point(portX, portY));
            }
        }
    }

    /**
     * Same visibility test as highlightText but changes no selection.
     */
    public void scrollToVisible(int pos) {
        View v = m_renderer.m_rootView.modelToView(pos);
        if (v != null) {
            Rectangle vb = v.getBounds();
            Rectangle vr = getViewport().getViewRect();

            if (vr.x <= vb.x && vr.y <= vb.y
                    && vr.x + vr.width >= vb.x + vb.width
                    && vr.y + vr.height >= vb.y + vb.height) {
                repaint();
            } else {
                scrollToPosition(pos);
            }
        }
    }

    /**
     * Keeps the horizontal offset. y is not clamped to the document.
     */
    public void scrollToYPosition(int y) {
        Point pt = getViewport().getViewPosition();
        getViewport().setViewPosition(new Point(pt.x, y));
        getViewport().repaint();
    }

    /**
     * The find text and position are kept across the pane swap.
     */
    public void setHTMLPane(HTMLPane pane) {
        m_renderer = pane;
        setViewportView(m_renderer);
    }

    // HTMLPaneStatusListener interface implementation
    public boolean statusChanged(HTMLPaneStatusEvent evt) {
        switch (evt.getID()) {
            // For status id 5 the next findNext searches from the start again. The method always
            // returns true.
            case 5:
                m_lastFindPos = -1;
                break;
        }
        return true;
    }
}
