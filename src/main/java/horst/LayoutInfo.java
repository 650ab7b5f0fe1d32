package horst;

import java.awt.Rectangle;

/**
 * State handed down through one layout pass: pagination and the margins that floaters take from
 * the line being laid out.
 */
public class LayoutInfo
{
   boolean bPaginate;
   int pageWidth, pageHeight;
   int pageBreakHeight = 20;
   /**
    * The strip between two pages that content must not cross.
    */
   Rectangle pageBreak = new Rectangle();
   /**
    * How far floaters reach into the current line from its left and from its right.
    */
   int leftMargin, rightMargin;

   void clear()
   {
      bPaginate = false;
      leftMargin = rightMargin = 0;
      pageBreak = new Rectangle();
   }

   /**
    * The page break becomes the first strip that ends below y.
    */
   void setPageBreak(int y)
   {
      if (!bPaginate || pageHeight <= 0)
      {
         pageBreak = new Rectangle();
         return;
      }

      int start = pageHeight;
      while (start + pageBreakHeight <= y)
         start += pageBreakHeight + pageHeight;
      pageBreak = new Rectangle(0, start, Integer.MAX_VALUE / 2, pageBreakHeight);
   }
}
