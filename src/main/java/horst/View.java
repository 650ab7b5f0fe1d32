package horst;

import java.awt.FontMetrics;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

/**
 * Base of every view. A view shows one element; a container view lays its children out in
 * ViewLine rows at the width it is given, so that inline content flows and wraps while block
 * views take lines of their own. Axis 0 is the height, axis 1 the width.
 */
public class View
{
   /**
    * One loader serves the applets of every page.
    */
   static AppletClassLoader m_classLoader = new AppletClassLoader();

   Element  m_elem;
   View     m_parent;
   HTMLPane m_container;
   View[]   m_children = new View[0];
   /**
    * The children as makeChildren built them, kept while split pieces stand in m_children, so
    * that reset() can bring them back.
    */
   View[]   m_origChildren;
   /**
    * The lines of the last layout.
    */
   Vector   m_lines = new Vector();
   Rectangle m_bounds = new Rectangle();
   Insets   m_insets = new Insets(0, 0, 0, 0);
   int      m_prefWidth = -1, m_prefHeight = -1;
   int      m_minWidth = -1, m_minHeight = -1;
   /**
    * 0 left, 1 centre, 2 right; a view starts with its parent's alignment.
    */
   int      m_alignment;
   boolean  m_bCanWrap = true;

   public View(View parent, Element e, HTMLPane container)
   {
      m_parent = parent;
      m_elem = e;
      m_container = container;
      if (parent != null && parent.m_alignment > 0)
         m_alignment = parent.m_alignment;
      init();
   }

   protected void init()
   {
   }

   protected void makeChildren(ViewFactory factory)
   {
      Vector views = new Vector();
      int n = m_elem.getElementCount();
      for (int i = 0; i < n; i++)
      {
         View v = factory.createView(this, m_elem.getElementAt(i), m_container);
         if (v != null)
         {
            v.makeChildren(factory);
            views.addElement(v);
         }
      }
      m_children = new View[views.size()];
      views.copyInto(m_children);
      m_origChildren = null;
   }

   protected void loadResources()
   {
      for (int i = 0; i < m_children.length; i++)
         m_children[i].loadResources();
   }

   protected void flushResources()
   {
      for (int i = 0; i < m_children.length; i++)
         m_children[i].flushResources();
   }

   protected void dereference()
   {
      reset();
      flushResources();
      m_children = new View[0];
      m_lines = new Vector();
      m_parent = null;
   }

   /**
    * Runs before every layout: split pieces go, the original children come back and the cached
    * spans are dropped.
    */
   protected void reset()
   {
      if (m_origChildren != null)
      {
         m_children = m_origChildren;
         m_origChildren = null;
      }
      m_prefWidth = m_prefHeight = m_minWidth = m_minHeight = -1;
      for (int i = 0; i < m_children.length; i++)
         m_children[i].reset();
   }

   protected void invalidate()
   {
      m_prefWidth = m_prefHeight = m_minWidth = m_minHeight = -1;
      if (m_parent != null)
         m_parent.invalidate();
   }

   protected void forceLayout()
   {
      m_container.forceLayout();
   }

