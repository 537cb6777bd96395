/* Stand-in for the outside rapidant transfer library: a transfer's progress (issue 7 fills it). */
package rapidant.common;

public class FileStatusInfo {
	/** Percent of the file moved so far, 0 to 100. */
	public int progress;
	/** KB per second. */
	public double speed;
}
