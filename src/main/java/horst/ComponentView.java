/*
 * Embeds the AWT component stored on the element under "component" into the pane. init adds it,
 * shows it and registers the pane as a mouse-motion listener, and flushResources removes that
 * listener. The view's size is the component's preferred size plus insets, with the width shrunk
 * when it does not fit. layout and move keep the component's bounds in step with the view, and
 * paint shows the component only while it is on screen.
 */
package horst;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class ComponentView extends View
{
	protected Component m_comp;
	String m_alt;
	
	public ComponentView(View parent, Element e, HTMLPane container)
	{
		super(parent,e,container);
	}

	protected void drawFocusBox(Graphics g)
	{
		g.setColor(Color.orange);
		
		// Four nested one-pixel rectangles make an orange frame four pixels thick inside the
		// bounds.
		for (int i=0; i<=3; i++)
			g.drawRect(m_bounds.x+i,m_bounds.y+i,m_bounds.width-2*i,m_bounds.height-2*i);
	}
	
	protected void flushResources()
	{
		if (m_comp != null)
		{
			m_comp.removeMouseMotionListener(m_container);
			m_comp = null;
		}
	}
	
	protected int getMinimumSpan(int axis)
	{
		return getPreferredSpan(axis);
	}
	
	protected int getPreferredSpan(int axis)
	{
		// Without a component both spans are 0, so the view takes no space.
		if (m_comp != null)
		{
			Dimension size = m_comp.getPreferredSize();
			// axis 0 is vertical, axis 1 is horizontal
			switch (axis)
			{
			case 0:
				return size.height + m_insets.top + m_insets.bottom;
			case 1:
				return size.width + m_insets.left + m_insets.right;
			}
		}
		return 0;
	}
	
	protected String getToolTipText()
	{
		return m_alt != null ? m_alt : "";
	}
	
	protected void init()
	{
		m_alt = (String)m_elem.getAttribute("alt");
		m_comp = (Component)m_elem.getAttribute("component");
		if (m_comp != null)
		{
			m_container.add(m_comp);
			m_comp.setVisible(true);
			m_comp.addMouseMotionListener(m_container);
		}
	}
	
	protected boolean isContainerView()
	{
		return false;
	}

	protected boolean isDisplayableView()
	{
		return m_comp != null;
	}
	
	protected Rectangle layout(int x, int y, int width, LayoutInfo info)
	{
		m_bounds = new Rectangle(x,y,0,0);
		
		if (m_comp != null)
		{
			int compWidth = 0;
			int compHeight = 0;
			
			// A preferred width of 300 with insets 5 and 5 does not fit in 200, so the component
			// becomes 190 wide and the view takes all 200.
			int pspan = getPreferredSpan(1);
			if (pspan <= width)
			{
				Dimension sz = m_comp.getPreferredSize();
				compWidth = sz.width;
				compHeight = sz.height;
				width = pspan;
			}
			else
			{
				Dimension sz = m_comp.getPreferredSize();
				compWidth = Math.max(0,width - m_insets.left - m_insets.right);
				compHeight = sz.height;
			}
			
			m_comp.setBounds(m_bounds.x+m_insets.left,m_bounds.y+m_insets.top,compWidth, compHeight);
			
			m_bounds = new Rectangle(x,y,width,compHeight+m_insets.top+m_insets.bottom);
		}
		return m_bounds;
	}

	protected void move(int x, int y, boolean bMoveFloaters)
	{
		// Shifts by an offset rather than moving to a position, and reapplies the component's
		// current size at the new place.
		m_bounds.x += x;
		m_bounds.y += y;
		if (m_comp != null)
		{
			Dimension size = m_comp.getSize();
			m_comp.setBounds(m_bounds.x+m_insets.left,m_bounds.y+m_insets.top,size.width,size.height);
		}
	}
	
	public void paint(Graphics g, Shape alloc)
	{
		if (m_comp != null)
			m_comp.setVisible(m_bounds.intersects(alloc.getBounds()) || m_bounds.intersects(m_container.getVisibleRect()));
	}
}
