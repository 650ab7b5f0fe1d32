/*
 * Shows an HTML page in a Swing panel and handles loading, parsing, view building, layout,
 * painting, printing support and mouse and keyboard interaction for it. openPage and loadPage
 * start a background ParsingThread, which calls beginParsing to unload the old page, create a
 * fresh HTMLDocument and feed it from the parser, then schedules a RenderingThread on the event
 * thread to build the view tree with createViews and lay it out. Layout runs lazily through
 * getPreferredSize and setSize under the AWT tree lock, and remembers the last viewport size so it
 * only repeats when that size changes. m_document, m_rootView, m_props and m_bParsing are shared
 * by the loading threads and the event handlers. Progress, veto points and errors reach
 * HTMLPaneStatusListeners as integer status codes.
 */
package horst;

import horst.parser.HTMLParser;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Scrollable sets how far the enclosing scroll pane moves per step, MouseMotionListener lets the
 * pane take motion events from its child components, and LinkListener lets it relay link events it
 * receives to its own listeners.
 */
public class HTMLPane
  extends JPanel
  implements Scrollable, MouseMotionListener, LinkListener
{
  /**
   * Margin on each side of a printed page: getNumPages and getPageImage shrink the page by twice
   * this value before paginating, and getPageImage pads the offscreen image by it again.
   */
  protected int PRINTING_MARGIN;

  /**
   * Replaced by beginParsing and loadImageContent and set to null by unLoadPage, so a fresh one
   * must be created after every unload.
   */
  protected HTMLDocument m_document;

  /**
   * One parser is reused for every load; its callback is pointed at the current document before
   * each parse and cleared on unload.
   */
  protected HTMLParser m_parser;

  /**
   * Shared by every layout of the root view; layoutViews and paginate clear it first, and paginate
   * also sets the page size and the pagination flag.
   */
  protected LayoutInfo m_layoutInfo = new LayoutInfo();

  /**
   * Stays null until createViews succeeds; getPreferredSize builds it lazily from the document's
   * root element.
   */
  protected View m_rootView;

  protected ViewFactory m_viewFactory;

  /**
   * Set when a load starts and cleared by the parsing thread; while it is true, mouse and motion
   * events are dropped.
   */
  protected boolean m_bParsing = false;

  protected HTMLPaneProperties m_props = new HTMLPaneProperties();

  protected HTMLPanePreferences m_preferences = new HTMLPanePreferences();

  /**
   * Viewport width and height of the last screen layout; -1 makes the next getPreferredSize or
   * setSize lay out again.
   */
  protected int m_lastLayoutWidth = -1;

  protected int m_lastLayoutHeight = -1;

  /**
   * When true, a change in viewport height also forces a relayout, and unLoadPage unloads
   * FrameSetPanel children before removing them.
   */
  protected boolean m_bContainsFrames = false;

  /**
   * Thread of the most recent asynchronous load; stop and unLoadPage interrupt it.
   */
  protected Thread m_parsingThread;

  protected ToolTip m_toolTip;

  protected boolean m_bPrinting = false;

  /**
   * Log writer shared by all panes, opened lazily by toLog and closed by closeLog.
   */
  private static PrintWriter pwOut;

  /**
   * Running indentation of the shared log, changed by the nIndent argument of toLog.
   */
  private static int indent;

  public HTMLPane()
  {
    Utilities.initSystemProperties();

    m_document = createDocument();
    m_parser = new HTMLParser();

    m_toolTip = new ToolTip(this, "horst");

    m_viewFactory = new ViewFactory();  

    // Enabling these events makes processMouseEvent and processMouseMotionEvent run even when no
    // listeners are registered.
    enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK |
			 AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK |
			 AWTEvent.ADJUSTMENT_EVENT_MASK);

    setBackground(Color.white);

    // Tab and Shift+Tab move the focus through the links, so the focus manager must not take them.
    setFocusTraversalKeysEnabled(false);

    // No layout manager, so child components keep whatever bounds they are given.
    setLayout(null);
  }

  /**
   * Floaters are hit-tested before the root view and painted over it; layoutViews and paginate
   * empty this list before each layout.
   */
  protected void addFloater(View v)
  {
    m_props.m_floaters.addElement(v);
  }

  public void addLinkListener(LinkListener l)
  {
    m_props.m_linkListeners.addElement(l);
  }

  public void addStatusListener(HTMLPaneStatusListener l)
  {
    m_props.m_statusListeners.addElement(l);
  }

  /**
   * History returns null when there is nothing to go back to; false keeps the revisited page from
   * being added to history again.
   */
  public void back()
  {
    URL u = m_props.m_history.back();
    if(u != null)
      loadPage(u, false);
  }

  /**
   * Parses synchronously on the calling thread. The old page is unloaded first, so it is gone even
   * when parsing fails; on an IOException the user sees a dialog, status 9 is sent and false is
   * returned.
   */
  protected boolean beginParsing(Reader r, URL baseURL)
  {
    unLoadPage();

	// Needed because unLoadPage has just set m_document to null and the parser needs a callback.
	m_document = createDocument();
    if(m_props.m_bIsIFrame || m_props.m_bIsFrame)
      m_document.m_bPrintTree = false;
    m_parser.setCallback(m_document);
    try
    {
	    m_parser.parse(r, baseURL);
	    // The base URL is stored only after a successful parse.
	    m_document.m_baseURL = baseURL;
    }  
    catch(IOException e)
    {
      System.out.println(e.getMessage());
      JOptionPane.showMessageDialog(null, "IOException occurred while parsing!", 
                                    "Error", JOptionPane.ERROR_MESSAGE);
      notifyStatusListeners(9, "");
      return false;
    }

	return true;
  }

  /**
   * Same sequence as the Reader variant, but a failure shows no dialog and reports status 9 with
   * the new document's URL.
   */
  protected boolean beginParsing(URLConnection con)
  {
    unLoadPage();

	m_document = createDocument();
    m_parser.setCallback(m_document);
    try
    {
      m_parser.parse(con);
    }    
    catch(IOException e)
    {
      System.out.println("Parser threw an IOException: " + e);
      URL u = m_document.getURL();
      notifyStatusListeners(9, u);
      return false;
    }

	return true;
  }

  public boolean canMoveBack()
  {
    return m_props.m_history.canMoveBack();
  }

  public boolean canMoveForward()
  {
    return m_props.m_history.canMoveForward();
  }

  /**
   * Forgets the last layout size so the next size query lays out again, re-enables scrolling on
   * the enclosing window unless this pane is a frame or iframe, and detaches this pane as link
   * listener from the panes of child HTMLWindows.
   */
  private void cleanup()
  {
    m_lastLayoutWidth = -1;
    m_lastLayoutHeight = -1;
    m_bContainsFrames = false;
    if(!m_props.m_bIsFrame && !m_props.m_bIsIFrame && getHTMLWindow() != null)
      getHTMLWindow().enableScrolling(true);
    Component comps[] = getComponents();
    for(int i = 0; i < comps.length; i++)
      if(comps[i] instanceof HTMLWindow)
        ((HTMLWindow)comps[i]).getHTMLPane().removeLinkListener(this);
  }

  /**
   * Turns off focus on the current focus element and its tree through propagateFocus and repaints;
   * safe to call when nothing has focus.
   */
  protected void clearFocusElement()
  {
    notifyMouseOverLink(null);
    if(m_props.m_focusElement != null)
    {
      m_props.m_focusElement.propagateFocus(false);
      m_props.m_focusElement = null;
    }
    repaint();
  }

  /**
   * After closing, the next toLog call opens the file again, which replaces its contents.
   */
  public static void closeLog()
  {
    if(pwOut != null)
    {
      pwOut.close();
      pwOut = null;
    }
  }

  protected HTMLDocument createDocument()
  {
    return new HTMLDocument(this);
  }

  /**
   * Only the applet, image, progressive display and frames settings are copied to the new window's
   * pane.
   */
  protected HTMLWindow createHTMLWindowFrame()
  {
    HTMLWindow wnd = new HTMLWindow();
    HTMLPane p = wnd.getHTMLPane();
    p.setLoadApplets(m_preferences.m_bLoadApplets);
    p.setLoadImages(m_preferences.m_bLoadImages);
    p.setProgressiveDisplay(m_preferences.m_bProgressiveDisplay);
    p.setFramesEnabled(m_preferences.m_bFramesEnabled);
    return wnd;
  }

  /**
   * Returns null for null info, which the notify methods treat as nothing to send. The href is the
   * link resolved against the document base URL when that succeeds, otherwise the raw href text.
   */
  private LinkEvent createLinkEvent(ModelInfo info)
  {
    if(info != null)
    {
      Element elem = null;
      if(info.m_ev != null)
        elem = info.m_ev.m_elem;
      String href = null;
      URL u = info.getURL(); 
      if(u != null)
        href = u.toString();
      else
        href = info.m_href;
      LinkEvent evt = new LinkEvent(this, 0);
      evt.m_href = href;
      evt.m_elem = elem;
      return evt;
    }

    return null;
  }

  /**
   * cleanup runs first so layout memory and child link listeners from the previous views are
   * reset. Status 3 is sent after the view tree is built and status 9 after resources are loaded;
   * if the factory returns no root view, neither is sent.
   */
  protected void createViews(Element root)
  {
    cleanup();

    m_props.m_rootElement = root;
    m_rootView = m_viewFactory.createView(null, m_props.m_rootElement, this);

    if(m_rootView != null)
    {
      m_rootView.makeChildren(m_viewFactory);

      notifyStatusListeners(3, m_document.getURL());

      m_rootView.loadResources();

      notifyStatusListeners(9, m_document.getURL());
    }
  }

  public View elementToView(Element e)
  {
    if(m_rootView != null && e != null)
      return m_rootView.elementToView(e);
    return null;
  }

  public void enableDebugMessages(boolean bEnable)
  {
    Utilities.m_bDebugging = bEnable;
  }

  public void enableToolTips(boolean bEnable)
  {
    m_preferences.m_bShowToolTip = bEnable;
  }

  /**
   * Compares by identity and returns the index of the focus element in anchors, or -1 when nothing
   * has focus or the focus element is not in the list.
   */
  private int findFocusElement(Element[] anchors)
  {
    int idx = -1;
    int i = 0;

    for(i = 0; i < anchors.length; i++)
    {
      Element elem = anchors[i];
      if(m_props.m_focusElement == elem)
        break;
	  if(m_props.m_focusElement != null &&
         m_props.m_focusElement.getType() == 50 &&
         elem == m_props.m_focusElement)
      {
        break;
      }  
    }  

    if(i < anchors.length)
      idx = i;
    
    return idx;
  }

  /**
   * Case-insensitive search in the document's text buffer; lastPos is the start of the previous
   * match and the search resumes just after it. Example: text "ab", lastPos 10 searches from 12,
   * and a hit at 3 in that remainder returns 15; -1 means no document, no views or no further
   * match.
   */
  int findText(String text, int lastPos)
  {
    int pos = -1;
    if(m_document == null || m_rootView == null)
      return pos;

    StringBuffer buffer = m_document.getTextBuffer();
    String str = buffer.toString().toLowerCase();
    text = text.toLowerCase();
  
    int save = 0;
    if(lastPos >= 0)
    {
      save = lastPos + text.length();
      str = str.substring(save, str.length());
    }  

    int idx = str.indexOf(text);
    if(idx != -1)
      pos = save + idx;

    return pos;
  }
  
  /**
   * Floaters are tried in insertion order and the first hit wins; null when none is hit.
   */
  protected ElementViewInfo floaterHitTest(int x, int y)
  {
    ElementViewInfo info = null;
    Enumeration e = m_props.m_floaters.elements();
    while(e.hasMoreElements())
    {
      info = ((View)e.nextElement()).viewToModel(x, y);
      if(info != null)
        break;
    }
    
    return info;
  }

  /**
   * Inside a scroll pane the remembered size is reset and the scroll pane revalidated, so it asks
   * this pane for its size again and that query does the layout. Without a viewport the views are
   * laid out directly at the parent's width, provided it is positive.
   */
  public void forceLayout()
  {
    synchronized(getTreeLock())
    {
      JViewport vp = getViewport();

      if(vp != null)
      {
        m_lastLayoutWidth = -1;
        m_lastLayoutHeight = -1;
        Component parent = getParent();
        while(parent != null && !(parent instanceof JScrollPane))
          parent = parent.getParent();
        if(parent != null)
        {  
          vp.invalidate();
          parent.validate();
        }
      }
      else
      {
        Component parent = getParent();
        if(parent != null && parent.getSize().width > 0)
          layoutViews(parent.getSize().width, false);
      }
    }  
  }

  public void forward()
  {
    URL u = m_props.m_history.forward();
    if(u != null)
      loadPage(u, false);
  }

  /**
   * Falls back to a fixed 700 by 700 size when the pane is not inside a viewport.
   */
  protected Dimension getBrowserDimension()
  {
    Component parent = getParent();
    if(parent != null && parent instanceof JViewport)
      return ((JViewport)parent).getExtentSize();

    return new Dimension(700, 700);
  }

  public HTMLDocument getDocument()
  {
    return m_document;
  }
  
  protected View[] getFloaters()
  {
    View[] floats = new View[m_props.m_floaters.size()];
    m_props.m_floaters.copyInto(floats);
    
    return floats;
  }

  public boolean getFramesEnabled()
  {
    return m_preferences.m_bFramesEnabled;
  }

  /**
   * Returns the nearest HTMLWindow ancestor, or null when there is none.
   */
  protected HTMLWindow getHTMLWindow()
  {
    Component parent = getParent();
    while(parent != null)
    {
      if(parent instanceof HTMLWindow)
        return (HTMLWindow)parent;
      parent = parent.getParent();
    }

    return null;
  }

  public boolean getIFramesEnabled()
  {
    return m_preferences.m_bIFramesEnabled;
  }

  /**
   * Never returns null; m_ev stays null when there are no views or nothing is hit. Floaters are
   * hit-tested before the root view, and href and target are filled only when the hit view is a
   * link whose element has an href, with the target falling back to the document's base element.
   */
  protected ModelInfo getModelInfo(int x, int y)
  {
    ModelInfo info = new ModelInfo();

    if(m_rootView != null)
    {
      info.m_ev = floaterHitTest(x, y);
      if(info.m_ev == null)
        info.m_ev = m_rootView.viewToModel(x, y);

      if(info.m_ev != null && info.m_ev.m_view.isLink())
      {
        String href = (String)info.m_ev.m_elem.getAttribute("href");
        if(href != null)
        {
          info.m_href = href;
          info.m_target = (String)info.m_ev.m_elem.getAttribute("target");
          if(info.m_target == null)
          {
            Element baseElem = m_document.getBaseElement();
            if(baseElem != null)
              info.m_target = (String)baseElem.getAttribute("target");
          }
        }
      }
    }

    return info;
  }

  /**
   * Paginates only to count pages, then turns pagination off and lays out again for the screen so
   * the pane is not left in paged layout.
   */
  public int getNumPages(int pgWidth, int pgHeight)
  {
    pgWidth -= (2 * PRINTING_MARGIN);
    pgHeight -= (2 * PRINTING_MARGIN);
     
    int nPages = paginate(pgWidth, pgHeight);
    m_layoutInfo.bPaginate = false;
    forceLayout();
    return nPages;
  }

  public int getPageHeight()
  {
    if(m_rootView != null)
      return m_rootView.getBounds().height;

    return 0;
  }

  /**
   * pgNum starts at 1. The band for a page starts at (pgNum - 1) * (pageHeight + pageBreakHeight);
   * with pageHeight 1000 and pageBreakHeight 40, page 3 starts at 2080. The translation moves that
   * band to the top margin of the image and the clip limits drawing to one page height.
   */
  public Image getPageImage(int pgNum, int pgWidth, int pgHeight)
  {
    if(m_rootView == null)
      return null;

    Image img = null;

    pgWidth -= (2 * PRINTING_MARGIN);
    pgHeight -= (2 * PRINTING_MARGIN);

    paginate(pgWidth, pgHeight);
    Rectangle b = m_rootView.getBounds();
    Frame frame = Utilities.getFrame(this);
    Image offscreen = frame.createImage(b.width + 2 * PRINTING_MARGIN, 
                                        m_layoutInfo.pageHeight + 2 * PRINTING_MARGIN);
    Graphics og = offscreen.getGraphics();
    og.setColor(getBackground());
    og.fillRect(0, 0, offscreen.getWidth(null), offscreen.getHeight(null));
    og.setClip(0, 0, b.width, m_layoutInfo.pageHeight);
    int y = (pgNum - 1) * (m_layoutInfo.pageHeight + m_layoutInfo.pageBreakHeight);
    og.translate(PRINTING_MARGIN, -y + PRINTING_MARGIN);
    renderPage(og);
    og.dispose();

    // The screen layout is restored after rendering, so the pane does not stay paginated.
    m_layoutInfo.bPaginate = false;
    forceLayout();

    return offscreen;
  }

  public int getPageWidth()
  {
    if(m_rootView != null)
      return m_rootView.getBounds().width;

    return 0;
  }

  /**
   * Falls back to 600 pixels when the pane is not inside a viewport.
   */
  protected int getPaneHeight()
  {
    JViewport jp = getViewport();
    if(jp != null)
      return jp.getExtentSize().height;

    return 600;
  }

  protected int getPaneWidth()
  {
    JViewport jp = getViewport();
    if(jp != null)
      return jp.getExtentSize().width;

    return 600;
  }
 
  /**
   * Asks for the laid-out page size once views exist, otherwise 2000 by 2000.
   */
  public Dimension getPreferredScrollableViewportSize()
  {
    if(m_rootView != null)
      return new Dimension(getPageWidth(), getPageHeight());
  
    return new Dimension(2000, 2000);
  }

  /**
   * Holds the tree lock so layout does not interleave with RenderingThread, which takes the same
   * lock. The views are laid out again only when the viewport width differs from the last layout,
   * or when the page has frames and the height differs, and the returned size is the root view's
   * laid-out size.
   */
  public Dimension getPreferredSize()
  {    
    synchronized(getTreeLock())
    {  
      int portWidth = getPaneWidth();
      int portHeight = getPaneHeight();

      // this is the first time so we need to create our views
      if(m_rootView == null && m_document != null)
      {
        Element root = m_document.getRootElement();
        if(root != null)
          createViews(root);
      }

      if(m_rootView != null)
      {
        if(m_lastLayoutWidth != portWidth || (m_bContainsFrames && m_lastLayoutHeight != portHeight))
          layoutViews(portWidth, false);
        return new Dimension(m_rootView.getBounds().width, m_rootView.getBounds().height);
      }
      else
        return new Dimension(portWidth, portHeight);  
    }  
  }

  public int getPrintingMargin()
  {
    return PRINTING_MARGIN;
  }  

  public boolean getProgressiveDisplay()
  {
    return m_preferences.m_bProgressiveDisplay;
  }

  protected Element getRootElement()
  {
    return m_props.m_rootElement;
  }

  /**
   * One step scrolls by a full visible extent; any orientation other than horizontal or vertical
   * throws IllegalArgumentException.
   */
  public int getScrollableBlockIncrement(Rectangle visibleRect, 
                                         int orientation, int direction)
  {
    switch(orientation)
    {
      case SwingConstants.HORIZONTAL: 
        return visibleRect.width;
      case SwingConstants.VERTICAL: 
        return visibleRect.height;
      default: 
        throw new IllegalArgumentException("Invalid orientation: " + orientation);
    }
  }

  /**
   * False means the pane keeps its laid-out height and the scroll pane shows scrollbars instead of
   * fitting it to the viewport.
   */
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  /**
   * False means the viewport does not force its width onto the pane; the layout width comes from
   * getPreferredSize and setSize.
   */
  public boolean getScrollableTracksViewportWidth()
  {
    return false;
  }

  /**
   * One unit is a tenth of the visible extent, e.g. 45 pixels for a visible height of 450.
   */
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    switch(orientation)
    {
      case SwingConstants.HORIZONTAL: 
        return visibleRect.width / 10;
      case SwingConstants.VERTICAL: 
        return visibleRect.height / 10;
      default: 
        throw new IllegalArgumentException("Invalid orientation: " + orientation);
    }
  }

  /**
   * Uses a new parser on each call and returns null when no page is loaded.
   */
  public File getSourceFile(String path)
  {
    File f = null;
    if(m_props.m_loadedPage != null)
    {
      HTMLParser parser = new HTMLParser();
      f = parser.getSourceFile(m_props.m_loadedPage, path);
    }

    return f;
  }

  protected JViewport getViewport()
  {
    Component parent = getParent();
    if(parent != null && parent instanceof JViewport)
      return (JViewport)parent;

    return null;
  }

  /**
   * Shift+Tab moves backwards through the document's anchors. With three anchors and focus on the
   * last, Tab clears the focus and the next Tab starts again at the first; Shift+Tab with nothing
   * focused does nothing. The event is consumed either way.
   */
  private void handleTabKey(KeyEvent e)
  {
    Element anchors[] = m_document.getAnchors();
    boolean bUp = (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
    // The current position is looked up each time, so focus set by a mouse click is also the
    // starting point for Tab.
    int idx = findFocusElement(anchors);

    // no anchor has the focus yet
    if(idx == -1)
    {
      // when moving down start at the first anchor
      if(!bUp && anchors.length > 0)
        setAnchorFocus(anchors[0]);
    }
    else
    {
      if(bUp && idx > 0) // we are moving up & there are anchors prior to the current one
        setAnchorFocus(anchors[idx-1]);
      else if(!bUp && idx < anchors.length - 1)            	// we are moving down & there are anchors after the current one
        setAnchorFocus(anchors[idx+1]);
	  else
		clearFocusElement();
    }

    // m_p0 of the focus element is passed to the enclosing window to scroll it into view.
    if(m_props.m_focusElement != null)
      scrollToVisible(m_props.m_focusElement.m_p0);

    e.consume();      
  }

  /**
   * Acts only on type 11 elements with ismap or usemap and rewrites info.m_href to the link the
   * click point selects. Coordinates are made relative to the view's content box: bounds origin
   * plus insets.
   */
  protected void imageMapHitTest(MouseEvent evt, ModelInfo info)
  {
    if(info.m_ev.m_elem.getType() != 11 ||
       (!info.m_ev.m_elem.isAttributeDefined("ismap") &&
         !info.m_ev.m_elem.isAttributeDefined("usemap")))
    {
      return;
    }  

    int x = evt.getX() - (info.m_ev.m_view.getBounds().x +
                         info.m_ev.m_view.m_insets.left);
    int y = evt.getY() - (info.m_ev.m_view.getBounds().y + 
                         info.m_ev.m_view.m_insets.top);

    // First, is it a client-side map (USEMAP)?
    String mapName = (String)info.m_ev.m_elem.getAttribute("usemap");
    // Client-side map: leading '#' characters are stripped, but the loop keeps at least one
    // character, so "##m" becomes "m" while "#" stays "#".
    if(mapName != null && mapName.length() > 0)
    {
	  while(mapName.charAt(0) == '#' && mapName.length() > 1)
        mapName = mapName.substring(1);
      Enumeration e1 = m_document.getMapElements();
	  while(e1.hasMoreElements())
	  {
        Element mapElem = (Element)e1.nextElement();
        String name = (String)mapElem.getAttribute("name");
        // Map names are matched case-insensitively.
        if(name == null || !name.equalsIgnoreCase(mapName))
          continue;

        Enumeration e = mapElem.getChildren().elements();
        while(e.hasMoreElements())
        {
          Element areaElem = (Element)e.nextElement();
          // Only type 50 children that define an href can be hit.
          if(areaElem.getType() != 50 ||
            !areaElem.isAttributeDefined("href"))
          {
            continue;
          }

          String shapeName = (String)areaElem.getAttribute("shape");
          String coordinates = (String)areaElem.getAttribute("coords");
          if(coordinates != null)
          {
            Shape s = Utilities.createShape(shapeName, coordinates);
            // The hit test uses the area's own shape, and the first matching area wins.
            if(s != null && s.contains(x, y))
            {
              // If no area contains the point, info keeps the href that getModelInfo found.
              info.m_href = (String)areaElem.getAttribute("href");
              info.m_target = (String)areaElem.getAttribute("target");
              break;
            }
          }
        }
        
        // only the first map with a matching name is searched
        break;
      }
    }
    else
    {
      String href = (String)info.m_ev.m_elem.getAttribute("href");
      if(href != null)
      {
        // Server-side map: the click point is appended as a query, so a click at 12,30 inside the
        // content box yields href + "?12,30".
        String params = "?" + x + "," + y;
        info.m_href = href + params;
      }

    }
  }

  public boolean isPaginated()
  {
    return m_layoutInfo.bPaginate;
  }

  protected boolean isTextSelected()
  {
    if(m_document != null)
      return m_document.isTextSelected();

    return false;
  }

  /**
   * Clears layout info, floaters and element state, then lays out from the origin at the given
   * width, sending status 2 before and 9 after. For the screen the root is sized to the viewport
   * and the width and height are remembered; a printing layout skips that so the screen layout
   * memory is kept. Without views an empty rectangle is returned.
   */
  protected Rectangle layoutViews(int width, boolean bPrinting)
  {
    if(m_rootView == null)
      return new Rectangle(0, 0, 0, 0);
    
    notifyStatusListeners(2, m_props.m_loadedPage);
    m_layoutInfo.clear();
    m_props.m_floaters.removeAllElements();
    m_document.resetElements();
    m_rootView.reset();

    m_rootView.layout(0, 0, width, m_layoutInfo);
    if(!bPrinting)
    {
      int paneHeight = getPaneHeight();
      m_rootView.setDimensions(getPaneWidth(), paneHeight);
      m_lastLayoutWidth = width;
      m_lastLayoutHeight = paneHeight;
    }  

    notifyStatusListeners(9, m_props.m_loadedPage);
    return m_rootView.getBounds(); 
  }

  protected void loadImageContent(URL u)
  {
    // Builds a one-element document of type 11 pointing at the URL, without running the parser,
    // once the page shown is torn down.
    unLoadPage();
    m_document = createDocument();
    m_props.m_rootElement = new Element(11);
    m_props.m_rootElement.setDocument(m_document);
    m_props.m_rootElement.setAttribute("src", u.toString());
    m_props.m_rootElement.setAttribute("imagecontent", "true");
    m_props.m_loadedPage = u;
    // No history entry is added on this path.
    createViews(m_props.m_rootElement);
    forceLayout();
    notifyStatusListeners(5, m_props.m_loadedPage);
  }

  /**
   * Returns at once; the parsing thread clears m_bParsing and restores the cursor when it
   * finishes.
   */
  protected synchronized void loadPage(Reader r, URL baseURL, boolean bAddToHistory)
  {
    m_toolTip.hide();
    m_bParsing = true;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    m_parsingThread = new Thread(new ParsingThread(r, baseURL, bAddToHistory));
    m_parsingThread.start();
  }

  /**
   * If the URL differs from the loaded page only by its fragment and that anchor has a position,
   * the pane just scrolls there, records the new URL and sends status 5, with no parsing and no
   * history entry. Any other URL is parsed on a new background thread.
   */
  protected synchronized void loadPage(URL url, boolean bAddToHistory)
  {
    if(m_document != null) 
    {
      // The anchor shortcut needs a document, since it looks up the anchor in the current one.
      String urlStr = url.toString();
      int idx = urlStr.indexOf("#");
      if(idx != -1)
      {
        String anchorName = urlStr.substring(idx + 1);
        urlStr = urlStr.substring(0, idx);
        URL newURL = Utilities.getURL(urlStr);

        // check if we are on the same page and only moving to a different anchor
		if(m_props.m_loadedPage != null && m_props.m_loadedPage.sameFile(newURL))
        {
          // An anchor with a negative m_p0 has no position to scroll to, so the page is loaded
          // again instead.
          Element e = m_document.getAnchor(anchorName);
		  if(e != null && e.m_p0 >= 0)
          {
		    m_props.m_loadedPage = url;
            scrollToPosition(e.m_p0);
            notifyStatusListeners(5, m_props.m_loadedPage);
			return;
          }
		}
	  }
    }

    m_toolTip.hide();
    m_bParsing = true;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    m_parsingThread = new Thread(new ParsingThread(url, bAddToHistory));
    m_parsingThread.start();
  }
  
  public void mouseDragged(MouseEvent e)
  {
  }
  
  /**
   * Receives motion from child components; adding the child's origin converts the event to pane
   * coordinates before it is handled as this pane's own motion. translatePoint changes the event
   * object itself.
   */
  public void mouseMoved(MouseEvent e)
  {
    Object src = e.getSource();
    if(src instanceof Component)
    {
      Component c = (Component)src;
      e.translatePoint(c.getBounds().x, c.getBounds().y);
      processMouseMotionEvent(e);
    }
  }

  /**
   * Relays link hover events to this pane's own listeners; a null event is ignored.
   */
  public void mouseOverLink(LinkEvent evt)
  {
    if(evt != null)
    {
      Enumeration e = m_props.m_linkListeners.elements();
      while(e.hasMoreElements())
      {
	    LinkListener l = (LinkListener)e.nextElement();
	    l.mouseOverLink(evt);
      }
    }  
  }

  /**
   * Stops at the first listener that returns false and returns false, so any listener can veto
   * loading; true when the event is null or no listener objects.
   */
  public boolean mousePressedOverLink(LinkEvent evt)
  {
    if(evt != null)
    {
      Enumeration e = m_props.m_linkListeners.elements();
      while(e.hasMoreElements())
      {
	    LinkListener l = (LinkListener)e.nextElement();
		boolean bLoad = l.mousePressedOverLink(evt);
		if(!bLoad)
		  return false;
      }
    }

	return true;
  }

  /**
   * Nothing is sent when info is null, because createLinkEvent then returns null.
   */
  protected void notifyMouseOverLink(ModelInfo info)
  {
    LinkEvent evt = createLinkEvent(info);
    if(evt != null)
    {
      Enumeration e = m_props.m_linkListeners.elements();
      while(e.hasMoreElements())
      {
	    LinkListener l = (LinkListener)e.nextElement();
	    l.mouseOverLink(evt);
      }
    }  
  }

  /**
   * Same veto rule as mousePressedOverLink, applied to an event built from a hit result.
   */
  protected boolean notifyMousePressedOverLink(ModelInfo info)
  {
    LinkEvent evt = createLinkEvent(info);
    if(evt != null)
    {
      Enumeration e = m_props.m_linkListeners.elements();
      while(e.hasMoreElements())
      {
	    LinkListener l = (LinkListener)e.nextElement();
		boolean bLoad = l.mousePressedOverLink(evt);
		if(!bLoad)
		  return false;
      }
    }
  
	return true;
  }

  /**
   * Every listener is called, each with its own event, even after one returns false; the result is
   * false if any listener returned false. The pane uses that result to decide whether to show the
   * popup menu and whether to continue a load for a content type.
   */
  protected boolean notifyStatusListeners(int val, Object info)
  {
    boolean retVal = true;
    Enumeration e = m_props.m_statusListeners.elements();
    while(e.hasMoreElements())
    {
      HTMLPaneStatusListener l = (HTMLPaneStatusListener)e.nextElement();
      HTMLPaneStatusEvent evt = new HTMLPaneStatusEvent(this, val, info);
      if(!l.statusChanged(evt))
        retVal = false;
    }
    return retVal;
  }

  /**
   * Both openPage variants ignore null input and add the page to history.
   */
  public void openPage(Reader r, URL baseURL)
  {
    if(r != null)
      loadPage(r, baseURL, true);
  }
  
  public void openPage(URL u)
  {
    if(u != null)
      loadPage(u, true);
  }

  /**
   * Leaves bPaginate set, so callers that want the screen layout again must clear it, as
   * getNumPages and removePagination do. Pages are counted by stepping past page plus break
   * heights: with pageHeight 1000, pageBreakHeight 40 and content ending at 2500, boundaries at
   * 1000 and 2040 both lie inside the content, giving 3 pages.
   */
  public int paginate(int pgWidth, int pgHeight)
  {
    int nPages = 1;
    if(m_rootView != null)
    {
      notifyStatusListeners(2, m_props.m_loadedPage);
      m_layoutInfo.clear();
      m_layoutInfo.bPaginate = true;
      m_layoutInfo.pageHeight = pgHeight;
      m_layoutInfo.pageWidth = pgWidth;
      m_props.m_floaters.removeAllElements();
      m_document.resetElements();
      m_rootView.reset();
      Rectangle b = m_rootView.layout(0, 0, pgWidth, m_layoutInfo);

      // pageBreakHeight is read as the layout left it in m_layoutInfo.
      int start = m_layoutInfo.pageHeight;
      int end = start + m_layoutInfo.pageBreakHeight;
      while(start < b.y + b.height)
      {
        ++nPages;
        start = end + m_layoutInfo.pageHeight;
        end = start + m_layoutInfo.pageBreakHeight;
      }

      repaint();
      return nPages;
    }
    else
      return nPages;
  }

  /**
   * Paints background, root view, floaters, focus boxes and then child components. With no clip
   * the viewport's view rectangle, or else the whole pane, is used.
   */
  public void paint(Graphics g)
  {
    Dimension dim = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, dim.width, dim.height);
    if(m_rootView != null)
    {
      Rectangle alloc = g.getClipRect();

      if(alloc == null)
      {
        JViewport jp = getViewport();
        if(jp != null)
          alloc = jp.getViewRect();
        else
          alloc = new Rectangle(0, 0, dim.width, dim.height);
        g.setClip(alloc);
      }

      m_rootView.paint(g, alloc);

      int sz = m_props.m_floaters.size();
      // Floaters are painted last-added first, so the earliest added ends up on top.
      for(int i = sz - 1; i >= 0; i--)
      {
	    View v = (View)m_props.m_floaters.elementAt(i);
        Rectangle r = v.getBounds();
        if(r != null)
          v.paint(g, r);
      }

      paintFocusBoxes(g, alloc);
    }
    paintChildren(g);

/////////////// for pagination only
    if(m_layoutInfo.bPaginate && m_rootView != null)
    {
      // In paged layout, a blue labelled line is drawn at the start and end of each page break,
      // plus one at the page width, using the same stepping as paginate.
      Rectangle b = m_rootView.getBounds();

      int start = m_layoutInfo.pageHeight;
      int end = start + m_layoutInfo.pageBreakHeight;

      int nPage = 1;
      while(start < b.y + b.height)
      {
        g.setColor(Color.blue);
        g.drawString("Y = " + start, 20, start);
        g.drawLine(0, start, 800, start);

        g.drawString("Y = " + end + " Page " + nPage++, 20, end);
        g.drawLine(0, end, 800, end);

        start = end + m_layoutInfo.pageHeight;
        end = start + m_layoutInfo.pageBreakHeight;
      }

      g.setColor(Color.blue);
      g.drawLine(m_layoutInfo.pageWidth, 0, m_layoutInfo.pageWidth, 2000);
    }
  }

  /**
   * Draws focus boxes for the root view and floaters, then for each flagged type 50 anchor finds
   * its map, the type 11 element whose usemap equals "#" plus the map name, and that element's
   * view. The shape's bounding box is shifted by the view's origin and drawn as a focus border;
   * any missing link in that chain skips the anchor.
   */
  void paintFocusBoxes(Graphics g, Shape alloc)
  {
    m_rootView.paintFocusBox(g, alloc);

    Enumeration e = m_props.m_floaters.elements();
    while(e.hasMoreElements())
    {
      View v = (View)e.nextElement();
      Rectangle r = v.getBounds();
      if(r != null)
        v.paintFocusBox(g, r);
    }

    // paint the image map areas if any
    Enumeration e1 = m_document.getAnchorsEnumeration();
    while(e1.hasMoreElements())
    {
      Element elem = (Element)e1.nextElement();
      if(elem.getType() != 50 ||
         !elem.getDrawFocusBox())
      {
        continue;
      }

      Element mapElem = m_document.getMapElement(elem);
      if(mapElem == null)
        continue;
      String mapName = (String)mapElem.getAttribute("name");
      if(mapName == null)
        continue;
      mapName = "#" + mapName;

      Element imgElem = m_document.findElement(11, "usemap", mapName);
      if(imgElem == null)
        continue;
      View vw = m_rootView.elementToView(imgElem);
      if(vw == null)
        continue;

      String shapeName = (String)elem.getAttribute("shape");
      String coordinates = (String)elem.getAttribute("coords");
      if(coordinates != null)
      {
        Shape s = Utilities.createShape(shapeName, coordinates);
        if(s != null)
        {
          Rectangle r = s.getBounds();
          r.x += vw.getBounds().x;
          r.y += vw.getBounds().y;
          Utilities.drawFocusBorder(g, r);
        }
      }
    }
  }

  /**
   * Writes the class names of a view subtree to the log depth-first, two more spaces per level. It
   * builds its own indentation and passes 0 to toLog, so the shared log indent is not changed.
   */
  private void printViewTree(View v, int nIndent)
  {
    // Print indent
    String indent = "";
    for(int i = 0; i < nIndent; i++)
      indent += ' ';

    // Calculate full name of the class (including package name)
	String name = v.getClass().getName();

	// Print indent together with the name of the class
	toLog(indent+name, 0);

	nIndent += 2;

    // Number of children of this node
	int cnt = v.m_children.length;

    // Print all the children
	for(int i = 0; i < cnt; i++)
	  printViewTree(v.m_children[i], nIndent);
  }
 
  /**
   * Only key presses are handled, and nothing happens until views exist. Down passes true to
   * scrollScreen and Up passes false.
   */
  protected void processKeyEvent(KeyEvent e)
  {
    if(m_rootView == null)
      return;

    if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB)
      handleTabKey(e);
    else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_DOWN)
      scrollScreen(true);
    else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_UP)
      scrollScreen(false);
    else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_HOME &&
            ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0))
    {
      // Ctrl+Home shows the top-left corner and Ctrl+End the last row of the laid-out content.
      scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    }  
    else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_END &&
            ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0))
    {
      scrollRectToVisible(new Rectangle(0, m_rootView.getBounds().y + 
                                        m_rootView.getBounds().height - 1, 1, 1));
    }  
    else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      // Enter follows the focused link resolved against the document base URL, adding it to
      // history; the key is consumed even when nothing is focused.
      if(m_props.m_focusElement != null && m_props.m_focusElement.isLink())
	  {
		URL u = Utilities.getURL(m_document.getBaseURL(),
                                 (String)m_props.m_focusElement.getAttribute("href"));
		if(u != null)
		  loadPage(u, true);
	  }  

	  e.consume();
    }
  }

  /**
   * Dropped while parsing or without a document. A button-1 press clears the selection, records
   * its start and moves focus to a clicked link; the release follows the link or completes the
   * text selection.
   */
  protected void processMouseEvent(MouseEvent evt)
  {
	if(m_document == null || m_bParsing)
	  return;

    super.processMouseEvent(evt);

    int x = evt.getX();
    int y = evt.getY();

    if(evt.getID() == MouseEvent.MOUSE_PRESSED)
    {
      // IMPORTANT!  Make sure this HTMLPane gets focus
      requestFocus();
    }

	// The popup is shown only when a page is loaded and no status listener vetoes status 8.
	if(evt.isPopupTrigger() && m_props.m_popup != null && m_props.m_loadedPage != null)
	{
      if(notifyStatusListeners(8, m_props.m_loadedPage))
        m_props.m_popup.show(this, x, y);
	}
	else if(evt.getID() == MouseEvent.MOUSE_PRESSED && ((evt.getModifiers() & InputEvent.BUTTON1_MASK) > 0))
    {
	  if(m_props.m_popup != null && m_props.m_popup.isShowing())
          m_props.m_popup.setVisible(false);

	  m_document.unSelectText();

      ModelInfo info = getModelInfo(x, y);
      
	  if(info.m_ev != null && info.m_ev.m_elem != null)
	    m_document.m_selectedP0 = info.m_ev.m_elem.m_textbufferPosition;

      clearFocusElement();
      if(info.m_href != null)
      {
		notifyMouseOverLink(info);
	    // m_href is non-null only when getModelInfo found a hit, so m_ev is set here.
	    m_props.m_focusElement = info.m_ev.m_elem;
		m_props.m_focusElement.propagateFocus(true);
      }
      repaint();
    }
	else if(evt.getID() == MouseEvent.MOUSE_RELEASED && ((evt.getModifiers() & InputEvent.BUTTON1_MASK) > 0))
    {
      ModelInfo info = getModelInfo(x, y);
      if(info.m_ev == null || info.m_ev.m_elem == null)
        return;

  	  // Runs before the href test so a click inside an image map uses the area's link.
  	  imageMapHitTest(evt, info);
      if(info.m_href != null)
      {
        URL u = info.getURL();
		boolean bLoad = notifyMousePressedOverLink(info);

        // Frame targeting applies only when this pane is a frame with a frameset view and the link
        // names a target. A matching frame loads the URL without a history entry; if none matches,
        // the nearest enclosing HTMLPane loads it instead, and only with no such ancestor is it
        // loaded here.
        if(bLoad && u != null && m_props.m_bIsFrame && m_props.m_framesetView != null &&
           info.m_target != null)
        {
          HTMLPane pane = m_props.m_framesetView.getFrame(info.m_target);
		  if(pane != null)
          {
            pane.loadPage(u, false);
		    pane.repaint();
		    return;
          }
          else
          {
		    Container parent = getParent();
            while(parent != null)
            {
              if(parent instanceof HTMLPane)
              {
                ((HTMLPane)parent).loadPage(u, false);
                return;
              }
              parent = parent.getParent();
            }
          }
		}

        if(bLoad && u != null)
          loadPage(u, true);

	  }
      else if(info.m_ev.m_elem != null && info.m_ev.m_elem.m_textbufferPosition != -1)
      {
        // The selection ends at the release point and is reordered so P0 <= P1; releasing at 12
        // after pressing at 40 gives 12 to 40.
        m_document.m_selectedP1 = info.m_ev.m_elem.m_textbufferPosition;
        if(m_document.m_selectedP0 > m_document.m_selectedP1)
        {
          int temp = m_document.m_selectedP1;
          m_document.m_selectedP1 = m_document.m_selectedP0;
          m_document.m_selectedP0 = temp;
		}
		repaint();
	  }

      // The link focus set by the press is cleared once the button is released.
      clearFocusElement();
    }
  }

  /**
   * Dropped while parsing; returns early when nothing is hit, leaving tooltip and cursor as they
   * were.
   */
  protected void processMouseMotionEvent(MouseEvent evt)
  {
    if(m_bParsing)
      return;

    super.processMouseMotionEvent(evt);

    ModelInfo info = getModelInfo(evt.getX(), evt.getY());

    if(info == null || info.m_ev == null || info.m_ev.m_elem == null ||
       info.m_ev.m_view == null)
    {
      return;
    }

	// Image map areas can change the href before the hover notice is sent.
	imageMapHitTest(evt, info);

    boolean bDragging = evt.getID() == MouseEvent.MOUSE_DRAGGED && ((evt.getModifiers() & InputEvent.BUTTON1_MASK) > 0);
    // The first drag position starts a selection when none exists; later positions move its end.
    if(bDragging && m_document != null && info.m_ev.m_elem.m_textbufferPosition != -1)
    {
      if(m_document.m_selectedP0 == -1)
        m_document.m_selectedP0 = info.m_ev.m_elem.m_textbufferPosition;
      else
        m_document.m_selectedP1 = info.m_ev.m_elem.m_textbufferPosition;

      if(m_document.isTextSelected())
        repaint();  
    }
    
	m_toolTip.hide();
    // Show tool tip if any
	if(m_preferences.m_bShowToolTip)
    {
	  // The tooltip appears 15 pixels right of and below the pointer, in screen coordinates.
	  String tipText = info.m_ev.m_view.getToolTipText();
	  if(tipText != null && !Utilities.isBlankSpaces(tipText))
	    {
		 Point p = getLocationOnScreen();
		 m_toolTip.text = tipText;
		 m_toolTip.setLocation(p.x + evt.getX() + 15,
					           p.y + evt.getY() + 15);
		 m_toolTip.show();
		}
    }

    // Hand cursor over links, text cursor over type 9 elements, default cursor otherwise.
    if(info.m_ev.m_view.isLink())
    {
      notifyMouseOverLink(info);

	  setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	else if(info.m_ev.m_elem.getType() == 9)
	  setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	else
	  setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Reloads the current URL without adding a history entry.
   */
  public void reLoadPage()
  {
    if(m_props.m_loadedPage != null)
      loadPage(m_props.m_loadedPage, false);
  }

  /**
   * Rebuilds the views from the existing element tree without parsing again, then lays them out.
   */
  public void refreshPage()
  {
    synchronized(getTreeLock())
    {  
      Element root = m_document.getRootElement();
      if(root != null)
      {
        createViews(root);
        forceLayout();
      }
    }
  }

  public void removeLinkListener(LinkListener l)
  {
	m_props.m_linkListeners.removeElement(l);
  }  

  public void removePagination()
  {
    m_layoutInfo.bPaginate = false;
    forceLayout();
  }
  
  public void removeStatusListener(HTMLPaneStatusListener l)
  {
	m_props.m_statusListeners.removeElement(l);
  }  

  /**
   * Paints into the caller's graphics and clip for page images; floaters are painted in insertion
   * order here, unlike paint.
   */
  void renderPage(Graphics g)
  {
    m_rootView.paint(g, g.getClipRect());
    // keep rendering if a child component fails to paint
    try
    {
      paintChildren(g);
    }
    catch(IllegalArgumentException e)
    {
      System.out.println("IllegalArgumentException thrown by a Swing component");
      System.out.println("HTMLWindow Recovering...");
    }
	  
    Enumeration e = m_props.m_floaters.elements();
    while(e.hasMoreElements())
    {
      View v = (View)e.nextElement();
      Rectangle r = v.getBounds();
	  if(r != null)
        v.paint(g, r);
    }
  }

  /**
   * Works only inside an HTMLWindow with a viewport. True moves the view down a tenth of its
   * height, clamped so the bottom stops at the content end: extent 500, position 0 and end 520
   * give 50, clamped to 20. False moves up a tenth, not past 0.
   */
  private void scrollScreen(boolean bUp)
  {
    if(m_rootView == null)
      return;

    HTMLWindow wnd = getHTMLWindow();
    if(wnd == null)
      return;

	JViewport vp = getViewport();
	if(vp == null)
	  return;

	Dimension dim = vp.getExtentSize();
	Point p = vp.getViewPosition();
	int endY = m_rootView.getBounds().y + m_rootView.getBounds().height;
	int newY;
	int increment = dim.height / 10;

    if(bUp && p.y + dim.height < endY)
	{
	  newY = p.y + increment;
	  if(newY + dim.height > endY)
	    newY = endY - dim.height;
	  wnd.scrollToYPosition(newY);
	}
	else if(!bUp && p.y > 0)
	{
	  newY = Math.max(0, p.y - increment);
	  wnd.scrollToYPosition(newY);
	}
  }

  /**
   * Delegates to the nearest HTMLWindow; without one nothing scrolls.
   */
  private void scrollToPosition(int pos)
  {
	Component parent = getParent();
    while(parent != null)
    {
	  if(parent instanceof HTMLWindow)
	  {
        ((HTMLWindow)parent).scrollToPosition(pos);
		return;
	  }
	  parent = parent.getParent();
	}
  }

  private void scrollToVisible(int pos)
  {
	Component parent = getParent();
    while(parent != null)
    {
	  if(parent instanceof HTMLWindow)
	  {
        ((HTMLWindow)parent).scrollToVisible(pos);
		return;
	  }
	  parent = parent.getParent();
	}
  }

  public void selectText(int p0, int p1)
  {
    if(m_document != null)
    {
      m_document.selectText(p0, p1);
      repaint();
    }  
  }

  /**
   * Clears the old focus first; for non-type-50 anchors the focus box flag is also spread to the
   * anchor's children.
   */
  private void setAnchorFocus(Element anchor)
  {
    clearFocusElement();

    // an image map area gets only its own focus box
    if(anchor.getType() == 50)
    {
	  m_props.m_focusElement = anchor;
	  anchor.setDrawFocusBox(true);
    }  
    else
	{
	  m_props.m_focusElement = anchor;
	  anchor.setDrawFocusBox(true);

	  // turn on DrawFocusBox for the anchor's children as well
      anchor.propagateDrawFocusBox(true);
    }
	repaint();
  }
    
  public void setDefaultFont(Font f)
  {
    if(f != null)
	  m_props.m_defaultFont = f;
  }

  public void setFramesEnabled(boolean bEnable)
  {
    m_preferences.m_bFramesEnabled = bEnable;
  }

  public void setIFramesEnabled(boolean bEnable)
  {
    m_preferences.m_bIFramesEnabled = bEnable;
  }
 
  public void setLoadApplets(boolean bLoad)
  {
    m_preferences.m_bLoadApplets = bLoad;
  }

  public void setLoadImages(boolean bLoad)
  {
    m_preferences.m_bLoadImages = bLoad;
  }

  public void setMargins(int width, int height)
  {
    m_props.m_marginWidth = width;
    m_props.m_marginHeight = height;
  }  

  /**
   * The menu becomes a child component of the pane, replacing any earlier menu.
   */
  public void setPopupMenu(JPopupMenu menu)
  {
    if(m_props.m_popup != null)
      remove(m_props.m_popup);

    m_props.m_popup = menu;
    add(m_props.m_popup);
  }
  
  public void setProgressiveDisplay(boolean bProgressive)
  {
    m_preferences.m_bProgressiveDisplay = bProgressive;
  }

  public void setResizableFrames(boolean bSizable)
  {
    m_preferences.m_bResizableFrames = bSizable;
  }

  /**
   * The pane takes the root view's laid-out size rather than the requested one, so the scroll pane
   * sees the real content extent.
   */
  public void setSize(Dimension d)
  {
    synchronized(getTreeLock())
    {  
      if(m_rootView == null)
      {
        super.setSize(d);
        return;
      }

      // we need to relayout if width changed or the pane contains frames and its height changed
      if(d.width != m_rootView.getBounds().width ||
        (m_bContainsFrames && m_lastLayoutHeight != getPaneHeight()))
      {
        // Relayout happens when the requested width differs from the laid-out width, or when a
        // page with frames has a new viewport height.
        layoutViews(d.width, false);
      }
      super.setSize(m_rootView.getBounds().width, m_rootView.getBounds().height);
    }
  }

  public void setViewFactory(ViewFactory factory)
  {
    m_viewFactory = factory;
  }

  /**
   * Interrupts the background load, resets the cursor and sends status 9 even when no load is
   * running.
   */
  public void stop()
  {
    if(m_parsingThread != null && m_parsingThread.isAlive())
    {
      m_parsingThread.interrupt();
      m_parsingThread = null;
    }
	      
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    notifyStatusListeners(9, m_props.m_loadedPage);
  }

  /**
   * Loads on the calling thread without a history entry, then scrolls to the top and to the anchor
   * named by the document URL's fragment, if it has a position.
   */
  public void syncOpenPage(Reader r, URL baseURL)
  {
    if(!beginParsing(r, baseURL) || m_document == null)
	  return;

    Element root = m_document.getRootElement();
    if(root != null)
    {
      createViews(root);
      m_props.m_loadedPage = m_document.getURL();
      scrollRectToVisible(new Rectangle(0, 0, 1, 1));

      // scroll to anchor if any specified
      if(m_props.m_loadedPage != null)
      {
        String urlStr = m_props.m_loadedPage.toString();
        int idx = urlStr.indexOf("#");
	    if(idx != -1)
	    {
		  Element elem = m_document.getAnchor(urlStr.substring(idx + 1));
		  if(elem != null && elem.m_p0 >= 0)
		    scrollToPosition(elem.m_p0);
    	}
      }

      forceLayout();
      notifyStatusListeners(5, m_props.m_loadedPage);
     }
  }

  /**
   * Synchronous load on the calling thread with no history entry; status 6 with the content type
   * lets listeners cancel. Exceptions from opening the connection propagate to the caller.
   */
  public synchronized void syncOpenPage(URL u) throws IOException
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    m_toolTip.hide();
    URLConnection con = u.openConnection();
    String contentType = con.getContentType();

    if(notifyStatusListeners(6, contentType))
    {
      if(beginParsing(con) && m_document != null)
      {
        Element root = m_document.getRootElement();
        if(root != null)
        {
          createViews(root);
          m_props.m_loadedPage = m_document.getURL();
          scrollRectToVisible(new Rectangle(0, 0, 1, 1));

          // scroll to anchor if any specified
          if(m_props.m_loadedPage != null)
          {
            String urlStr = m_props.m_loadedPage.toString();
            int idx = urlStr.indexOf("#");
	        if(idx != -1)
	        {
		      Element elem = m_document.getAnchor(urlStr.substring(idx + 1));
		      if(elem != null && elem.m_p0 >= 0)
		        scrollToPosition(elem.m_p0);
    	    }
          }

          forceLayout();
          notifyStatusListeners(5, m_props.m_loadedPage);
        }
      }
    }

    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Opens viewtree.log in the working directory on first use; if that fails, the message is
   * dropped and opening is tried again next call. A positive nIndent indents this line and the
   * lines after it, while a negative one takes effect after this line: toLog("a", 2) then
   * toLog("b", -2) prints both at 2 and returns to 0.
   */
  public static void toLog(String str, int nIndent)
  {
    if(pwOut == null)
    {
      try 
      { 
        String dir = System.getProperty("user.dir");
        FileOutputStream fOut = new FileOutputStream(new File(dir, "viewtree.log"));
        pwOut = new PrintWriter(fOut);
      } 
      catch (IOException e) 
      {
        e.printStackTrace();
      }      
    }

    // the log file could not be opened
    if(pwOut == null)
      return;

    if(nIndent > 0)
      indent += nIndent;
    String indentStr = "";
    for(int i = 0; i < indent; i++)
      indentStr += " ";
    pwOut.println(indentStr + str);

    if(nIndent < 0)
      indent += nIndent;
  }  

  public synchronized void unLoadPage()
  {
    synchronized(getTreeLock())
    {  
      // Pages with frames unload their frames before the child panels are removed.
      if(m_bContainsFrames)
      {
        Component comps[] = getComponents();
   	    for(int i = 0; i < comps.length; i++)
        {
          if(comps[i] instanceof FrameSetPanel)
		  {
            FrameSetPanel fsp = (FrameSetPanel)comps[i];
			fsp.unLoadFrames();
		  }
        }

	  }

	  // remove all child components
      removeAll();
      // After this, m_document is null until a caller creates a new one.
      if(m_document != null)
	  {
        m_document.dereference();
		m_document = null;
      }
	  if(m_rootView != null)
      {
        m_rootView.dereference();
        m_rootView = null;
      }
      Enumeration e = m_props.m_floaters.elements();
      while(e.hasMoreElements())
      {
		 View v = (View)e.nextElement();
         v.dereference();
      }  
	  m_props.m_rootElement = null;
	  m_props.m_focusElement = null;
      m_props.m_loadedPage = null;
	  m_props.m_floaters.removeAllElements();
	  m_parser.setCallback(null);
      m_parser.deleteStringBuffers();
      // The parsing thread unloads the old page itself and must not cancel its own load.
      if(m_parsingThread != null && m_parsingThread != Thread.currentThread())
      {
        // Only a different parsing thread is interrupted and forgotten.
        m_parsingThread.interrupt();
        m_parsingThread = null;
      }

      // Requests garbage collection once the old document and views have been released.
      System.gc();
    }
  }

  /**
   * Floaters are hit-tested before the root view; null when neither is hit.
   */
  public Element viewToModel(int x, int y)
  {
    Element retVal = null;
    ElementViewInfo info = floaterHitTest(x, y);
    if(info != null)
    {
      retVal = info.m_elem;
      return retVal;
    }  

    if(m_rootView != null)
    {    
      info = m_rootView.viewToModel(x, y);
      if(info != null)
        retVal = info.m_elem;
    }

    return retVal;
  }
  
  /**
   * Hit result with the element and view under a point, plus the link and target found there.
   */
  class ModelInfo
  {
    ElementViewInfo m_ev;
    String m_href;
	String m_target;

    /**
     * Resolves m_href against the current document's base URL, or parses it alone when there is
     * none.
     */
    URL getURL()
    {
      URL u = null;
      URL refURL = m_document.getBaseURL();
      if(refURL != null)
        u = Utilities.getURL(refURL, m_href);
      else
        u = Utilities.getURL(m_href);

      return u;
    }
  }

  /**
   * A separate window owned by a new hidden Frame, so the tip can be drawn outside the pane's
   * bounds.
   */
  static class ToolTip extends Window
  {  
    private HTMLPane pane;
    String text;
   
    ToolTip(HTMLPane pane, String text)
    {
      super(new Frame());
      this.pane = pane;
      this.text = text;
      setForeground(SystemColor.textText);
      setBackground(Color.yellow);
    }
   
    public Dimension getPreferredSize()
    {
      Graphics g = getGraphics();
      FontMetrics fm = g.getFontMetrics();
      g.dispose();
   
	  // Two pixels of padding on each side of the text.
	  return new Dimension(fm.stringWidth(text) + 4, fm.getHeight() + 4);
    }
     
    public void paint(Graphics g)
    {
      Dimension size = getSize();
      FontMetrics fm = g.getFontMetrics();
         
      g.drawRect(0, 0, size.width - 1, size.height - 1);
    
      if(text.length() > 0)
        g.drawString(text, 2, fm.getAscent() + 2);
    }
    
    public void show()
    {
      // pack before showing so the window fits the current text.
      pack();
      super.show();
    }
  }
  
  /**
   * Runs a load off the event thread. The Reader path parses and records history, the URL path
   * first checks the content type; both hand view building to a RenderingThread on the event
   * thread. m_bParsing is cleared before each return shown.
   */
  class ParsingThread implements Runnable
  {
	URL url;
	boolean bAddToHistory;
    Reader r;

	ParsingThread(Reader reader, URL baseURL, boolean bAddToHistory)
	{
      r = reader;
	  url = baseURL;
	  this.bAddToHistory = bAddToHistory;
	}

	ParsingThread(URL url, boolean bAddToHistory)
	{
	  this.url = url;
	  this.bAddToHistory = bAddToHistory;
	}

	public void run()
	{
      URLConnection con = null;
      String contentType = "";

	  if(r != null)
      {
	    if(beginParsing(r, url))
	    {
          if(bAddToHistory)
            m_props.m_history.add(url);
          SwingUtilities.invokeLater(new RenderingThread(r, url));
        }
	    m_bParsing = false;
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      else if(url != null)
	  {
	    try
        {
		  // Status 0 is sent before the connection is opened; an IOException then ends the load
		  // with status 9.
		  notifyStatusListeners(0, url);
	      con = url.openConnection();
	      contentType = con.getContentType();
		}
		catch(IOException e)
        {
		  System.out.println("Exception : " + e.getMessage());
		  m_bParsing = false;
		  setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		  notifyStatusListeners(9, url);
		  return;
		}

        // Thread.interrupted also clears the interrupt flag; a stop or a status 6 veto ends the
        // load here.
        if(Thread.interrupted() || !notifyStatusListeners(6, contentType))
        {
	      m_bParsing = false;
		  return;
        }
		
		if(contentType == null)
		  contentType = "text/html";
		contentType.trim();
		// Image types must match exactly, while text types match by prefix so parameters after the
		// type, such as a charset, are accepted.
		if("image/jpeg".equals(contentType) || "image/gif".equals(contentType) ||
		   "image/jpg".equals(contentType))
		{ 
		  // Image content is built directly on this background thread.
		  loadImageContent(url);
		}
		else if(contentType.startsWith("text/html") || contentType.startsWith("text/plain"))
		{
  		  if(beginParsing(con))
          {
            if(bAddToHistory)
              m_props.m_history.add(url);
            SwingUtilities.invokeLater(new RenderingThread(null));
		  }          
		}
		else
        {
		  JOptionPane.showMessageDialog(null, "Invalid content type: " + contentType, "Error", 
                                        JOptionPane.ERROR_MESSAGE); 
          notifyStatusListeners(9, m_props.m_loadedPage);
        }

	    m_bParsing = false;
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  }
	}
  }
  
  /**
   * Posted with invokeLater, so views are built and laid out on the event thread under the tree
   * lock. Both constructors used by ParsingThread lead to the first branch, because either r is
   * set or u is null.
   */
  class RenderingThread implements Runnable
  {
    URL u;
    Reader r;
  
    RenderingThread(Reader r, URL u)
    {
      this.r = r;
      this.u = u;
    }
  
    RenderingThread(URL u)
    {
      this.u = u;
    }
  
    public void run()
    {
      synchronized(getTreeLock())
      {  
        if(r != null || u == null)  
        { 
          // Old views are dropped before the new document's views are built.
          m_rootView = null;

          m_props.m_loadedPage = m_document.getURL();
  
          // When the document names a refresh URL, that URL is loaded synchronously instead of
          // showing this page; a failure resets the cursor and reports status 9.
          if(m_document.m_refreshURL != null)
          {
            try
            {
              syncOpenPage(m_document.m_refreshURL);
            }
            catch(IOException e) 
            {
              setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              notifyStatusListeners(9, m_document.m_refreshURL);
            }
          }
          else // we have a normal page
          {
            Element root = m_document.getRootElement();
            if(root != null)
            {
              createViews(root);
              forceLayout();
              scrollRectToVisible(new Rectangle(0, 0, 1, 1));
            }

            if(m_props.m_loadedPage != null)
              notifyStatusListeners(5, m_props.m_loadedPage);
    
            // scroll to anchor if any specified
            if(m_props.m_loadedPage != null)
            {
              // After scrolling to the top, the view moves to the anchor named by the loaded URL's
              // fragment, if that anchor has a position.
              String urlStr = m_props.m_loadedPage.toString();
              int idx = urlStr.indexOf("#");
              if(idx != -1)
              {
                Element elem = m_document.getAnchor(urlStr.substring(idx + 1));
                if(elem != null && elem.m_p0 >= 0)
                  scrollToPosition(elem.m_p0);
              }
            }
          }  
          
          repaint();
        }  
        else  // image content
        {
          // With a URL and no Reader, the URL is shown as image content.
          loadImageContent(u);
          repaint();
        }  
      }
    }
  } 
} 

// end class HTMLPane
// end file HTMLPane.java
