/*
 * Holds a run of character data from one element and measures, lays out, paints and splits it
 * using font metrics. layout sizes the bounds from getPreferredSpan: the summed character widths
 * by the font ascent. paint draws a selection highlight, then the text, shifted for superscript or
 * subscript, then an optional underline. canSplit and split break the run at a whitespace that
 * fits a given width, making new split elements that are registered with the document and linked
 * to related elements and the anchor. init sets the colour and smaller font that getColor and
 * paint use.
 */
package horst;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

public class TextView extends View
{
   /**
    * Changed only by setCanWrap; when false canSplit always refuses, even though isSplittable
    * still reports true.
    */
   boolean  m_bSplittable = true;
   Color    m_color;
   /**
    * Holds -1 until getMaximumTokenLength computes it; reset() puts it back to -1.
    */
   int      m_maxTokenLength = -1; //cached value
   /**
    * Created by init only when a superscript or subscript attribute is defined; while null the
    * normal font is used everywhere.
    */
   Font     m_SubSuperScriptFont;

   public TextView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   /**
    * True only when the text overflows width and a whitespace occurs within the part that fits;
    * e.g. "ab cd" at 6 pixels per char and width 20 overflows at index 3 (24 > 20) after seeing
    * the space at index 2, so it returns true.
    */
   protected boolean canSplit(int width)
   {
      if (!m_bSplittable)
         return false;

      char[] data = m_elem.getCharData();
      FontMetrics fm = getFontMetrics();

      int len = data.length;
      // A single character cannot yield two halves.
      if (len < 2)   //need a minimum of two chars
         return false;
      
      int last = -1;
      int currLen = 0;
      int i;
      for (i = 0; i < len; i++)
      {
         // The width is checked before the whitespace test, so a space whose own width causes the
         // overflow is not counted as a break point.
         currLen += fm.charWidth(data[i]);
         if (currLen > width)
            break;
         
         if (Character.isWhitespace(data[i]))
            last = i;
      }
      
      // The loop ran to the end without overflowing.
      if (i == len)  //whole thing fits, no split required
         return false;

      // The first word alone is wider than width, so there is no break point before the overflow.
      if (last == -1)   //nobody to split on...
         return false;

      return true;
   }

   /**
    * A focused link takes the element's focus colour; everything else uses the colour resolved in
    * init.
    */
   protected Color getColor()
   {
      if (isLink() && m_elem.getHasFocus())
         return m_elem.getFocusColor();

      return m_color;
   }

   protected int getDescent()
   {
      return getFontMetrics().getDescent();
   }

   /**
    * Returns the pixel width of the widest whitespace-delimited token, cached in m_maxTokenLength.
    * The scan runs backwards; each whitespace at i closes the token from i+1 to end-1, then end
    * moves to i. For "ab cd" at 6 pixels per char, the space at 2 measures "cd" as 12 and sets end
    * to 2; the leading "ab" is then measured after the loop, giving 12.
    */
   protected int getMaximumTokenLength()
   {
      if (m_maxTokenLength > -1)
         return m_maxTokenLength;

      m_maxTokenLength = 0;
      FontMetrics fm = getFontMetrics();      
      char[] data = m_elem.getCharData();
      int end = data.length;

      for (int i = end - 1; i >= 0; i--)
      {
         if (Character.isWhitespace(data[i]))
         {
            // The offset check skips whitespace at the last index, where the trailing token would
            // be empty.
            int offset = Math.min(i + 1, data.length);
            if (offset < data.length)
            {
               int nChars = end - i - 1;
               int tokenWidth = fm.charsWidth(data, offset, nChars);
               m_maxTokenLength = Math.max(tokenWidth, m_maxTokenLength);
            }
            end = i;
         }
      }

      //either there was no whitespace found, or we have remaining buffer
      if (end == data.length)
         m_maxTokenLength = fm.charsWidth(data, 0, data.length);
      else if (end > 0)
            m_maxTokenLength = Math.max(m_maxTokenLength, fm.charsWidth(data, 0, end));

      return m_maxTokenLength;
   }

