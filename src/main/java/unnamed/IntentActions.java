package unnamed;

/**
 * Broadcast actions shared between screens.
 */
public class IntentActions {
	/** Closes the main activity and ends the process. */
	public static final String forceAction = "intent.intentfilter.force.close.app";
}
