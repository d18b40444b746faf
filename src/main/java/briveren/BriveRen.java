/*
 * Converts values to and from a tagged binary form through ObjectWriter and ObjectReader, and
 * frames a call as a method name followed by an argument array. The static flags are read by both
 * classes: utf8Supported picks the string charset, and ENABLE_NULL lets null travel as false.
 * Bytes decode as written only when both ends use the same flag values.
 */
package briveren;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BriveRen
{
  public static boolean utf8Supported = false;
  private static final Object[] EMPTY_ARGS = new Object[0];
  public static boolean ENABLE_NULL = false;

  static
  {
    // If the runtime lacks UTF-8, getBytes throws and the flag stays false, so both ends fall back
    // to the platform default charset.
    try
    {
      "Ã©".getBytes("UTF-8");
      utf8Supported = true;
    } catch (Exception ex)
    {
    }
    System.out.println("UTF-8 encoding "
      + (utf8Supported ? "supported" : "not supported"));
  }

  public BriveRen()
  {
  }

  public static byte[] asBytes(Object value)
  {
    // Stays null if writing throws IOException, for example on an unsupported type, or on null
    // without ENABLE_NULL.
    byte[] res = null;
    try
    {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      ObjectWriter ow = new ObjectWriter(os);
      ow.write(value);
      res = os.toByteArray();
    } catch (IOException ex)
    {
    }
    return res;
  }

  public static Object asObject(byte[] buf)
  {
    // Null here means either a failed read or a false value read under ENABLE_NULL.
    Object res = null;
    try
    {
      ByteArrayInputStream bis = new ByteArrayInputStream(buf);
      ObjectReader or = new ObjectReader(bis);
      res = or.readObject();
    } catch (IOException ex)
    {
    }
    return res;
  }

  public static void dumpCall(OutputStream os, String methodName, Object[] args)
    throws IOException
  {
    // A null argument list is still written as an empty array, so a reader always finds an array
    // after the name.
    if (args == null)
      args = EMPTY_ARGS;

    ObjectWriter ow = new ObjectWriter(os);
    ow.write(methodName);
    ow.write(args);
  }

  public static byte[] dumpCall(String methodName, Object[] args)
    throws IOException
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    dumpCall(os, methodName, args);
    return os.toByteArray();
  }

  public static Object loadResponse(InputStream responseStream)
    throws IOException
  {
    ObjectReader is = new ObjectReader(responseStream);
    Object o = is.readObject();
    // A tag 0 value is thrown instead of returned.
    if (o instanceof FaultException)
      throw (FaultException) o;
    return o;
  }

  public static Object loadResponse(byte[] responseBytes) throws IOException
  {
    return loadResponse(new ByteArrayInputStream(responseBytes));
  }
}
