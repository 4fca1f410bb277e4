/**
 * Looks up message text for a numeric reply code.
 */
public interface SpaceMessage {

	String get(int state);

}
