package horst;

/**
 * What a hit test found: the element under the point and the view that shows it.
 */
public class ElementViewInfo
{
   Element m_elem;
   View m_view;

   public ElementViewInfo(Element elem, View view)
   {
      m_elem = elem;
      m_view = view;
   }
}
