package horst;

/**
 * CENTER: its lines are centred.
 */
public class CenterView extends BlockView
{
   public CenterView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected void init()
   {
      m_alignment = 1;
   }
}
