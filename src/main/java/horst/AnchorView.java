package horst;

/**
 * A: its content flows in the lines of the block around it.
 */
public class AnchorView extends View
{
   public AnchorView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }
}
