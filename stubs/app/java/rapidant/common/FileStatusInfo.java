/* Stand-in for the outside rapidant transfer library: a transfer's progress (issue 7 fills it). */
package rapidant.common;

public class FileStatusInfo {
}
