package horst;

/**
 * A paragraph or heading: half a line of its font apart from what is above and below it, its
 * lines aligned as its align attribute says.
 */
public class ParagraphView extends BlockView
{
   public ParagraphView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected void init()
   {
      m_alignment = Utilities.setAlignmentProperty(false, m_alignment, "align", m_elem.getAttributes());
      int space = getFontMetrics().getHeight() / 2;
      setInsets(space, 0, space, 0);
   }
}
