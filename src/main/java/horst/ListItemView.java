/*
 * Lays out a list item as a wrappable block that starts on a new line, with a left inset where
 * paintInset draws a number, bullet image or filled dot after the children paint. init sets that
 * inset and loads the bullet image into static fields shared by every item, while layout and move
 * keep m_bulletXPos matching the laid-out box.
 */
package horst;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

/**
 * A view that implements a simple html list item.
 */

public class ListItemView extends View
{
	int m_bulletSize = 6; // bullet diameter
	int m_bulletXPos; // bullet x position
	static Image m_bulletImg;
	static boolean m_bHavePixels;
	static boolean m_bImageLoadFailed;
	/**
	 * A value above zero makes paintInset draw that number followed by a period instead of a
	 * bullet.
	 */
	int m_orderNum = -1;

	public ListItemView(View parent, Element elem, HTMLPane container)
	{
		super(parent, elem, container);
	}

	protected int getPreferredSpan(int axis)
	{
		if (axis == 1)
			return super.getPreferredSpan(1);
		else
			return 0;
	}

	protected void init()
	{
		if (m_elem.getType() != 25)
			setInsets(0, m_bulletSize + 20, 0, 0);

		// Later items retry the load until it succeeds or fails once; after that, the static flags
		// stop further attempts.
		if (!m_bImageLoadFailed && !m_bHavePixels)
		{
			// get the image
			m_bulletImg = Utilities.loadImage(m_container, "horst\\icons\\bullet.gif");
			if (m_bulletImg == null)
				m_bImageLoadFailed = true;
			else
				m_bHavePixels = true;
		}
	}

	protected boolean isNewlineView()
	{
		return true;
	}

	protected boolean isWrappable()
	{
		return true;
	}

	protected Rectangle layout(int nX, int nY, int nWidth, LayoutInfo info)
	{
		Rectangle b = super.layout(nX, nY, nWidth, info);
		m_bulletXPos = b.x;

		if (m_children.length > 0)
		{
			// When the first child starts to the right of the inset edge, the content was pushed
			// over, so the bullet follows it and stays one inset to its left.
			if (m_children[0].m_bounds.x > nX + m_insets.left)
				m_bulletXPos = m_children[0].m_bounds.x - m_insets.left;
		}

		return b;
	}

	protected void move(int nX, int nY, boolean bMoveFloaters)
	{
		super.move(nX, nY, bMoveFloaters);
		// m_bulletXPos is absolute, so it shifts by the same horizontal offset as the view.
		m_bulletXPos += nX;
	}

	public void paint(Graphics g, Shape alloc)
	{
		super.paint(g, alloc);
		paintInset(g);
	}

	protected void paintInset(Graphics g)
	{
		if (m_elem.getType() == 27)
		{
			if (m_orderNum > 0)
			{
				Font f = this.getFont();
				Font oldFont = g.getFont();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				FontMetrics fmetrics = toolkit.getFontMetrics(f);
				g.setFont(f);
				g.setColor(Color.black);
				g.drawString(m_orderNum + ".", m_bulletXPos, m_bounds.y + fmetrics.getHeight() - fmetrics.getDescent());
				g.setFont(oldFont);
			}
			else if (m_bHavePixels)
			{
				int imgHeight = m_bulletImg.getHeight(null);
				int h = Toolkit.getDefaultToolkit().getFontMetrics(getFont()).getHeight();
				// Centers the marker on the first text line: a 16 pixel line and a 6 pixel image
				// put it 5 pixels below the top, and a taller image clamps to 0.
				int y = Math.max(0, h - imgHeight) / 2 + m_bounds.y;
				g.drawImage(m_bulletImg, m_bulletXPos + m_insets.left / 2 - m_bulletSize / 2, y, null);
			}
			else
			{
				int h = Toolkit.getDefaultToolkit().getFontMetrics(getFont()).getHeight();
				int y = Math.max(0, h - m_bulletSize) / 2 + m_bounds.y;
				g.setColor(Color.black);
				g.fillOval(m_bulletXPos + m_insets.left / 2 - m_bulletSize / 2, y, m_bulletSize, m_bulletSize);
			}
		}
	}

	protected void setLeftInset(int val)
	{
		m_insets.left = val;
	}

	protected void setOrderNumber(int orderNum)
	{
		m_orderNum = orderNum;
	}
}
