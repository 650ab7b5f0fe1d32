/*
 * Builds a frameset out of Swing components. init walks the element's children, making an
 * HTMLWindow for each frame element (its src is resolved and opened) and taking the panel of a
 * nested FrameSetView for each nested frameset. It then chooses the split direction from the cols
 * and rows attributes and turns the size list into FrameConstraints. Children are added to a
 * FrameSetPanel under a FrameSetLayout, with splitter bars placed between them. layout sizes the
 * panel to the given width and the browser height, and getFrame resolves link targets to the right
 * pane.
 */
package horst;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * To support <frameset>,<frame> in HTML specs
 */
public class FrameSetView extends BlockView
{
	FrameSetPanel m_panel;
	/**
	 * Frames and nested frameset panels, in element order; entry i is paired with
	 * m_constraints[i].
	 */
	Component[] m_framesetChildren;
	/**
	 * One URL per frame element, in order, which may be null when src could not be resolved;
	 * nested framesets add no entry.
	 */
	URL[] m_frameURLs;	
	FrameConstraint[] m_constraints;
	int m_orientation = FrameSetLayout.HORIZONTAL;
	/**
	 * Counts frame elements only; used at the end of init to decide whether the outer window's
	 * scrolling is turned off.
	 */
	int m_nFrames;
	
public FrameSetView(View parent, Element e, HTMLPane container)
{
	super(parent, e, container);
}

/**
 * Returns the container component of the indexed frame. 
 */
Object getFrame(int idx)
{		
	// A nested frameset panel at that index is not an HTMLWindow, so it gives null, as does an
	// index at or past the end.
	if (m_framesetChildren != null && m_framesetChildren.length > idx && m_framesetChildren[idx] instanceof HTMLWindow)
	{		
		HTMLWindow wnd = (HTMLWindow)m_framesetChildren[idx];
		if (wnd != null)				
			return wnd.getViewport().getView();					
	}
	return null;
}

/**
 * Traverses the window hierarchy and returns the HTMLPane with the
 * input frameName, or NULL if it can't be found.
 */
HTMLPane getFrame(String frameName)
{
	if (frameName != null)
	{
		// Treat special cases: _self (target is current window), _top (target is the
		// full body of the current window).
		if (frameName.equalsIgnoreCase("_self"))
			return m_container;
		else if (frameName.equalsIgnoreCase("_top"))
		{
			// Walks up from this container and stops at the first HTMLPane not flagged as a frame;
			// if there is none, the result is null.
			Component p = m_container;
			while (p != null)
			{
				if (p instanceof HTMLPane)				
				{			
					HTMLPane hp = (HTMLPane)p;
					if (!hp.m_props.m_bIsFrame)
						return hp;
				}	
				p = p.getParent();
			}
			return null;
		}
		
		// Only this frameset's direct frames are searched, with a case-sensitive name match; panes
		// inside nested framesets are not reached here.
		for (int i=0; i<m_framesetChildren.length; i++)
			if (m_framesetChildren[i] instanceof HTMLWindow)
			{		
				HTMLWindow p = (HTMLWindow)m_framesetChildren[i];						
				HTMLPane html = p.getHTMLPane();
				String name = html.m_props.m_frameName;								
				if (name != null && name.equals(frameName))
					return html;
			}
	}
	return null;
}

protected int getMinimumSpan(int axis)
{
	return getPreferredSpan(axis);
}

protected int getPreferredSpan(int axis)
{	
	Dimension dim = m_container.getBrowserDimension();
	// Axis 1 is answered with the browser width, and any other axis with its height.
	if (axis == 1)
		return dim.width;
	return dim.height;
}

protected void init()
{	
	m_panel = new FrameSetPanel();
	m_container.add(m_panel);
	m_panel.setBackground(Color.white);
	
	int nCount = m_elem.getElementCount();	
	FrameSetLayout layoutManager = new FrameSetLayout();
	boolean bAddSplitterBars = true;
	
	String frameBorder = (String)m_elem.getAttribute("frameborder");

	// Bars are dropped only when resizable frames are off in the preferences and frameborder is
	// "0" or "no". The layout is then told to recompute from constraints on every pass, because it
	// has no bar positions to follow.
	if (!m_container.m_preferences.m_bResizableFrames && frameBorder != null && (frameBorder.equalsIgnoreCase("0") || frameBorder.equalsIgnoreCase("no")))
	{
		layoutManager.setAlwaysConstraintLayout(true);
		bAddSplitterBars = false;
	}		

	Vector temp = new Vector(), urlVec = new Vector();	
	m_framesetChildren = new JComponent[nCount];
	URL refURL = m_elem.getDocument().getBaseURL();

	for (int i=0; i<nCount; i++)
	{
		Element elem = m_elem.getElementAt(i);

		// 36 is a <FRAME> element
		if (elem.getType() == 36)
		{
			m_nFrames++;
			m_container.m_bContainsFrames = true;
			HTMLWindow htmlWnd = m_container.createHTMLWindowFrame();					
			int margHeight = Utilities.setIntegerProperty(5, "marginheight", elem.getAttributes());  
			int margWidth = Utilities.setIntegerProperty(5, "marginwidth", elem.getAttributes());  
			
			htmlWnd.getHTMLPane().setMargins(margWidth, margHeight);
			htmlWnd.getHTMLPane().addLinkListener(m_container);
			if (!bAddSplitterBars)
				htmlWnd.hideBorder();
			htmlWnd.enableDoubleBuffering(false);
			
			String scrolling = (String)elem.getAttribute("scrolling");
			if (scrolling != null && scrolling.equalsIgnoreCase("no"))
				htmlWnd.enableScrolling(false);

			HTMLPane html = htmlWnd.getHTMLPane();
			
			// Tool tips are turned off for frames.
			html.m_preferences.m_bShowToolTip = false;
			html.m_props.m_bIsFrame = true;
			html.m_props.m_framesetView = this;
			html.m_props.m_frameBaseDocument = m_container.getDocument();
			
			String name = (String)elem.getAttribute("name");
			if (name != null) 
				html.m_props.m_frameName = name;

			String src = (String)elem.getAttribute("src");
			URL url = null;	
			
			// A relative src is resolved against the document's base URL when the document has
			// one.
			if (refURL != null)
				url = Utilities.getURL(refURL, src);
			else
				url = Utilities.getURL(src);
			
			if (url != null)			
				html.openPage(url);
			
			// The URL is added even when null, so m_frameURLs stays in step with the frame order.
			urlVec.addElement(url);
			temp.addElement(htmlWnd);				
		}
		// 35 is a nested <FRAMESET> element
		else if (elem.getType() == 35)
		{
			FrameSetView fv = (FrameSetView)m_container.m_viewFactory.createView(null, elem, m_container);

			// Only the nested view's panel is added, so the whole sub-frameset is laid out as a
			// single child of this panel.
			temp.addElement(fv.m_panel);				
		}
	}	

	// Compacted to the frames and nested panels actually found, because the element count also
	// covers other child elements.
	m_framesetChildren = new Component[temp.size()];
	temp.copyInto(m_framesetChildren);
	m_frameURLs = new URL[urlVec.size()];
	urlVec.copyInto(m_frameURLs);

	String cols = (String)m_elem.getAttribute("cols");
	String rows = (String)m_elem.getAttribute("rows");
	String attStr = null;

	// Only one direction is split. A "*" on one axis hands the split to the other list; otherwise
	// the longer list wins and ties go to cols. For example, cols="100,*" with rows="50%,50%,*"
	// gives 3 > 2, so the rows are used vertically.
	if (cols != null && rows != null)
	{
		if (cols.trim().equalsIgnoreCase("*"))
		{
			layoutManager.setOrientation(FrameSetLayout.VERTICAL);
			attStr = rows;
		}
		else if (rows.trim().equalsIgnoreCase("*"))		
		{
			layoutManager.setOrientation(FrameSetLayout.HORIZONTAL);
			attStr = cols;
		}
		else
		{		
			StringTokenizer st = new StringTokenizer(cols, ",");
			int nColCount = st.countTokens();
			StringTokenizer st2 = new StringTokenizer(rows, ",");		
			int nRowCount = st2.countTokens();

			if (nRowCount > nColCount)
			{				
				attStr = rows;
				layoutManager.setOrientation(FrameSetLayout.VERTICAL);
			}
			else
			{
				attStr = cols;
				layoutManager.setOrientation(FrameSetLayout.HORIZONTAL);
			}
		}
	}
	else if (cols != null)
	{
		attStr = cols;
		layoutManager.setOrientation(FrameSetLayout.HORIZONTAL);
	}
	else if (rows != null)
	{
		attStr = rows;
		layoutManager.setOrientation(FrameSetLayout.VERTICAL);
	}

	if (attStr == null)
	{
		layoutManager.setOrientation(FrameSetLayout.HORIZONTAL);
		// With no size list, the first child gets the whole space (percent 1.0) and every other
		// child gets percent 0.
		m_constraints = new FrameConstraint[m_framesetChildren.length];
		
		for (int i=0; i<m_framesetChildren.length; i++)
		{			
			m_constraints[i] = new FrameConstraint();
			if (i==0)
				m_constraints[i].percent = 1.0f;
			else
				m_constraints[i].percent = 0.0f;
		}
	}
	else
		parseAttributes(attStr);

	m_panel.setLayout(layoutManager);					

	for (int i=0; i<m_framesetChildren.length; i++)
	{
		// Constraints pair with children by position; a child past the last one gets none.
		if (i < m_constraints.length)
			layoutManager.setConstraints(m_framesetChildren[i], m_constraints[i]);
		m_panel.add(m_framesetChildren[i]);

		// One bar goes between each adjacent pair, so n children get n-1 bars. FrameSetLayout's
		// bar-following pass sizes each frame from the bar placed right after it.
		if (bAddSplitterBars && i != (m_framesetChildren.length-1) && m_framesetChildren.length > 1)
		{		
			FrameSplitterBar splitbar = new FrameSplitterBar(m_orientation);
			splitbar.setResizable(true);
			m_panel.add(splitbar);
		}		
	}

	// If we have embedded frames, disable scrolling of the container.
	if (m_nFrames > 0)
	{
		HTMLWindow w = m_container.getHTMLWindow();
		if (w != null)
			w.enableScrolling(false);		
	}
}

protected Rectangle layout(int x, int y, int width, LayoutInfo info)
{		

	if (!m_container.getFramesEnabled())
	{
		// When frames are disabled, the frameset takes no space at all.
		m_bounds.setBounds(0, 0, 0, 0);
		return m_bounds;
	}
	
	Dimension d = m_container.getBrowserDimension();
	// The height comes from the browser dimension, not from the flow, so the frameset fills the
	// visible height.
	m_bounds.setBounds(x, y, width, d.height);
	m_panel.setBounds(m_bounds);		
	
	return m_bounds;
}

protected void makeChildren(ViewFactory factory)
{
}

public void paint(Graphics g, Shape alloc)
{
	// Painting only invalidates the panel; the Swing children draw themselves.
	m_panel.invalidate();
}

void parseAttributes(String attStr)
{
	if (attStr != null)
	{
		// Each comma token becomes one constraint. A "%" token is type 1 with percent/100, a "*"
		// token is type 2 with its multiplier, and anything else is a pixel count of type 0. For
		// example, "100,25%,2*,*" gives pixels 100, percent 0.25, wildcard 2 and wildcard 1.
		StringTokenizer st = new StringTokenizer(attStr, ",");
		int nToks = st.countTokens();	
		m_constraints = new FrameConstraint[nToks];

		if (nToks > 0)
		{
			int i = 0;
			while (st.hasMoreTokens())
			{
				String token = st.nextToken().trim();
				m_constraints[i] = new FrameConstraint();

				Integer val = null;

				if ((val = Utilities.parseInteger(token, '%')) != null)
				{				
					m_constraints[i].type = 1;
					m_constraints[i].percent = val.intValue()/100.0f;
				}
				else if ((val = parseWildCard(token)) != null)
				{
					m_constraints[i].type = 2;					
					m_constraints[i].wildcard = val.intValue();
				}
				else
				{									
					val = Utilities.getInteger(token);
					m_constraints[i].type = 0;
					m_constraints[i].pixels = val.intValue();
				}			
				i++;		
			}
		}
	}
}

/**
 * Parses the multiplier of a wildcard definition such as '2*'. A bare '*'
 * (or a prefix that is not a number) yields 1; a token without '*' yields null.
 */
Integer parseWildCard(String token)
{
	Integer val = null;
	int idx;
	if ((idx = token.indexOf('*')) != -1)				
	{				
		try
		{
			// Only the text before the first "*" is read, so " 3 * " trims to "3" and gives 3.
			token = token.substring(0, idx).trim();
			val = new Integer(token);	
		}
		catch(NumberFormatException e)
		{
			return new Integer(1);		
		}
		
	}		
		
	return val;
}

}
