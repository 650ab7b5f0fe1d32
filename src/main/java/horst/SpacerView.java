package horst;

import java.util.Hashtable;

/**
 * SPACER: empty room, size pixels wide (type horizontal) or high (type vertical), or width by
 * height (type block).
 */
public class SpacerView extends View
{
   int m_width, m_height;

   public SpacerView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected void init()
   {
      Hashtable atts = m_elem.getAttributes();
      String type = (String)m_elem.getAttribute("type");
      int size = Utilities.setIntegerProperty(0, "size", atts);

      if ("vertical".equalsIgnoreCase(type))
         m_height = size;
      else if ("block".equalsIgnoreCase(type))
      {
         m_width = Utilities.setIntegerProperty(0, "width", atts);
         m_height = Utilities.setIntegerProperty(0, "height", atts);
      }
      else
         m_width = size;
   }

   protected int getPreferredSpan(int axis)
   {
      return axis == 1 ? m_width : m_height;
   }
}