   /**
    * A leaf takes its preferred size. A container lays its content out in lines inside its
    * insets and is as wide as it was asked to be, or as its widest line.
    */
   protected Rectangle layout(int x, int y, int width, LayoutInfo info)
   {
      if (m_children.length == 0 && !isBlockView() && !isWrappable())
      {
         m_bounds = new Rectangle(x, y, getPreferredSpan(1), getPreferredSpan(0));
         return m_bounds;
      }

      int left = x + m_insets.left;
      int avail = Math.max(0, width - m_insets.left - m_insets.right);
      int curY = y + m_insets.top;
      int used = 0;
      Vector items = new Vector();
      Vector inlines = new Vector();
      Vector pending = new Vector();
      collectFlow(items, inlines);
      m_lines = new Vector();
      m_bounds = new Rectangle(x, y, width, 0);
      ViewLine line = new ViewLine();

      for (int i = 0; i < items.size(); )
      {
         View v = (View)items.elementAt(i);

         // a floater met inside a line waits for the next line
         if (v.isFloater())
         {
            if (line.isEmpty())
               placeFloater(v, left, avail, curY, info);
            else
               pending.addElement(v);
            i++;
            continue;
         }

         if (v.isBlockView() || (v.isNewlineView() && !(v instanceof BRView)))
         {
            if (!line.isEmpty())
               curY = layoutLine(line, left, avail, curY, info, pending);
            line = new ViewLine();
            line.addView(v);
            curY = layoutLine(line, left, avail, curY, info, pending);
            line = new ViewLine();
            used = 0;
            i++;
            continue;
         }

         if (line.isEmpty() && !v.setToLineStarter())
         {
            // blank text at the start of a line takes no room
            v.m_bounds = new Rectangle(left, curY, 0, 0);
            i++;
            continue;
         }

         int lineWidth = avail - floaterMargin(0, left, avail, curY) - floaterMargin(2, left, avail, curY);
         int w = v.getPreferredSpan(1);
         if (!m_bCanWrap || used + w <= lineWidth)
         {
            line.addView(v);
            used += w;
            i++;
            if (v instanceof BRView)
            {
               curY = layoutLine(line, left, avail, curY, info, pending);
               line = new ViewLine();
               used = 0;
            }
            continue;
         }

         View last = line.getLastView();
         if (v.isNoBreakSpace() || (last != null && last.isNoBreakSpace()))
         {
            // a no-break space goes with the word before it
            boolean bSpace = v.isNoBreakSpace();
            if (bSpace)
               line.addView((View)items.elementAt(i++));
            if (breakAtNBSP(line, items, i) || bSpace)
            {
               curY = layoutLine(line, left, avail, curY, info, pending);
               line = new ViewLine();
               used = 0;
               continue;
            }
         }

         if (v.isSplittable() && (line.isEmpty() || v.canSplit(lineWidth - used)))
         {
            View[] parts = v.split(lineWidth - used);
            replaceChild(v, parts);
            items.setElementAt(parts[0], i);
            if (parts[1] != null)
               items.insertElementAt(parts[1], i + 1);
            line.addView(parts[0]);
            i++;
         }
         else if (line.isEmpty())
         {
            // too wide and nothing to break at: it overflows
            line.addView(v);
            i++;
         }

         curY = layoutLine(line, left, avail, curY, info, pending);
         line = new ViewLine();
         used = 0;
      }

      if (!line.isEmpty())
         curY = layoutLine(line, left, avail, curY, info, pending);

      // a floater clearer holds the floaters that started inside it
      if (isFloaterClearer())
      {
         Vector floaters = m_container.m_props.m_floaters;
         for (int i = 0; i < floaters.size(); i++)
         {
            View f = (View)floaters.elementAt(i);
            if (isAncestorOf(f))
               curY = Math.max(curY, f.m_bounds.y + f.m_bounds.height);
         }
      }

      int right = x + width;
      for (int i = 0; i < m_lines.size(); i++)
      {
         Rectangle b = ((ViewLine)m_lines.elementAt(i)).bounds;
         right = Math.max(right, b.x + b.width + m_insets.right);
      }
      m_bounds.width = right - x;
      m_bounds.height = curY + m_insets.bottom - y;

      // inline containers cover the pieces of their content, innermost first
      for (int i = inlines.size() - 1; i >= 0; i--)
      {
         View c = (View)inlines.elementAt(i);
         Rectangle r = null;
         for (int j = 0; j < c.m_children.length; j++)
         {
            Rectangle b = c.m_children[j].getBounds();
            if (b != null && (b.width > 0 || b.height > 0))
               r = r == null ? new Rectangle(b) : r.union(b);
         }
         c.m_bounds = r != null ? r : new Rectangle(left, curY, 0, 0);
      }

      return m_bounds;
   }

