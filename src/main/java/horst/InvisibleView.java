package horst;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * An element that is not shown: it draws nothing and takes no room, nor does its content.
 */
public class InvisibleView extends View
{
   public InvisibleView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected void makeChildren(ViewFactory factory)
   {
   }

   protected boolean isDisplayableView()
   {
      return false;
   }

   protected Rectangle layout(int x, int y, int width, LayoutInfo info)
   {
      m_bounds = new Rectangle(x, y, 0, 0);
      return m_bounds;
   }

   public void paint(Graphics g, Shape alloc)
   {
   }
}
