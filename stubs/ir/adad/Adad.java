/* Stand-in for the Adad SDK (not served): global switch, ignored. */
package ir.adad;

public class Adad {
	public static void setDisabled(boolean d) {}
}
