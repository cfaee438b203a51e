package unnamed;

import java.util.Random;

/**
 * Chooses one key from a comma-separated list, at random, so requests spread over the keys.
 */
public class KeyUtils {
	private static final Random random = new Random();

	/**
	 * Each key is trimmed, so "a, b" yields "a" or "b".
	 */
	public static String pickKey(String keys) {
		String[] parts = keys.split(",");
		return parts[random.nextInt(parts.length)].trim();
	}
}
