package horst;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * One row of views laid out left to right. It remembers the widths of its last layout so that
 * alignment can be applied afterwards.
 */
public class ViewLine
 {
   Vector vector = new Vector();
   /**
    * alignment 0 leaves the row in place; 1 shifts it by half the free space and 2 by all of it.
    */
   int x, y, alignment, descent=0, lineWidth, height, xOffset, renderedWidth;
   int savedTargetWidth, savedParentWidth;
   View parent;
   Rectangle bounds;
   
   ViewLine()
   {
      alignment = 0;
   }
   
   void addView(View v)
   {
      vector.addElement(v);
   }
   
   /**
    * Must run after layout, which saves the widths used here. With target 400, rendered 300 and
    * alignment 1, every view moves right by 50. An overfull row is never shifted left.
    */
   void alignmentAdjust()
   {
      View[] vws = getViews();
      boolean bWrappableBlock = vws.length > 0 &&
                                 vws[0].isBlockView() &&
                                 vws[0].isWrappable();
      
      //if this line consists of a single, atomic wrappable block, we do not
      //use the supplied target width as a reference to center the views, instead, 
      //we use the specified size.
      int availSpace = bWrappableBlock ? savedParentWidth - renderedWidth :
                                         savedTargetWidth - renderedWidth;
      
      //adjust for "over" alignment, eg, center/right
      if (availSpace > 0)
      {
         switch(alignment)
         {
            case 1:
               move(availSpace / 2, 0, true);
               break;
               
            case 2:
               move(availSpace, 0, true);
               break;
         }
      }
      
      //size of sub view may grow to desired width
      if (bWrappableBlock)
         bounds.width = savedTargetWidth;
   }
   
   //if we are taking a word break, look for the last NBSP
   //between this NBSP and the end of the viewline
   int findNBSPBreak()
   {
      // Scans from the end. For each type-101 view the candidate break is two positions earlier,
      // and it is skipped when that view is also type 101. Returns -1 as soon as a candidate index
      // falls below 0.
      int sz = vector.size();
      
      for (int i=sz-1;i >= 0;i--)
      {
         View v = (View)vector.elementAt(i);
         if (v.getElementType() == 101)
         {
            //stop one before this one as we need a breaking point
            int idx = i - 2;
            if (idx < 0)
               return -1;
            
            //if this is a view which is immediately preceded
            //by an nbsp, look further down
            View potentialView = (View)vector.elementAt(idx);
            if (potentialView.getElementType() == 101)
               continue;
               
            return idx;
         }
      }
      
      return -1;
   }
   
   View getLastView()
   {
      int sz = vector.size();
      if (sz > 0)
         return (View)vector.elementAt(sz-1);
      return null;
   }
      
   /**
    * Returns the index of the last type-101 view, or -1.
    */
   int getLastView(int type)
   {
      int sz = vector.size();
      
      for (int i=sz-1;i >= 0;i--)
      {
         View v = (View)vector.elementAt(i);
         if (v.getElementType() == 101)
            return i;
      }
      
      return -1;
   }
   
   View[] getViews()
   {
      // Returns a new array, so changing it does not change the line.
      View[] data = new View[vector.size()];
      vector.copyInto(data);
      return data;
   }
   
   boolean isEmpty()
   {
      return vector.size() == 0;
   }

   /**
    * Places views left to right from (x, y). The row height is the tallest view plus the largest
    * descent, and shorter views are moved down so their bottoms align. Leaves info's page break at
    * the line's bottom.
    */
   Rectangle layout(int parentWidth, int targetWidth, LayoutInfo info)
   {
      int xPos = x, yPos = y, rowHeight = 0;
      renderedWidth = 0;
      savedTargetWidth = targetWidth;
      savedParentWidth = parentWidth;
      
      int     maxDescent = 0;
      int     maxAboveBaseline = 0;
      View[] views = getViews();
      int nViews = views.length;
      
      //needed for floater support
      int marginEnd = x + info.leftMargin;
      Rectangle bounds = null;
      xOffset = 0;
      
      //special (optimized) case for a line with just a break
      if (views.length == 1 && views[0] instanceof BRView)
      {
         int width = 0;
         // A lone break takes its height from the break view and is laid out with zero width.
         height = ((BRView)views[0]).getBreakHeight();
         this.bounds = new Rectangle(x, y, width, height);
         views[0].layout(x, y, width, info);
         
         return this.bounds;
      }

      for (int i = 0; i < views.length; i++)
      {
         View v = views[i];
         bounds = null;
         
         //if not wrappable, then we have a possible floater, so adjust 
         //position accordingly
         int layoutWidth = parentWidth;
         // A non-wrappable view that would start inside the left margin is pushed to x +
         // leftMargin, and the line's x follows it. With x 0 and leftMargin 120, it is placed at
         // 120.
         if (!v.isWrappable() && xPos < marginEnd)
         {
            xOffset = marginEnd;
            xPos = xOffset;
            x = xPos;
         }

         bounds = v.layout(xPos, yPos, layoutWidth, info);
         xPos += bounds.width;
         renderedWidth += bounds.width;
         maxDescent = Math.max(maxDescent, v.getDescent());

         int aboveBaseline = bounds.height;

         maxAboveBaseline = Math.max(maxAboveBaseline, aboveBaseline);
      }

      rowHeight = maxAboveBaseline;
      if (views.length > 1)
      {
         //adjust the height for underlying views
         for (int i = 0; i < views.length; i++)
         {
            View v = views[i];
            // A tallest height of 20 and a view height of 12 move the view down 8.
            int yAdjustment = maxAboveBaseline - v.getBounds().height;
            if (yAdjustment > 0)
               v.move(0, yAdjustment, true);
         }
      }
       
      //if we are paginating, then we have to perform special
      //logic for paginated layout
      if (!info.bPaginate)
         height = rowHeight + maxDescent;
      else
      {
         boolean bPageAdjustmentOccurred = false;
         
         for (int i = 0; i < views.length; i++)
         {
            if (!views[i].isContainerView())
            {
               // A view crossing the page-break strip is pushed below it, unless it is taller than
               // a page. A strip at y 990 with height 20 moves a view at y 1000 down by 10.
               if (views[i].m_bounds.intersects(info.pageBreak))
               {
                  int yOffset = (info.pageBreak.y + info.pageBreak.height) -
                                 views[i].m_bounds.y;
                  
                  //adjust content only if needed and only if it will fit on one page
                  //(very remote case, eg janky 1000x1000 content image)
                  if (yOffset > 0 && views[i].getMinimumSpan(0) <= info.pageHeight)
                  {
                     views[i].move(0, yOffset, false);
                     bPageAdjustmentOccurred = true;
                  }
               }
            }
         }
         
         if (bPageAdjustmentOccurred)
         {
            int topY = y;
            int biggestY = y;

            for (int k = 0; k < views.length; k++)
               biggestY = Math.max(biggestY, views[k].m_bounds.y + views[k].m_bounds.height);
            
            // Moved views reach below rowHeight + maxDescent, so the height is taken from the
            // lowest view bottom.
            height = biggestY - topY;
         }
         else
            height = rowHeight + maxDescent;

         info.setPageBreak((y + height));
      } //if paginating
      
      descent = 0;
      this.bounds = new Rectangle(x, y, renderedWidth, height);
      
      //save pagination/paintinfo after layout...
      info.setPageBreak((y + height));
      
      return this.bounds;
   }

   /**
    * bounds must already be set by layout.
    */
   void move(int x, int y, boolean bMoveFloaters)
   {
      View[] views = getViews();
      for (int i = 0; i < views.length; i++)
         views[i].move(x, y, bMoveFloaters);

      bounds.x += x;
      bounds.y += y;
   }
   
   //calculates the height of a line, accounting for any intersecting page breaks
   int pageBreakAdjust(LayoutInfo info)
   {
      // A copy is kept because bounds is overwritten below.
      Rectangle origBounds = new Rectangle(bounds);
      info.setPageBreak(origBounds.y);
      View[] views = getViews();
      
      //first pass adjusts simple views
      for (int i = 0; i < views.length; i++)
      {
         if (!views[i].isContainerView())
         {
            if (views[i].m_bounds.intersects(info.pageBreak))
            {
               int yOffset = info.pageBreak.y + info.pageBreak.height -
                            views[i].m_bounds.y;
               
               //adjust content only if needed and only if it will fit on one page
               //(very remote case, eg janky 1000x1000 content image)
               if (yOffset > 0 && views[i].getMinimumSpan(0) <= info.pageHeight)
                  views[i].move(0, yOffset, false);
            }
         }
         else
         {
            // Container views adjust their own children.
            views[i].pageBreakAdjust(info);
         }
      }
      
      //second pass determines bounds for new height
      int biggestY = origBounds.y;

      for (int i = 0; i < views.length; i++)
         biggestY = Math.max(biggestY, views[i].m_bounds.y + views[i].m_bounds.height);

      height = biggestY - origBounds.y;
      
      //finally, now that the height is known, reset the bounds
      bounds.setBounds(origBounds.x, origBounds.y, origBounds.width, height);

      // How much taller the line became; never negative.
      return Math.max(0, bounds.height - origBounds.height);
   }
   
   View removeLastView()
   {
      // On an empty line this throws, because the index is -1.
      View v = (View)vector.elementAt(vector.size()-1);
      vector.removeElementAt(vector.size()-1);
      return v;
   }
   
   View removeView(int idx)
   {
      View v = (View)vector.elementAt(idx);
      vector.removeElementAt(idx);
      return v;
   }
 }