   /**
    * The minimum equals the preferred span, so a text run is never narrowed below its full
    * measured width.
    */
   protected int getMinimumSpan(int axis)
   {
      //TODO:  handle multi-whitespace case here
      return getPreferredSpan(axis);
   }

   /**
    * Axis 1 is the width (sum of char widths), axis 0 the height (font ascent only; the line
    * layout adds the largest descent separately). Both are cached in m_prefWidth and m_prefHeight,
    * with -1 meaning not yet measured.
    */
   protected int getPreferredSpan(int axis)
   {
      if (axis == 1 && m_prefWidth != -1)
         return m_prefWidth;
      if (axis == 0 && m_prefHeight != -1)
         return m_prefHeight;
      
      // A start past the end is an invalid range; caching 0 for both spans makes later calls
      // return 0 without measuring again.
      if (m_elem.m_p0 > m_elem.m_p1)
      {
         System.out.println("Element pointer corruption!!");
         m_prefWidth = 0;
         m_prefHeight = 0;
         return 0;
      }
      
      FontMetrics fm = null;
      // Only the width uses the smaller font's metrics; the height of a superscript or subscript
      // run still comes from the normal font's ascent.
      if (axis == 1 && m_SubSuperScriptFont != null &&
            (m_elem.isAttributeDefined("superscript") ||
             m_elem.isAttributeDefined("subscript")))
      {
         fm = Toolkit.getDefaultToolkit().getFontMetrics(m_SubSuperScriptFont);
      }
      else
         fm = getFontMetrics();
      
      switch (axis)
      {
         case 1:
         {
            char[] data = m_elem.getCharData();
            m_prefWidth = fm.charsWidth(data, 0, data.length);
            return m_prefWidth;
         }
         case 0:
         {
            m_prefHeight = fm.getAscent();
            return m_prefHeight;
         }
      }

      // Any other axis value returns 0 and caches nothing.
      return 0;
   }

   protected void init()
   {
      // The colour starts from the document's text colour and is replaced by a "textcolor"
      // attribute when one is present.
      setInsets(0, 0, 0, 0);
      m_color =
            Utilities.setColorProperty(m_elem.getDocument().getTextColor(),
                                       "textcolor",
                                       m_elem.getAttributes());
      if (m_elem.isAttributeDefined("superscript") ||
          m_elem.isAttributeDefined("subscript"))
      {
         // The smaller font is derived from the view's font with the "-2" argument.
         m_SubSuperScriptFont = TextAttributes.createFont(getFont(), "-2");
      }
   }

   protected boolean isContainerView()
   {
      return false;
   }

   protected boolean isSplittable()
   {
      return true;
   }

   /**
    * Returns false for a blank link with no related elements, the container's link-underline
    * setting for other links, and otherwise true only when the "underline" attribute equals
    * "true".
    */
   protected boolean isUnderlined()
   {
      //if this is a link and it is blank...
      boolean bLink = isLink();
      if (bLink && m_elem.relatedElementSize()==0 && Utilities.isBlank(m_elem.getCharData()))
         return false;

      //links are always underlined if the link property says so
      if (bLink)
         return m_container.m_props.m_bUnderLineLinks;

      //..otherwise, consult the inherited properties
      boolean bUnderLine = false;
      String src = (String) m_elem.getAttribute("underline");
      if (src != null)
         bUnderLine = src.equals("true");

      return bUnderLine;
   }

   /**
    * The width argument is ignored; the bounds always take the cached preferred spans, so a new
    * layout re-measures only after those caches are cleared.
    */
   protected Rectangle layout(int x, int y, int width, LayoutInfo info)
   {
      width = getPreferredSpan(1);
      m_bounds = new Rectangle(x, y, width, getPreferredSpan(0));
      return m_bounds;
   }