   /**
    * The views that flow in this view's lines: its children, with the content of inline
    * containers (A, B, FONT, ...) in their place.
    */
   private void collectFlow(Vector items, Vector inlines)
   {
      for (int i = 0; i < m_children.length; i++)
      {
         View c = m_children[i];
         if (c.isContainerView() && !c.isBlockView() && !c.isNewlineView() &&
             !c.isWrappable() && !c.isFloater())
         {
            inlines.addElement(c);
            c.collectFlow(items, inlines);
         }
         else
            items.addElement(c);
      }
   }

   private boolean isAncestorOf(View v)
   {
      for (View p = v.m_parent; p != null; p = p.m_parent)
         if (p == this)
            return true;
      return false;
   }

   /**
    * How far the floaters beside a line at y reach into it from the left (side 0) or the
    * right (side 2).
    */
   private int floaterMargin(int side, int left, int avail, int y)
   {
      int margin = 0;
      Vector floaters = m_container.m_props.m_floaters;
      for (int i = 0; i < floaters.size(); i++)
      {
         View f = (View)floaters.elementAt(i);
         Rectangle b = f.m_bounds;
         if (y < b.y || y >= b.y + b.height || b.x + b.width <= left || b.x >= left + avail)
            continue;
         if (f.m_alignment == 2)
         {
            if (side == 2)
               margin = Math.max(margin, left + avail - b.x);
         }
         else if (side == 0)
            margin = Math.max(margin, b.x + b.width - left);
      }
      return Math.min(margin, avail);
   }

   private void placeFloater(View v, int left, int avail, int y, LayoutInfo info)
   {
      Rectangle b = v.layout(left, y, avail, info);
      int x;
      if (v.m_alignment == 2)
         x = left + avail - floaterMargin(2, left, avail, y) - b.width;
      else
         x = left + floaterMargin(0, left, avail, y);
      v.move(x - b.x, 0, true);
      if (!m_container.m_props.m_floaters.contains(v))
         m_container.addFloater(v);
   }

   /**
    * Lays one line out at y beside the floaters there and returns the y below it.
    */
   private int layoutLine(ViewLine line, int left, int avail, int y, LayoutInfo info, Vector pending)
   {
      View[] views = line.getViews();
      int lineWidth = avail;
      info.leftMargin = 0;
      if (!(views.length == 1 && views[0].isWrappable()))
      {
         info.leftMargin = floaterMargin(0, left, avail, y);
         lineWidth = Math.max(0, avail - info.leftMargin - floaterMargin(2, left, avail, y));
      }
      line.x = left;
      line.y = y;
      line.alignment = Math.max(0, m_alignment);
      if (info.bPaginate)
         info.setPageBreak(y);
      line.layout(lineWidth, lineWidth, info);
      if (line.alignment != 0)
         line.alignmentAdjust();
      info.leftMargin = 0;
      m_lines.addElement(line);

      y += line.height;
      for (int i = 0; i < pending.size(); i++)
         placeFloater((View)pending.elementAt(i), left, avail, y, info);
      pending.removeAllElements();
      return y;
   }

   /**
    * The next view may not start a line after a no-break space: the words joined by it move to
    * the next line together. Returns false when the line holds nothing but them.
    */
   private boolean breakAtNBSP(ViewLine line, Vector items, int i)
   {
      View[] views = line.getViews();
      int idx = line.findNBSPBreak();
      if (idx >= 0)
      {
         for (int k = views.length - 1; k > idx; k--)
            items.insertElementAt(line.removeLastView(), i);
         return true;
      }

      // the first word of the line may end a longer text: break that text before it
      View first = views[0];
      int w = first.getPreferredSpan(1);
      if (views.length < 2 || first.isNoBreakSpace() || !first.isSplittable() || !first.canSplit(w - 1))
         return false;
      View[] parts = first.split(w - 1);
      if (parts[1] == null)
         return false;
      replaceChild(first, parts);
      for (int k = views.length - 1; k > 0; k--)
         items.insertElementAt(line.removeLastView(), i);
      line.removeLastView();
      line.addView(parts[0]);
      items.insertElementAt(parts[1], i);
      return true;
   }

