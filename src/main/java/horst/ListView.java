package horst;

/**
 * UL, OL, DL and MENU: the items are indented, and the LI items of an ordered list numbered
 * from its start attribute.
 */
public class ListView extends BlockView
{
   public ListView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected void init()
   {
      // a list inside a list item is not set apart again
      int space = m_parent instanceof ListItemView ? 0 : getFontMetrics().getHeight() / 2;
      setInsets(space, 10, space, 0);
   }

   protected void makeChildren(ViewFactory factory)
   {
      super.makeChildren(factory);

      if (m_elem.getType() == 23)
      {
         int n = Utilities.setIntegerProperty(1, "start", m_elem.getAttributes());
         for (int i = 0; i < m_children.length; i++)
            if (m_children[i] instanceof ListItemView && m_children[i].getElementType() == 27)
               ((ListItemView)m_children[i]).setOrderNumber(n++);
      }
   }
}
