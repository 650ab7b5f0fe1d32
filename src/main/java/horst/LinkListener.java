package horst;

/**
 * A listener for mouse events over links.
 */

public interface LinkListener
{
	public void mouseOverLink(LinkEvent evt);

	/**
	 * Unlike mouseOverLink, this reports a boolean result back to the dispatching code.
	 */
	boolean mousePressedOverLink(LinkEvent evt);
}
