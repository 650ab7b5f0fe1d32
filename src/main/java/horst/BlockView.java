package horst;

/**
 * A view that starts on a line of its own and lays its content out in lines at its width.
 */
public class BlockView extends View
{
   public BlockView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected boolean isBlockView()
   {
      return true;
   }

   protected boolean isWrappable()
   {
      return true;
   }
}
