/*
 * Unchecked exception built from a message, a cause or both. load and parseRemoteBundle throw
 * plain Exception instead.
 */
package unnamed;

public final class GlueProfileException
  extends RuntimeException
{
  public GlueProfileException(String message) { super(message); }
  
  public GlueProfileException(String message, Throwable cause) { super(message, cause); }
  
  public GlueProfileException(Throwable cause) { super(cause); }
}
