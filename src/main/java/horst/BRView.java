package horst;

import java.awt.Rectangle;

/**
 * BR: ends the line it stands in; alone on a line it makes an empty line of its font's height.
 */
public class BRView extends View
{
   public BRView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   int getBreakHeight()
   {
      return getFontMetrics().getHeight();
   }

   protected int getDescent()
   {
      return getFontMetrics().getDescent();
   }

   protected boolean isNewlineView()
   {
      return true;
   }

   protected Rectangle layout(int x, int y, int width, LayoutInfo info)
   {
      m_bounds = new Rectangle(x, y, 0, getFontMetrics().getAscent());
      return m_bounds;
   }
}