   public void paint(Graphics g, Shape alloc)
   {
      Rectangle clip = alloc.getBounds();
      char[] data = m_elem.getCharData();

      // Nothing is drawn outside the clip or for empty text, and the graphics font and colour are
      // then left untouched.
      if (!m_bounds.intersects(clip)  || data == null || data.length <= 0)
         return;

      // The caller's font and colour are saved here and restored at the end of paint.
      Font oldFont = g.getFont();
      Color oldColor = g.getColor();
      Font f = getFont();
      g.setFont(f);
      FontMetrics fm = g.getFontMetrics();

      if (m_container.isTextSelected())
      {
         int start = m_container.m_document.m_selectedP0;
         int end = m_container.m_document.m_selectedP1;
         // Orders the selection ends so the overlap tests work whichever way the selection was
         // made.
         if (start > end)
         {
            int save = start;
            start = end;
            end = save;
            
         }   
         
         boolean bSelection = true;
         int xStart = 0, xEnd = 0;
         
         // Four overlap cases, tested in order: selection starts inside and runs past the end,
         // element wholly inside, selection starts before and ends inside, selection inside the
         // element. For an element 10..20 and selection 15..30 the first case gives 15..20.
         if (m_elem.m_p0 <= start && m_elem.m_p1 >= start && m_elem.m_p1 <= end)
         {
            xStart = start;
            xEnd = m_elem.m_p1;
         }
         else if (m_elem.m_p0 >= start && m_elem.m_p1 <= end)
         {
            xStart = m_elem.m_p0;
            xEnd = m_elem.m_p1;
         }
         else if (m_elem.m_p0 >= start && m_elem.m_p0 <= end && m_elem.m_p1 >= end)
         {
            xStart = m_elem.m_p0;
            xEnd = end;
         }
         else if (m_elem.m_p0 <= start && m_elem.m_p1 >= end)
         {
            xStart = start;
            xEnd = end;
         }
         else
         {
            bSelection = false;
         }
         
         if (bSelection)
         {
            // Both ends are inclusive, so 15..20 is 6 chars; copying stops at the buffer end,
            // leaving any remaining slots as zero chars.
            int    len = (xEnd - xStart) + 1;
            char[] chardata = new char[len];
            StringBuffer buffer = getDocument().getTextBuffer();
            int buflen = buffer.length();
            int j = xStart;
            for (int i = 0; i < len && j < buflen; i++, j++)
               chardata[i] = buffer.charAt(j);
            
            int strWidth = fm.charsWidth(chardata, 0, chardata.length);
            int offset = 0;
            // The highlight is shifted right by the width of the element's text before the
            // selection start, so it begins under the first selected char.
            if (xStart > m_elem.m_p0)
            {
               int slen = xStart - m_elem.m_p0;
               char[] cdata = new char[slen];
               for (int i = 0, bufIndex = m_elem.m_p0; i < slen; i++, bufIndex++)
                  cdata[i] = buffer.charAt(bufIndex);
               
               offset = fm.stringWidth(new String(cdata));
            }
            g.setColor(Color.cyan);
            // The highlight height includes the descent so it reaches below the baseline.
            g.fillRect(m_bounds.x + offset,
                       m_bounds.y, strWidth, m_bounds.height + getDescent());
         }
      }

      g.setColor(getColor());
      if (m_elem.isAttributeDefined("superscript") && m_SubSuperScriptFont != null)
      {
         g.setFont(m_SubSuperScriptFont);
         FontMetrics fmetrics = g.getFontMetrics();
         // The superscript baseline is raised: the small font's ascent, less its leading, less the
         // normal font's descent, measured down from the top.
         g.drawChars(data, 0, data.length, m_bounds.x, m_bounds.y +
                     fmetrics.getAscent() -
                     fmetrics.getLeading() -
                     fm.getDescent());
      }
      else if (m_elem.isAttributeDefined("subscript") && m_SubSuperScriptFont != null)
      {
         g.setFont(m_SubSuperScriptFont);
         // The subscript baseline sits one descent below the bounds' bottom, while normal text
         // uses the bottom itself, because the height is the ascent.
         g.drawChars(data, 0, data.length, m_bounds.x, m_bounds.y +
                     m_bounds.height + getDescent());
      }
      else
         g.drawChars(data, 0, data.length, m_bounds.x, m_bounds.y + m_bounds.height);

      if (isUnderlined())
      {
         // The underline lies halfway into the descent and spans the normal font's width even when
         // a smaller font was drawn.
         int y = m_bounds.y + m_bounds.height + getDescent() / 2;
         g.drawLine(m_bounds.x, y, m_bounds.x + fm.charsWidth(data, 0, data.length), y);
      }

      g.setFont(oldFont);
      g.setColor(oldColor);
   }