   /**
    * Puts the pieces of a split view in its place among its parent's children.
    */
   private void replaceChild(View old, View[] parts)
   {
      View p = old.m_parent;
      for (int i = 0; i < parts.length; i++)
         if (parts[i] != null)
            parts[i].m_parent = p;
      if (p == null)
         return;
      if (p.m_origChildren == null)
         p.m_origChildren = p.m_children;
      Vector v = new Vector();
      for (int i = 0; i < p.m_children.length; i++)
      {
         if (p.m_children[i] != old)
            v.addElement(p.m_children[i]);
         else
            for (int j = 0; j < parts.length; j++)
               if (parts[j] != null)
                  v.addElement(parts[j]);
      }
      p.m_children = new View[v.size()];
      v.copyInto(p.m_children);
   }

   protected void move(int x, int y, boolean bMoveFloaters)
   {
      m_bounds.x += x;
      m_bounds.y += y;
      for (int i = 0; i < m_children.length; i++)
         if (bMoveFloaters || !m_children[i].isFloater())
            m_children[i].move(x, y, bMoveFloaters);
      for (int i = 0; i < m_lines.size(); i++)
      {
         ViewLine line = (ViewLine)m_lines.elementAt(i);
         line.x += x;
         line.y += y;
         if (line.bounds != null)
            line.bounds.translate(x, y);
      }
   }

   /**
    * Pushes lines that cross a page break below it and returns how much taller the view became.
    */
   protected int pageBreakAdjust(LayoutInfo info)
   {
      int offset = 0;
      for (int i = 0; i < m_lines.size(); i++)
      {
         ViewLine line = (ViewLine)m_lines.elementAt(i);
         if (offset != 0)
            line.move(0, offset, false);
         offset += line.pageBreakAdjust(info);
      }
      m_bounds.height += offset;
      return offset;
   }

   /**
    * The root view takes at least the size of the pane.
    */
   protected void setDimensions(int width, int height)
   {
      m_bounds.width = Math.max(m_bounds.width, width);
      m_bounds.height = Math.max(m_bounds.height, height);
   }

   /**
    * Floaters are left out: the pane paints them after the tree.
    */
   public void paint(Graphics g, Shape alloc)
   {
      for (int i = 0; i < m_children.length; i++)
         if (!m_children[i].isFloater())
            m_children[i].paint(g, alloc);
   }

   protected void paintFocusBox(Graphics g, Shape alloc)
   {
      if (m_children.length == 0)
      {
         if (m_elem.getDrawFocusBox() && m_bounds.intersects(alloc.getBounds()))
            Utilities.drawFocusBorder(g, m_bounds);
         return;
      }
      for (int i = 0; i < m_children.length; i++)
         if (!m_children[i].isFloater())
            m_children[i].paintFocusBox(g, alloc);
   }

   protected ElementViewInfo viewToModel(int x, int y)
   {
      if (m_children.length == 0)
         return contains(x, y) ? new ElementViewInfo(m_elem, this) : null;

      for (int i = 0; i < m_children.length; i++)
      {
         ElementViewInfo info = m_children[i].viewToModel(x, y);
         if (info != null)
            return info;
      }
      return null;
   }

   protected View modelToView(int pos)
   {
      if (m_children.length == 0)
         return m_elem.getType() == 9 && pos >= m_elem.m_p0 && pos <= m_elem.m_p1 ? this : null;

      for (int i = 0; i < m_children.length; i++)
      {
         View v = m_children[i].modelToView(pos);
         if (v != null)
            return v;
      }
      return null;
   }

   protected View elementToView(Element e)
   {
      if (m_elem == e)
         return this;
      for (int i = 0; i < m_children.length; i++)
      {
         View v = m_children[i].elementToView(e);
         if (v != null)
            return v;
      }
      return null;
   }

   protected boolean contains(int x, int y)
   {
      Rectangle b = getBounds();
      return b != null && b.contains(x, y);
   }

