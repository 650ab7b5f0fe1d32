package horst;

import java.awt.Font;
import java.net.URL;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * The internal properties of an HTMLPane.
 */
public class HTMLPaneProperties {

    /**
     * Vector methods are synchronized, so listener add and remove need no extra locking.
     */
    Vector m_linkListeners = new Vector();
    Vector m_statusListeners = new Vector();
    Vector m_frameLinkListeners = new Vector();

    URL m_loadedPage;
    JPopupMenu m_popup;

    /**
     * The last viewport width on which the layout was going.
     */
    int m_lastPortWidth = -1;

    /**
     * The last viewport height on which the layout was going.
     */
    int m_lastPortHeight = -1;

    /**
     * Default margins in pixels. IFrameView falls back to the container's m_marginWidth for both
     * iframe margins.
     */
    int m_marginWidth = 5;
    int m_marginHeight = 5;

    /**
     * IFrameView.init sets m_bIsIFrame on the nested pane it creates.
     */
    boolean m_bIsFrame;
    boolean m_bIsIFrame;

    boolean m_bUnderLineLinks = true;
    boolean m_bDisplayBackgroundImage = true;


    /**
     * The document of the frame set this document belongs to.
     * <code>null</code> means that this document is not a frame.
     */
    HTMLDocument m_frameBaseDocument;

    String m_frameName;
    FrameSetView m_framesetView;

    /**
     * The root element of a document.
     */
    Element m_rootElement;

    /**
     * The current focused hypertext element. Can be <code>null</code>. 
     * <code>null</code> means that no focus is set on a link element.
     */
    Element m_focusElement;

    int m_fontSize = 12;
    Font m_defaultFont = new Font("Serif", Font.PLAIN, 14);

    /**
     * Contains all floaters (left or right).
     */
    Vector m_floaters = new Vector();


    /**
     * The history API.
     */
    HistoryManager m_history = new HistoryManager();
}
