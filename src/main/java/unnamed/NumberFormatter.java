/*
 * Static helpers that turn raw numbers into display text and back, all using Locale.US so digits
 * and the decimal point don't depend on the device locale.
 */
package unnamed;

import java.util.Locale;

/**
 * Counts in short form (1.2K, 3.4M), durations in milliseconds as [h:]mm:ss, and the reverse.
 */
public class NumberFormatter {

	public static String formatCount(long count) {
		if (count < 1000) {
			return String.valueOf(count);
		}
		String[] units = { "K", "M", "B" };
		double value = count;
		int unit = -1;
		// 999.95 is where %.1f would round up to 1000.0. For example, 999960 divides to 999.96,
		// which passes again and becomes 0.99996, shown as "1M" instead of "1000.0K". Values
		// beyond billions stay in B.
		while (value >= 999.95 && unit < units.length - 1) {
			value /= 1000;
			unit++;
		}
		String text = String.format(Locale.US, "%.1f", value);
		// Drops a trailing ".0", so 2000 shows as "2K" rather than "2.0K".
		if (text.endsWith(".0")) {
			text = text.substring(0, text.length() - 2);
		}
		return text + units[unit];
	}

	public static String formatTime(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		// For example, 3,725,000 ms gives 3725 s, that is 1 h, 2 min and 5 s, shown as "1:02:05".
		// Under an hour only mm:ss is shown, so 65,000 ms gives "01:05".
		long minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * Parses "hh:mm:ss" or "mm:ss" into milliseconds.
	 */
	public static int parseDuration(String text) {
		int seconds = 0;
		for (String part : text.split(":")) {
			// Each part shifts the total one base-60 place: "1:02:05" gives 1, then 62, then 3725
			// s, returned as 3,725,000 ms. A non-numeric or empty part throws
			// NumberFormatException.
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds * 1000;
	}
}
