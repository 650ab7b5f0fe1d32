package horst;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * A view that implements an html image.
 */

public class ImageView extends View implements ImageObserver, Runnable
{
	// attributes
	Image m_image; // image
	/**
	 * Insets plus twice m_borderSize on both sides; they are added to the image size in every
	 * preferred span, so they must be set before layout.
	 */
	int m_horzInsets, m_vertInsets; // horizontal & vertical insets
	/**
	 * A value of -1 means unknown; imageUpdate fills in only fields that are still -1, so explicit
	 * width and height attributes always win.
	 */
	int m_width, m_height; // image width & height
	int m_altWidth; // width of "Alt" text
	int m_borderSize; // width of image border
	String m_alt; // value of "Alt" attribute
	boolean m_bHavePixels;
	Color m_borderColor;
	static Font m_altFont;
	static int ICON_DRAWING_SIZE = 15;

	Rectangle borderRect = new Rectangle();

	public ImageView(View parent, Element elem, HTMLPane container)
	{
		super(parent, elem, container);
		m_bHavePixels = false;
	}

	void drawMissingImageIcon(Graphics g, int nX, int nY, int nWidth, int nHeight)
	{
		int nIconWidth = ICON_DRAWING_SIZE;
		Color clrTL = Color.decode("#dcdcdc");
		Color clrBR = clrTL.darker().darker();
		// Example: with nWidth 15 the offset is 0. The callers always pass ICON_DRAWING_SIZE, so
		// the icon fills the box.
		int nXOffset = (nWidth - nIconWidth) / 2;
		int nYOffset = (nHeight - nIconWidth) / 2;

		g.setColor(clrTL);
		g.drawLine(nX + nXOffset, nY + nYOffset, nX + nXOffset + nIconWidth, nY + nYOffset);
		g.drawLine(nX + nXOffset, nY + nYOffset, nX + nXOffset, nY + nYOffset + nIconWidth);

		// border
		g.setColor(clrBR);
		g.drawLine(nX + nXOffset, nY + nYOffset + nIconWidth, nX + nXOffset + nIconWidth, nY + nYOffset + nIconWidth);
		g.drawLine(nX + nXOffset + nIconWidth, nY + nYOffset, nX + nXOffset + nIconWidth, nY + nYOffset + nIconWidth);

		// gap X
		g.setColor(Color.red);
		// Centers a red cross about 5 pixels across inside the 15 pixel icon, starting 5 pixels
		// in.
		int nGapOffset = (nIconWidth - 5) / 2;
		int nGX = nX + nXOffset + nGapOffset;
		int nGY = nY + nYOffset + nGapOffset;

		g.drawLine(nGX, nGY, nGX + 1, nGY);
		g.drawLine(nGX + 4, nGY, nGX + 5, nGY);
		g.drawLine(nGX + 1, nGY + 1, nGX + 4, nGY + 1);
		g.drawLine(nGX + 2, nGY + 2, nGX + 3, nGY + 2);
		g.drawLine(nGX + 1, nGY + 3, nGX + 4, nGY + 3);
		g.drawLine(nGX, nGY + 4, nGX + 1, nGY + 4);
		g.drawLine(nGX + 4, nGY + 4, nGX + 5, nGY + 4);
	}

