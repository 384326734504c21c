/*
 * Unchecked exception carrying a message; fire is a static shorthand that throws one.
 */
package elrezo.zab;

public class VariantException extends RuntimeException {
  public VariantException(String error) {
    super(error);
  }
  public static final void fire(String error)
	      throws VariantException {
	    throw new VariantException(error);
	  }
}
