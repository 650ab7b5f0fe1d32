package horst;

/**
 * DIV: its lines are aligned as its align attribute says.
 */
public class DIVView extends BlockView
{
   public DIVView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected void init()
   {
      m_alignment = Utilities.setAlignmentProperty(false, m_alignment, "align", m_elem.getAttributes());
   }
}
