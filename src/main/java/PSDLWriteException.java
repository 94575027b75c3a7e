/**
 * Thrown when an attribute can't be written as it stands.
 */
public class PSDLWriteException extends Exception {

  /**
   * The reason is carried as the message; the exception is checked, so writers must handle it.
   */
  public PSDLWriteException(String message) {
    super(message);
  }
}
