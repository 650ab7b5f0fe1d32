package horst;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lays out the non-bar children in one row (HORIZONTAL) or one column (VERTICAL). Constraint type
 * 0 is a fixed pixel size, type 1 is a fraction of the free space and type 2 is a share of what
 * remains. The first layout applies these constraints; later layouts follow the splitter bar
 * positions.
 */
public class FrameSetLayout
implements LayoutManager
{
	final static int HORIZONTAL = 0;
	final static int VERTICAL = 1;

	private int m_orientation;
	private Hashtable m_constraints;
	private int m_lastWidth = -1;
	private int m_lastHeight = -1;
	private boolean m_bAlwaysConstraintLayout = false;

public FrameSetLayout()
{
	m_constraints = new Hashtable();
	m_orientation = HORIZONTAL;
}

/**
 * Adds the specified component to the layout, using
 * the specified constraint object.
 * @param comp the component to be added
 * @param constraints where/how the component is added to the layout.
 */
public void addLayoutComponent(Component comp, Object constraints)
{
	m_constraints.put(comp, constraints);
}

/**
 * Adds the specified component with the specified name to
 * the layout.
 * @param name the component name
 * @param comp the component to be added
 */
public void addLayoutComponent(String name, Component comp) 
{
}

/**
 * Places all of the specified containers components
 * inside of a specified container.
 */
private void constraintLayout(Container parent)
{	
	Insets insets = parent.getInsets();
	Dimension dim = parent.getSize();		
	int top = insets.top;
	int bottom = dim.height - insets.bottom;
	int left = insets.left;
	int right = dim.width - insets.right;
	// Only the main axis is shared out; every child fills the whole cross axis.
	int space = (m_orientation == HORIZONTAL) ? (right-left) : (bottom-top);
	Component[] comps = parent.getComponents();	
	Vector temp = new Vector();
	int splitBarSpace = 0;
	
	for (int i=0; i<comps.length; i++)
	{
		if (!(comps[i] instanceof FrameSplitterBar))
			temp.addElement(comps[i]);
		else
		{
			int splitBarWidth = ((FrameSplitterBar)comps[i]).getBarSize();
			splitBarSpace += splitBarWidth;
			((FrameSplitterBar)comps[i]).setOrientation(m_orientation);
			// Bars are placed at the origin here; the offset loop at the end moves them into
			// place.
			if (m_orientation == HORIZONTAL)
				comps[i].setBounds(left, top, splitBarWidth, dim.height);
			else
				comps[i].setBounds(left, top, dim.width, splitBarWidth);
		}		
	}		
	// Bar widths come out of the space first, and the result is clamped so that bars wider than
	// the container leave zero, not a negative size.
	space = Math.max(0, space-splitBarSpace);
	
	int nFrames = temp.size();		
	Component[] frames = new Component[nFrames];
	temp.copyInto(frames);
	int pixSpace = getPixelSpace(frames);
	int pctSpace = getPercentSpace(frames, space);
	// Can be negative when pixel and percent demands exceed the space, e.g. 500 free minus 200
	// pixels minus 50% (250) leaves 50, but 400 pixels would leave -150.
	int wildcardSpace = space-pctSpace-pixSpace;	
		
	// check percentages ...
	for (int i=0; i<frames.length; i++)
	{
		FrameConstraint c = (FrameConstraint)m_constraints.get(frames[i]);
		if (c != null && c.type == 1)
		{
			// Truncated toward zero, e.g. 0.33 * 301 = 99.33 gives 99.
			int sz = (int)(c.percent*space);
			if (m_orientation == HORIZONTAL)
				frames[i].setBounds(0, 0, sz, dim.height);
			else
				frames[i].setBounds(0, 0, dim.width, sz);
		}
	}

	// check pixel counts ...
	for (int i=0; i<frames.length; i++)
	{
		FrameConstraint c = (FrameConstraint)m_constraints.get(frames[i]);
		if (c != null && c.type == 0)
		{
			if (m_orientation == HORIZONTAL)
				frames[i].setBounds(0, 0, c.pixels, dim.height);
			else
				frames[i].setBounds(0, 0, dim.width, c.pixels);
		}
	}	

	// check wildcards ...
	// first determine how much space we have left in the container
	int leftOverSpace = wildcardSpace;
	int nDivisions = getWildcardDivisions(frames);	
	int divisionWidth = 0;
	// Wildcards split the remainder by multiplier. The integer division drops the remainder, e.g.
	// 100 pixels over 3 divisions gives 33 each and 1 pixel unused.
	if (leftOverSpace > 0 && nDivisions > 0)
	{
		divisionWidth = wildcardSpace / nDivisions;
		for (int i=0; i<frames.length; i++)
		{
			FrameConstraint c = (FrameConstraint)m_constraints.get(frames[i]);	
			if (c != null && c.type == 2)
			{
				int sz = c.wildcard*divisionWidth;
				if (m_orientation == HORIZONTAL)				
					frames[i].setBounds(0, 0, sz, dim.height);
				else				
					frames[i].setBounds(0, 0, dim.width, sz);
			}
		}
	}
	// spread it around if there's leftover space
	else if (leftOverSpace > 0)
	{		
		// Either distribute the leftover space evenly over all frames, or give
		// one pixel to each of the first 'leftOverSpace' frames.
		
		if (leftOverSpace >= nFrames)
		{			
			// Even split with the last frame taking whatever truncation left, so the total matches
			// exactly, e.g. 10 pixels over 3 frames gives 3, 3, 4.
			double pct = 1.0/nFrames;
			int runningTotal = 0;
			int addAmount = 0;
			for (int i=0; i<nFrames; i++)
			{
				if (i==(nFrames-1))
					addAmount = leftOverSpace-runningTotal;
				else				
					addAmount = (int)(pct*(float)leftOverSpace);
				
				runningTotal += addAmount;

				Rectangle b = frames[i].getBounds();
				if (m_orientation == HORIZONTAL)				
					frames[i].setBounds(0, 0, b.width+addAmount, dim.height);
				else
					frames[i].setBounds(0, 0, dim.width, b.height+addAmount);
			}
		}
		else
		{
			// Reached only when leftOverSpace < nFrames, so the index stays in range.
			for (int i=0; i<leftOverSpace; i++)
			{
				Rectangle b = frames[i].getBounds();
				if (m_orientation == HORIZONTAL)	
					frames[i].setBounds(0, 0, b.width+1, dim.height);
				else
					frames[i].setBounds(0, 0, dim.width, b.height+1);
			}
		}		
	}
	// the frames need more space than is available - remove pixels
	else if (leftOverSpace < 0)
	{		
		// Each pass takes at most one pixel per frame, so shrinking spreads evenly. Sizes never
		// drop below zero, and the loops end once every frame of a type is at zero.
		int overshoot = Math.abs(leftOverSpace);
				
		// First pull pixels from resizable (percent and wildcard) frames.
		while (overshoot > 0 && (!framesAtMinimum(frames, 1) || !framesAtMinimum(frames, 2)))
		{
			overshoot = removePixels(frames, 1, overshoot);
			overshoot = removePixels(frames, 2, overshoot);
		}
		// Then pull pixels from fixed-size frames.
		while (overshoot > 0 && !framesAtMinimum(frames, 0))
			overshoot = removePixels(frames, 0, overshoot);
	}	
	
	// Finally, set x,y offsets.	
	int x = left;
	int y = top;

	// Iterates over all components, bars included, in container order. Each bar therefore lands
	// right after the frame before it, which relies on the frame, bar, frame order built by the
	// view.
	for (int i=0; i<comps.length; i++)
	{		
		comps[i].setLocation(x, y);
		if (m_orientation == HORIZONTAL)
			x += comps[i].getBounds().width;
		else
			y += comps[i].getBounds().height;				
	}
	
	// Recording a real size makes later layouts use the splitter bar positions, so dragged bars
	// are not reset.
	m_lastWidth = dim.width;
	m_lastHeight = dim.height;
}

/**
 * Forces a constraint layout to be done next time the component is sized.
 */
void doConstraintLayout()
{
	// -1 is the sentinel that layoutContainer checks to force a constraint layout.
	m_lastWidth = -1;
	m_lastHeight = -1;
}

/**
 * Returns true if each frame in the input frame array of the specified type
 * is at the minimum size.
 */
private boolean framesAtMinimum(Component[] frames, int type)
{
	for (int i=0; i<frames.length; i++)
	{		
		FrameConstraint c = (FrameConstraint)m_constraints.get(frames[i]);
		if (c != null && c.type == type)
		{
			Rectangle b = frames[i].getBounds();			
			// A frame counts as minimal only at zero size on the main axis.
			boolean bAtMinimum = (m_orientation == HORIZONTAL) ? (b.width == 0) : (b.height == 0);
			if (!bAtMinimum)
				return false;
		}
	}	
	return true;
}

/**
 * Returns alignment along the x axis.  This specifies how
 * the component would like to be aligned relative to other
 * components.  The value should be a number between 0 and 1
 * where 0 represents alignment along the origin, 1 is aligned
 * the furthest away from the origin, 0.5 is centered, etc.
 */
public float getLayoutAlignmentX(Container target)
{
	return 0.5f;
}

/**
 * Returns alignment along the y axis.  This specifies how
 * the component would like to be aligned relative to other
 * components.  The value should be a number between 0 and 1
 * where 0 represents alignment along the origin, 1 is aligned
 * the furthest away from the origin, 0.5 is centered, etc.
 */
public float getLayoutAlignmentY(Container target)
{
	return 0.5f;
}

/**
 * Returns total space required for all frames with percent constraints.
 */
private int getPercentSpace(Component[] comps, int space)
{
	int pctSpace = 0;
	
	for (int i=0; i<comps.length; i++)
	{
		FrameConstraint c = (FrameConstraint)m_constraints.get(comps[i]);
		if (c != null && c.type == 1)
			pctSpace += (space*c.percent);			
	}
	return pctSpace;
}

/**
 * Returns total space required for all frames with pixel constraints.
 */
private int getPixelSpace(Component[] comps)
{
	int total = 0;
	for (int i=0; i<comps.length; i++)
	{
		FrameConstraint c = (FrameConstraint)m_constraints.get(comps[i]);
		if (c != null && c.type == 0)
			total += c.pixels;
	}
	return total;
}

/**
 * Returns number of wildcard spaces for all frames with wildcards.
 */
private int getWildcardDivisions(Component[] comps)
{	
	int nDivisions = 0;
	for (int i=0; i<comps.length; i++)
	{
		FrameConstraint c = (FrameConstraint)m_constraints.get(comps[i]);		
		if (c != null && c.type == 2)
			nDivisions += c.wildcard;		
	}
	return nDivisions;
}

/**
 * Invalidates the layout, indicating that if the layout manager
 * has cached information it should be discarded.
 */
public void invalidateLayout(Container target)
{
}

/**
 * Lays out the container.
 * @param parent the component to be laid out
 */
public void layoutContainer(Container parent)
{	
	// Only the main axis sentinel is checked, so a change in the cross size alone does not redo
	// the constraint layout.
	if (m_bAlwaysConstraintLayout || (m_orientation == HORIZONTAL && m_lastWidth == -1) || (m_orientation == VERTICAL && m_lastHeight == -1))
		constraintLayout(parent);
	else
		splitBarLayout(parent);		
}

/**
 * Returns the maximum dimensions for this layout given the components
 * in the specified target container.
 * @param target the component which needs to be laid out
 * @see Container
 * @see #minimumLayoutSize
 * @see #preferredLayoutSize
 */
public Dimension maximumLayoutSize(Container target)
{
	return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
}

/**
 * Calculates the minimum dimensions for the specified panel given the components
 * in the specified parent container.
 * @param parent the component to be laid out
 * @see #preferredLayoutSize
 */
public Dimension minimumLayoutSize(Container parent)
{
	// Minimum and preferred sizes echo the current size, so this layout never asks the parent for
	// more room.
	return parent.getSize();
}

/**
 * Calculates the preferred size dimensions for the specified panel given the components
 * in the specified parent container.
 * @param parent the component to be laid out
 * @see #minimumLayoutSize
 */
public Dimension preferredLayoutSize(Container parent)
{
	return parent.getSize();
}

/**
 * Removes the specified component from the layout.
 * @param comp the component to be removed
 */
public void removeLayoutComponent(Component comp)
{
}

/**
 * For a given frame type (i.e., percent, pixels or wildcard), reduce each 
 * frame by one pixel.  If, in the process of doing this, the overshoot goes to zero, the
 * function returns.  
 */
private int removePixels(Component[] frames, int type, int overshoot)
{		
	for (int i=0; i<frames.length && overshoot > 0; i++)
	{
		FrameConstraint c = (FrameConstraint)m_constraints.get(frames[i]);
		if (c != null && c.type == type)
		{
			// Get the current size; if it is greater than zero, reduce it
			// and decrement overshoot.  If zero at the end of this process 
			// return.
			Rectangle b = frames[i].getBounds();
			// One pixel is removed from each matching frame per call. Frames already at zero are
			// skipped without consuming overshoot.
			int sz = (m_orientation == HORIZONTAL) ? b.width : b.height;

			if (sz > 0)
			{				
				overshoot--;
				sz--;
				if (m_orientation == HORIZONTAL)
					b.width = sz;
				else
					b.height = sz;			
				frames[i].setBounds(b);
			}
		}
	}
	return overshoot;
}

void setAlwaysConstraintLayout(boolean bAlways)
{
	m_bAlwaysConstraintLayout = bAlways;
}

/**
 * Synonym for addLayoutComponent, but specifically for FrameSet
 * panels.
 */
void setConstraints(Component c, FrameConstraint constraints)
{
	m_constraints.put(c, constraints);
}

/**
 * Sets the whether the layout is HORIZONTAL or VERTICAL.
 */
void setOrientation(int orientation)
{
	m_orientation = orientation;
}

/**
 * Places all of the specified containers components
 * inside of a specified container.
 */
private void splitBarLayout(Container parent)
{	
	Insets insets = parent.getInsets();
	Dimension dim = parent.getSize();		
	int top = insets.top;
	int bottom = dim.height - insets.bottom;
	int left = insets.left;
	int right = dim.width - insets.right;
	Component[] comps = parent.getComponents();					

	for (int i=0; i<comps.length; i++)
	{		
		Component c = comps[i];
		
		if (c instanceof FrameSplitterBar)
		{
			// A bar keeps its current main-axis position and only has its cross size refreshed.
			Rectangle r = c.getBounds();				
			int sz = ((FrameSplitterBar)c).getBarSize();
			if (m_orientation == HORIZONTAL)
				c.setBounds(r.x, top, sz, dim.height);
			else
				c.setBounds(left, r.y, dim.width, sz);				
		}
		else if ((i+1)<comps.length && comps[i+1] instanceof FrameSplitterBar)
		{
			// A frame followed by a bar stretches up to that bar, and the running edge then moves
			// past the bar.
			int barWidth = ((FrameSplitterBar)comps[i+1]).getBarSize();
			Point splitterPos = comps[i+1].getLocation();
			if (m_orientation == HORIZONTAL)
			{
				int frameWidth = splitterPos.x-left;
				c.setBounds(left, top, frameWidth, dim.height);		
				left = left + frameWidth + barWidth;
			}
			else
			{
				int frameHeight = splitterPos.y-top;
				c.setBounds(left, top, dim.width, frameHeight);		
				top = top + frameHeight + barWidth;
			}
		}
		else if (i==(comps.length-1))
		{
			if (m_orientation == HORIZONTAL)
				c.setBounds(left, top, (right-left), dim.height);
			else
				c.setBounds(left, top, dim.width, (bottom-top));
		}
	}
}

}
