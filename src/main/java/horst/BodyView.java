/*
 * Lays out the body element as a block with a background colour, a tiled background image and
 * margins taken from its attributes. init starts loading the image asynchronously, and imageUpdate
 * repaints as image data arrives. A failed load clears the image. makeChildren drops the margins
 * when the body holds a frameset. paint fills the colour, tiles the image and then paints the
 * children on top.
 */
package horst;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

public class BodyView extends BlockView implements ImageObserver
{
	Image m_bkgImage;
	Color m_bkgColor;
	
	public BodyView(View parent, Element e, HTMLPane container)
	{
		super(parent,e,container);
	}
	
	public boolean imageUpdate(Image img, int flags,
	                           int x, int y, int width, int height)
	{
		// Returning false tells the image producer to stop reporting; this happens once the image
		// is gone or has failed.
		if (m_bkgImage == null)
			return false;
		
		if ((flags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
		{
			m_bkgImage = null;
			return false;
		}
		else if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0)
		{
			m_container.repaint(m_bounds.x);
		}
		return true;
	}
	
	protected void init()
	{
		URL u = Utilities.setURLProperty(m_elem.getDocument().getBaseURL(), "background", m_elem.getAttributes());
		if (u != null)
		{
			// prepareImage with -1, -1 starts loading at the image's natural size, with this view
			// as the observer.
			m_bkgImage = Toolkit.getDefaultToolkit().getImage(u);
			if (m_bkgImage != null)
				Toolkit.getDefaultToolkit().prepareImage(m_bkgImage, -1, -1, this);
		}
		
		m_bkgColor = Utilities.setColorProperty(null, "bgcolor", m_elem.getAttributes());
		
		int leftMargin = Utilities.setIntegerProperty(m_container.m_props.m_marginWidth, "leftmargin", m_elem.getAttributes());
		int topMargin = Utilities.setIntegerProperty(m_container.m_props.m_marginHeight, "topmargin", m_elem.getAttributes());
		int rightMargin = Utilities.setIntegerProperty(m_container.m_props.m_marginWidth, "rightmargin", m_elem.getAttributes());
		int bottomMargin = Utilities.setIntegerProperty(m_container.m_props.m_marginHeight, "bottommargin", m_elem.getAttributes());
		
		// setInsets takes top, left, bottom, right in that order.
		setInsets(topMargin,leftMargin,bottomMargin,rightMargin);
	}
	
	protected boolean isFloaterClearer()
	{
		return true;
	}
	
	protected boolean isWrappable()
	{
		return true;
	}
	
	protected void makeChildren(ViewFactory factory)
	{
		super.makeChildren(factory);
		
		if (m_children.length > 0)
		{
			View firstChild = m_children[0];
			// A frameset as the first child fills the body edge to edge, so the margins are
			// cleared.
			if (firstChild instanceof FrameSetView)
			{
				setInsets(0,0,0,0);
			}
		}
	}
	
	public void paint(Graphics g, Shape alloc)
	{
		if (m_bounds.intersects(alloc.getBounds()))
		{
			Rectangle allocation = alloc.getBounds();
			// Covers at least the whole allocation, or the body plus its insets when that is
			// larger.
			int screenWidth = Math.max(allocation.width, m_bounds.width + m_insets.left + m_insets.right);
			int screenHeight = Math.max(allocation.height, m_bounds.height + m_insets.top + m_insets.bottom);
			
			if (m_bkgColor != null)
			{
				g.setColor(m_bkgColor);
				g.fillRect(m_bounds.x, m_bounds.y, screenWidth, screenHeight);
			}
			
			if (m_bkgImage != null && m_container.m_props.m_bDisplayBackgroundImage)
			{
				// tile the background image over the visible area
				int w = m_bkgImage.getWidth(null);
				int h = m_bkgImage.getHeight(null);
				int nCols = 1;
				int nRows = 1;
				// Rounds up: a width of 500 with 120-pixel tiles gives 500/120 = 4 with a
				// remainder, so 5 columns covering 600 pixels.
				if (screenWidth>w)
				{
					nCols = screenWidth/w;
					double rem = ((double)screenWidth/w) - nCols;
					if (rem > 0)
						nCols++;
				}
				if (screenHeight>h)
				{
					nRows = screenHeight/h;
					double rem = ((double)screenHeight/h) - nRows;
					if (rem > 0)
						nRows++;
				}
				
				for (int row=0; row<nRows; row++)
				{
					for (int col=0; col<nCols; col++)
					{
						g.drawImage(m_bkgImage,col*w,row*h,w,h,null);
					}
				}
			}
			// Children are painted after the background so they appear above it.
			super.paint(g,alloc);
		}
	}
}
