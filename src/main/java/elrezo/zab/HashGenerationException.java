package elrezo.zab;

/**
 * Thrown when a hash of a string cannot be made.
 */
public class HashGenerationException extends Exception {
	public HashGenerationException(String message, Throwable cause) {
		super(message, cause);
	}
}
