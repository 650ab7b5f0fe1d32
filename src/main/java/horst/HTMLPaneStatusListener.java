package horst;

/**
 * A listener for the status changes of an HTMLPane.
 */

public interface HTMLPaneStatusListener
{
	/**
	 * Returning false vetoes what the pane is about to do.
	 */
	boolean statusChanged(HTMLPaneStatusEvent evt);
}
