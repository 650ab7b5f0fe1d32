/*
 * Draws a horizontal rule. init reads the element's width (percent or pixels), size, align and
 * noshade; layout places the rule inside a block as wide as the line, with MARGIN above and below;
 * move carries the rule rectangle along with the bounds; paint fills the rule flat or draws it as
 * an inset outline.
 */
package horst;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Hashtable;

/**
 * HR: a rule across the width (or the width asked in pixels or percent), size pixels high,
 * aligned as align says (centred by default), shaded unless noshade.
 */
public class HRView extends View
{
   static final int MARGIN = 5;
   int m_width;
   boolean m_bPercent;
   int m_size;
   boolean m_bNoShade;
   Rectangle m_rule = new Rectangle();

   public HRView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected void init()
   {
      Hashtable atts = m_elem.getAttributes();
      String width = (String)m_elem.getAttribute("width");
      Integer pct = width != null ? Utilities.parseInteger(width, '%') : null;
      // With no width, the default of 100 is read as a percent, so the rule spans the full width.
      m_bPercent = width == null || pct != null;
      m_width = pct != null ? pct.intValue() : Utilities.setIntegerProperty(100, "width", atts);
      // The rule stays at least 1 pixel high, even for a size of 0 or less.
      m_size = Math.max(1, Utilities.setIntegerProperty(2, "size", atts));
      m_alignment = Utilities.setAlignmentProperty(false, 1, "align", atts);
      m_bNoShade = m_elem.isAttributeDefined("noshade");
   }

   protected int getPreferredSpan(int axis)
   {
      // A percent width depends on the line's width, so it asks for no preferred width.
      return axis == 1 ? (m_bPercent ? 0 : m_width) : m_size + 2 * MARGIN;
   }

   protected boolean isBlockView()
   {
      return true;
   }

   protected boolean isWrappable()
   {
      return true;
   }

   protected Rectangle layout(int x, int y, int width, LayoutInfo info)
   {
      // For example, with a width of 400 and 50%, w is 200; a pixel width of 600 is cut to 400.
      int w = Math.min(width, m_bPercent ? width * m_width / 100 : m_width);
      int free = width - w;
      // Alignment 0 is left and 2 is right; anything else centres. Centring the 200-pixel rule in
      // 400 gives an offset of 100.
      int offset = m_alignment == 0 ? 0 : (m_alignment == 2 ? free : free / 2);
      m_rule = new Rectangle(x + offset, y + MARGIN, w, m_size);
      m_bounds = new Rectangle(x, y, width, m_size + 2 * MARGIN);
      return m_bounds;
   }

   protected void move(int x, int y, boolean bMoveFloaters)
   {
      super.move(x, y, bMoveFloaters);
      // m_rule holds absolute coordinates, so it shifts by the same x and y offsets as the view.
      m_rule.translate(x, y);
   }

   public void paint(Graphics g, Shape alloc)
   {
      if (!m_bounds.intersects(alloc.getBounds()))
         return;

      Color old = g.getColor();
      Rectangle r = m_rule;
      if (m_bNoShade)
      {
         g.setColor(Color.gray);
         g.fillRect(r.x, r.y, r.width, r.height);
      }
      else
      {
         // Gray top and left edges with white bottom and right edges make the rule look sunken.
         g.setColor(Color.gray);
         g.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
         g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
         g.setColor(Color.white);
         g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
         g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
      }
      g.setColor(old);
   }
}