   /**
    * Clears the token-width cache along with the element; the preferred spans keep their cached
    * values.
    */
   protected void reset()
   {
      m_elem.reset();
      m_maxTokenLength = -1;
   }
         
   protected void setCanWrap(boolean bSplittable)
   {
      m_bSplittable = bSplittable;
   }

   /**
    * Strips leading whitespace by moving the element's start forward and returns false when the
    * text is empty or all whitespace. Preformatted text is kept as it is. For " \tab", trimPos
    * ends at 2, so the start moves by 2 and the cached width is set to -1 to force a new
    * measurement.
    */
   protected boolean setToLineStarter()
   {
      if (m_elem.m_bInPreformat)
         return true;
      
      //TODO:  handle multi-whitespace case here
      char[] data = m_elem.getCharData();
      boolean isBlank = true;
      int i = 0;
      int trimPos = -1;

      while(i < data.length)
      {
         if (!Character.isWhitespace(data[i++]))
         {
            isBlank = false;
            break;
         }
         
         trimPos = i;
      }
      
      if (isBlank)
         return false;
      
      if (trimPos >= 0)
      {
         //skip the leading whitespace
         m_elem.m_p0 += trimPos;
         m_prefWidth = -1;
      }
      
      // The result also reports whether the trimmed range is still valid, with the start not past
      // the end.
      return m_elem.m_p0 <= m_elem.m_p1;      
   }
         
