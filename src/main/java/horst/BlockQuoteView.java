package horst;

/**
 * BLOCKQUOTE: indented on both sides and set apart from what is around it.
 */
public class BlockQuoteView extends BlockView
{
   public BlockQuoteView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }

   protected void init()
   {
      int space = getFontMetrics().getHeight() / 2;
      setInsets(space, 40, space, 40);
   }
}
