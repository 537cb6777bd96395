/*
 * Stand-in for the outside rapidant transfer library (no registry serves it): how far one file of
 * a transfer has come, as both ends report it while the bytes move.
 */
package rapidant.common;

public class FileStatusInfo {
	/** Percent of the file's bytes moved so far, 0 to 100. */
	public int progress;
	/** Average speed since the file started, in KB per second. */
	public double speed;
}