   /**
    * Unlike canSplit, the scan keeps going past width while no whitespace has been seen, so the
    * first later space becomes the break; it stops at the first overflow once a break exists. For
    * "ab cd" at 6 pixels per char, width 14 and start 100, the space at 2 is found, index 3
    * overflows, and the halves are 100..102 and 103..104. The result always has length 2, with a
    * null second entry when there is no second half.
    */
   protected View[] split(int width)
     {
       char[] data = m_elem.getCharData();
       FontMetrics fm = getFontMetrics();
       
       int     currentLen = 0;
       int     len = data.length;
       int     delim = -1;
       
       for (int i = 0; i < len; i++)
       {
          currentLen += fm.charWidth(data[i]);
          
          //if we have exceeded the width and have an insertion point, we are done
          if (currentLen > width && delim > -1)
             break;
          
          if (Character.isWhitespace(data[i]))
             delim = i;  //continue, but record the position as the delim
       }
       
       //split it no matter what, last part has more width than available
       int lastPos = delim == -1 ? Math.max(0, len - 1) : delim;
       // The first half keeps the trailing whitespace, because its end is set at the break index.
       Element e1 = new Element(m_elem);
       
       //this is only for the case where we have "hidden" splits, in
       //other words, we aren't using SplitViews to wrapped TextView's with
       //elements 1 higher in a VIEW hierarchy - splits which are just wrappers
       //and have no text value of their own.
       getDocument().m_splitVec.addElement(e1);  
       e1.m_bSplit = true;
       
       e1.m_p0 = m_elem.m_p0;
       e1.m_p1 = e1.m_p0 + lastPos;
       e1.m_anchor = m_elem.m_anchor;
       
       boolean bIsLink = m_elem.isLink();
       if (bIsLink)
       {
          Element[] relatedElems = m_elem.getRelatedElements();
          for (int j = 0; j < relatedElems.length; j++)
             e1.addRelatedElement(relatedElems[j]);
       }
       
       //cannot add element to view here - have to pass it back up so it can
       //be added to a view in its proper place within a parent, otherwise, it will 
       //"jump" rows
       View v1 = m_container.m_viewFactory.createView(null, e1, m_container);
       
       // A second half exists only when a break was found before the end of the original range.
       if (e1.m_p1 != m_elem.m_p1 && delim != -1)
       {
          //delta exists, need to add a second element
          Element e2 = new Element(m_elem);
             
          //this is only for the case where we have "hidden" splits, in
          //other words, we aren't using SplitViews to wrap TextView's with
          //elements 1 higher in a VIEW hierarchy
          getDocument().m_splitVec.addElement(e2);  
          e2.m_bSplit = true;
          
          // The second half starts just after the break, clamped to the original end.
          e2.m_p0 = Math.min(m_elem.m_p1, e1.m_p1 + 1);
          e2.m_p1 = m_elem.m_p1;
          e2.m_anchor = m_elem.m_anchor;
          
          if (bIsLink)
          {
             Element[] relatedElems = m_elem.getRelatedElements();
             for (int j = 0; j < relatedElems.length; j++)
                e2.addRelatedElement(relatedElems[j]);
          }
          
          View v2 = m_container.m_viewFactory.createView(null, e2, m_container);
          
          //add the new elements to the parents of the original element
          //so that all references are accounted for...
          Element[] relates = m_elem.getRelatedElements();
          for (int j = 0; j < relates.length; j++)
          {
             relates[j].addRelatedElement(e1);
             relates[j].addRelatedElement(e2);
          }
          
          //Add relations for the halves
          e1.addRelatedElement(e2);
          e2.addRelatedElement(e1);  
          
          //if the element has an anchor, remove it and replace with
           //the split 
          if (m_elem.m_anchor != null)
          {
             Element[] newElems = new Element[2];
             newElems[0] = e1;
             newElems[1] = e2;
             // The anchor's reference to the original element is replaced by the two halves.
             m_elem.m_anchor.replaceRelatedElement(m_elem, newElems);
          }
          
          View[] vws = new View[2];
          vws[0] = v1;
          vws[1] = v2;
          return vws;          
       } // end delta exists
       
       // With no second half, the anchor is pointed at the single new element instead.
       if (m_elem.m_anchor != null)
       {
          Element[] newElems = new Element[1];
          newElems[0] = e1;
          m_elem.m_anchor.replaceRelatedElement(m_elem, newElems);
       }

       View[] vws = new View[2];
       vws[0] = v1;
       vws[1] = null;
       return vws;
  }

   /**
    * Returns null when the point is outside the bounds. Otherwise it sums char widths until the
    * run passes x and stores the char under x in the element's text buffer position. With bounds.x
    * 0, 6 pixels per char and x 8, the loop stops at nChars 2 (width 12), so the position becomes
    * start + 1. Empty text leaves the position unchanged.
    */
   protected ElementViewInfo viewToModel(int x, int y)
   {
      ElementViewInfo info = null;
      Rectangle bounds = getBounds();

      if (bounds.contains(x, y))
      {
         FontMetrics fm = getFontMetrics();
         char[] pcdata = m_elem.getCharData();
         int nChars = 0;
         int strWidth = 0;

         if (pcdata.length > 0)
         {
            while (nChars < pcdata.length && (bounds.x + strWidth) <= x)
            {
               int charWidth = fm.charWidth(pcdata[nChars++]);
               strWidth += charWidth;
            }

            m_elem.m_textbufferPosition = m_elem.m_p0;
            if (nChars > 0)
               m_elem.m_textbufferPosition += nChars - 1;
         }

         info = new ElementViewInfo(m_elem, this);
      }

      return info;
   }
}
