/*
 * An unchecked error with a short code, carried on the wire as tag 0.
 */
package briveren;

public class FaultException extends RuntimeException
{
  public final short m_code;

  public FaultException(short code, String msg)
  {
    super(msg);
    m_code = code;
  }

  public String toString()
  {
    return "[code=" + m_code + ", msg=" + getMessage() + "]";
  }
}