	protected void flushResources()
	{
		if (m_image != null)
		{
			m_image.flush();
			m_image = null;
		}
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
				// Axis 0 is height and axis 1 is width. A cached value of -1 means not yet
				// computed.
				if (m_prefHeight != -1)
					return m_prefHeight;
				else
				{
					if (m_height > 0)
						m_prefHeight = m_height + m_vertInsets;
					else if (m_image != null)
						return Math.max(m_image.getHeight(null), 0) + m_vertInsets;
					else
						m_prefHeight = ICON_DRAWING_SIZE + m_vertInsets; // alt text with a height the same as the missing image logo

					return m_prefHeight;
				}
			case 1:
				if (m_prefWidth != -1)
					return m_prefWidth;
				else
				{
					if (m_width > 0)
						m_prefWidth = m_width + m_horzInsets;
					else if (m_image != null)
						return Math.max(m_image.getWidth(null), 0) + m_horzInsets;
					else
						m_prefWidth = ICON_DRAWING_SIZE + m_altWidth + m_horzInsets; // missing image logo followed by the alt text

					return m_prefWidth;
				}
			default:
				return 30;
		}
	}

	protected String getToolTipText()
	{
		return m_alt != null ? m_alt : "";
	}

	/**
	 * Returning false tells the image producer to stop sending updates. This happens once the
	 * image is dropped or loading fails, and paint then shows the missing-image box.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height)
	{
		if (m_image == null)
			return false;
		else if ((flags & (ABORT | ERROR)) != 0)
		{
			// image lost!
			m_image = null;
			return false;
		}
		else
		{
			boolean bMustRelayout = false;

			// resolve width & height using actual size of image
			if ((flags & HEIGHT) != 0 && m_height == -1)
			{
				m_height = height;
				bMustRelayout = true;
			}

			if ((flags & WIDTH) != 0 && m_width == -1)
			{
				m_width = width;
				bMustRelayout = true;
			}

			if (bMustRelayout)
			{
				// can't call invalidate/forceLayout from an imageUpdate, since it
				// can sometimes be called synchronously during the repaint. If it
				// is, then calling forceLayout would cause a deadlock, since both
				// we and the repaint would be synchronized on "this". So instead we
				// queue up a runnable to call invalidate and forceLayout later.
				SwingUtilities.invokeLater(this);
				return true;
			}

			// keep drawing while we get stuff
			if ((flags & (SOMEBITS | FRAMEBITS | ALLBITS)) != 0)
			{
				m_bHavePixels = true;
				m_container.repaint(m_bounds);
			}
			return true;
		}
	}

	protected void init()
	{
		m_alignment = Utilities.setAlignmentProperty(false, -1, "align", m_elem.getAttributes());

		String imageContent = (String)m_elem.getAttribute("imagecontent");

		// set the insets
		if (imageContent != null && imageContent.equals("true"))
			setInsets(5, 5, 5, 5);
		else if (isFloater())
			setInsets(0, 2, 0, 2);
		else
		{
			setInsets(0, 0, 0, 0);
			m_insets.left = m_insets.right = Utilities.setIntegerProperty(0, "hspace", m_elem.getAttributes());
			m_insets.top = m_insets.bottom = Utilities.setIntegerProperty(0, "vspace", m_elem.getAttributes());
		}

		m_borderColor = Utilities.setColorProperty(Color.black, "color", m_elem.getAttributes());
		m_alt = (String)m_elem.getAttribute("alt");
		m_altWidth = 0;
		// One italic font is shared by all instances and created on first use.
		if (m_altFont == null)
			m_altFont = new Font("Dialog", Font.ITALIC, 10);
		if (m_alt != null)
		{
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			FontMetrics fm = toolkit.getFontMetrics(m_altFont);
			m_altWidth = fm.stringWidth(m_alt);
		}
		m_width = Utilities.setIntegerProperty(-1, "width", m_elem.getAttributes());
		m_height = Utilities.setIntegerProperty(-1, "height", m_elem.getAttributes());
		m_borderSize = Utilities.setIntegerProperty(-1, "border", m_elem.getAttributes());
		if (m_borderSize == -1)
			m_borderSize = isLink() ? 2 : 0;
		// Must follow the inset and border setup above. Example: hspace 3 and border 2 gives 3 + 3
		// + 4 = 10.
		m_horzInsets = m_insets.left + m_insets.right + 2 * m_borderSize;
		m_vertInsets = m_insets.top + m_insets.bottom + 2 * m_borderSize;
	}

	protected boolean isContainerView()
	{
		return false;
	}

	protected boolean isFloater()
	{
		// Alignment values 0 and 2 count as floating, which init turns into 2 pixel side insets.
		return m_alignment == 0 || m_alignment == 2;
	}

	protected boolean isLink()
	{
		// superclass checks whether it's surrounded by <A>
		boolean bLink = super.isLink();

		// but if that wasn't the case, image links can be decorated either
		// server-side with ISMAP, or client-side with USEMAP. If either is true
		// we say it's a link
		if (!bLink)
			bLink = m_elem.isAttributeDefined("ismap") || m_elem.isAttributeDefined("usemap");

		return bLink;
	}

	protected Rectangle layout(int nPosX, int nPosY, int nWidth, LayoutInfo info)
	{
		m_bounds = new Rectangle(nPosX, nPosY, getPreferredSpan(1), getPreferredSpan(0));
		return m_bounds;
	}

	protected void loadResources()
	{
		// Get the image
		if (!m_container.m_preferences.m_bLoadImages)
			return;

		URL url = null;
		String src = (String)m_elem.getAttribute("src");
		if (src != null && src.length() > 0)
			url = Utilities.getURL(m_elem.getDocument().getBaseURL(), src);

		if (url != null)
		{
			m_image = Toolkit.getDefaultToolkit().getImage(url);

			if (m_image != null)
			{
				if (m_container.m_preferences.m_bProgressiveDisplay)
				{
					// get whatever pixels we have, and tell us when you have more
					// either way, don't block the thread
					if (m_height > 0 && m_width > 0)
						m_bHavePixels = Toolkit.getDefaultToolkit().prepareImage(m_image, m_width, m_height, this);
					else
					{
						m_bHavePixels = Toolkit.getDefaultToolkit().prepareImage(m_image, -1, -1, this);
						if (m_bHavePixels)
						{
							// Already complete, so cache the real size now.
							m_prefWidth = Math.max(m_image.getWidth(null), 0) + m_horzInsets;
							m_prefHeight = Math.max(m_image.getHeight(null), 0) + m_vertInsets;
						}
					}
				}
				else
				{
					// block until we get the whole image
					MediaTracker tracker = new MediaTracker(m_container);
					try
					{
						if (m_height > 0 && m_width > 0)
							tracker.addImage(m_image, 0, m_width, m_height);
						else
							tracker.addImage(m_image, 0);
						tracker.waitForID(0);
						// On an error or an interrupt the image is dropped, so paint draws the
						// missing-image icon instead.
						m_bHavePixels = !tracker.isErrorAny();
						if (!m_bHavePixels)
							m_image = null;
					}
					catch (InterruptedException ex)
					{
						m_image = null;
					}
				}
			}
		}
	}

	public void paint(Graphics g, Shape alloc)
	{
		if (!m_bounds.intersects(alloc.getBounds()))
			return;
		// for whatever reason pixels are here, draw them
		int x = m_bounds.x + m_insets.left + m_borderSize;
		int y = m_bounds.y + m_insets.top + m_borderSize;
		int w = m_bounds.width - m_insets.left - m_insets.right - 2 * m_borderSize;
		int h = m_bounds.height - m_insets.top - m_insets.bottom - 2 * m_borderSize;
		if (m_image != null && m_bHavePixels)
		{
			if (m_elem.isAttributeDefined("imagecontent"))
				g.drawImage(m_image, x, y, this);
			else
				g.drawImage(m_image, x, y, w, h, this);
			if (m_borderSize > 0)
			{
				Color c;

				if (isLink())
					c = m_elem.getDocument().getLinkColor();
				else
					c = m_elem.getDocument().getTextColor();

				g.setColor(c);
				// Rings are drawn outward from the image edge. Example: with border 2 and w = 50,
				// the rings span 52 and 54 pixels.
				for (int i = 1; i <= m_borderSize; i++)
					g.drawRect(x - i, y - i, w - 1 + i + i, h - 1 + i + i);
			}
		}
		// maybe costly, need to draw an empty box with the ALT text inside
		else
		{
			int nBorderSize = 1;
			borderRect.x = m_bounds.x + m_insets.left;
			borderRect.y = m_bounds.y + m_insets.top;
			borderRect.width = Math.max(0, m_bounds.width - m_insets.left - m_insets.right - 1);
			borderRect.height = Math.max(0, m_bounds.height - m_insets.top - m_insets.bottom - 1);

			if (m_image != null) // we are still loading the image so usual border	
			{
				g.setColor(Color.black);
				g.drawRect(borderRect.x, borderRect.y, borderRect.width, borderRect.height);
			}
			else
				Utilities.drawBorder(g, borderRect); // Draw border with highlights

			int nXOffset = 0;
			int nPadding = 5;
			int nTwicePadding = 2 * nPadding;
			// if no pixels, draw the missing image icon
			if (m_image == null && m_bounds.width > ICON_DRAWING_SIZE + nTwicePadding && m_bounds.height > ICON_DRAWING_SIZE + nTwicePadding)
			{
				drawMissingImageIcon(g, x + nPadding, y + nPadding, ICON_DRAWING_SIZE, ICON_DRAWING_SIZE);
				nXOffset = nTwicePadding + ICON_DRAWING_SIZE;
			}

			int len;
			String text = "";

			if (m_image == null && m_alt != null) // alt tag
			{
				text = m_alt;
			}
			else if (m_image != null) // still loading?
			{
				text = "Loading...";
			}

			Toolkit toolkit = Toolkit.getDefaultToolkit();
			FontMetrics fm = toolkit.getFontMetrics(m_altFont);
			len = fm.stringWidth(text);
			int nXSpaceLeft = m_bounds.width - 2 * nBorderSize - m_insets.left - m_insets.right - nXOffset - len;
			int nYSpaceLeft = m_bounds.height - 2 * nBorderSize - m_insets.top - m_insets.bottom - fm.getHeight();

			// Text is drawn only if it fits completely; it is never clipped or truncated.
			if (nXSpaceLeft > 0 && nYSpaceLeft > 0 && text.length() > 0) // enough place to draw the text ?
			{
				Font oldFont = g.getFont();
				g.setFont(m_altFont);
				int nTextHeight = fm.getHeight();
				Color oldColor = g.getColor();
				g.setColor(m_container.m_document.getTextColor());
				g.drawString(text,
										 m_bounds.x + nBorderSize + m_insets.left + nXOffset,
										 m_bounds.y + nBorderSize + m_insets.top + nYSpaceLeft / 2 + nTextHeight / 2);

				g.setColor(oldColor);
				g.setFont(oldFont);
			}
		}
	}

	protected void paintFocusBox(Graphics g, Shape alloc)
	{
		if (m_elem.getDrawFocusBox() && m_bounds.intersects(alloc.getBounds()))
			Utilities.drawFocusBorder(g, m_bounds);
	}

	/**
	 * Runs on the event thread, queued by imageUpdate once the real size is known.
	 */
	public void run()
	{
		invalidate();
		forceLayout();
	}
}