   public Rectangle getBounds()
   {
      return m_bounds;
   }

   protected int getDescent()
   {
      return 0;
   }

   protected int getElementType()
   {
      return m_elem.getType();
   }

   /**
    * A container's minimum width is its widest word or block, or its preferred width when it
    * may not wrap.
    */
   protected int getMinimumSpan(int axis)
   {
      if (axis != 1 || m_children.length == 0)
         return getPreferredSpan(axis);
      if (m_minWidth != -1)
         return m_minWidth;
      if (!m_bCanWrap)
         return m_minWidth = getPreferredSpan(1);

      Vector items = new Vector();
      collectFlow(items, new Vector());
      int span = 0;
      for (int i = 0; i < items.size(); i++)
      {
         View v = (View)items.elementAt(i);
         span = Math.max(span, v.isContainerView() ? v.getMinimumSpan(1) : v.getMaximumTokenLength());
      }
      m_minWidth = span + m_insets.left + m_insets.right;
      return m_minWidth;
   }

   /**
    * A container's preferred width is its widest line when nothing wraps; its height is that of
    * its last layout.
    */
   protected int getPreferredSpan(int axis)
   {
      if (m_children.length == 0)
         return axis == 1 ? m_insets.left + m_insets.right : m_insets.top + m_insets.bottom;
      if (axis != 1)
         return m_bounds.height;
      if (m_prefWidth != -1)
         return m_prefWidth;

      Vector items = new Vector();
      collectFlow(items, new Vector());
      int span = 0, lineSpan = 0;
      for (int i = 0; i < items.size(); i++)
      {
         View v = (View)items.elementAt(i);
         if (v.isBlockView() || v.isNewlineView())
         {
            span = Math.max(span, Math.max(lineSpan, v.getPreferredSpan(1)));
            lineSpan = 0;
         }
         else
            lineSpan += v.getPreferredSpan(1);
      }
      m_prefWidth = Math.max(span, lineSpan) + m_insets.left + m_insets.right;
      return m_prefWidth;
   }

   protected int getMaximumTokenLength()
   {
      return getMinimumSpan(1);
   }

   protected boolean isBlockView()
   {
      return false;
   }

   protected boolean isContainerView()
   {
      return m_children.length > 0;
   }

   protected boolean isDisplayableView()
   {
      if (m_children.length == 0)
         return true;
      for (int i = 0; i < m_children.length; i++)
         if (m_children[i].isDisplayableView())
            return true;
      return false;
   }

   protected boolean isWrappable()
   {
      return false;
   }

   protected boolean isFloater()
   {
      return false;
   }

   protected boolean isFloaterClearer()
   {
      return false;
   }

   protected boolean isNewlineView()
   {
      return false;
   }

   protected boolean isSplittable()
   {
      return false;
   }

   protected boolean canSplit(int width)
   {
      return false;
   }

   protected View[] split(int width)
   {
      return null;
   }

   protected boolean setToLineStarter()
   {
      return true;
   }

   protected boolean isLink()
   {
      return m_elem.isLink();
   }

   boolean isNoBreakSpace()
   {
      return false;
   }

   protected String getToolTipText()
   {
      return null;
   }

   protected Font getFont()
   {
      Font f = m_elem.getFont();
      return f != null ? f : m_container.m_props.m_defaultFont;
   }

   protected FontMetrics getFontMetrics()
   {
      return m_container.getFontMetrics(getFont());
   }

   protected HTMLDocument getDocument()
   {
      return m_elem.getDocument();
   }

   protected void setInsets(int top, int left, int bottom, int right)
   {
      m_insets.top = top;
      m_insets.left = left;
      m_insets.bottom = bottom;
      m_insets.right = right;
   }

   protected void setCanWrap(boolean bCanWrap)
   {
      m_bCanWrap = bCanWrap;
      for (int i = 0; i < m_children.length; i++)
         m_children[i].setCanWrap(bCanWrap);
   }
}
