/*
 * Sizes a non-breaking space as one space wide and one font ascent tall, caching both spans and
 * copying them into the minimum spans; layout places it at the given origin with that size.
 */
package horst;

import java.awt.Rectangle;

/**
 * A view that implements an html non-breaking space.
 */

public class NBSPView extends View
{
	public NBSPView(View parent, Element elem, HTMLPane container)
	{
		super(parent, elem, container);
	}

	protected int getMinimumSpan(int axis)
	{
		return getPreferredSpan(axis);
	}

	protected int getPreferredSpan(int axis)
	{
		switch (axis)
		{
			case 0:
				if (m_prefHeight == -1)
					m_minHeight = m_prefHeight = getFontMetrics().getAscent();
				return m_prefHeight;
			case 1:
				if (m_prefWidth == -1)
					m_minWidth = m_prefWidth = getFontMetrics().stringWidth(" ");
				return m_prefWidth;
			default:
				return 0;
		}
	}

	protected void init()
	{
	}

	protected void invalidate()
	{
		// Only the ancestors are invalidated, so this view keeps its cached spans.
		for (View parent = m_parent; parent != null; parent = parent.m_parent)
			parent.invalidate();
	}

	boolean isNoBreakSpace()
	{
		return true;
	}

	protected Rectangle layout(int nPosX, int nPosY, int nWidth, LayoutInfo info)
	{
		m_bounds.setBounds(nPosX, nPosY, getPreferredSpan(1), getPreferredSpan(0));
		return m_bounds;
	}
}
