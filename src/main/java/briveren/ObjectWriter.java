/*
 * Encodes a value as a tag byte, a length and a payload. Arrays, structs and faults are first
 * built in a scratch buffer, so that their total length is known before the header is written.
 * Type checks run in a fixed order, and the first match wins.
 */
package briveren;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ObjectWriter
{
  private static final Class BYTE_ARRAY_CLASS = (new byte[0]).getClass();
  private OutputStream out;

  public ObjectWriter(OutputStream output)
  {
    // A null output is replaced by an in-memory stream.
    out = output == null ? new ByteArrayOutputStream() : output;
  }

  private static void writeTlv(OutputStream output, int tag, byte[] value)
    throws IOException
  {
    output.write(tag);

    // lengths above 127 are written as 4 bytes with the top bit set
    int length = value.length;
    if (length > 127)
    {
      // Setting bit 31 marks the four-byte form. For example, 300 becomes 0x8000012C and is
      // written big-endian as 0x80 0x00 0x01 0x2C.
      length |= 1 << 31;
      byte[] vlen = {(byte) (length >> 24), (byte) (length >> 16),
        (byte) (length >> 8), (byte) length};
      output.write(vlen);
    } else
      output.write(length);
    output.write(value);
  }

  private static void writeValue(OutputStream output, Object value)
    throws IOException
  {
    // Under ENABLE_NULL, null is sent as Boolean.FALSE. The reader turns a false value back into
    // null, so real false values also read back as null.
    if (BriveRen.ENABLE_NULL)
      if (value == null)
        value = Boolean.FALSE;
    if (value == null)
      throw new IOException("null is not written unless ENABLE_NULL is set");

    // java.lang.String
    if (value instanceof String)
    {
      String sv = (String) value;
      if (BriveRen.utf8Supported)
        writeTlv(output, 4, sv.getBytes("UTF-8"));
      else
        writeTlv(output, 4, sv.getBytes());
    }
    // java.lang.Integer
    else if (value instanceof Integer)
    {
      writeTlv(output, 1, intToBytes(((Integer) value)
        .intValue()));
    }
    // byte[]
    else if (value.getClass() == BYTE_ARRAY_CLASS)
    {
      writeTlv(output, 6, ((byte[]) value));
    }
    // java.lang.Object[]
    else if (value.getClass().isArray())
    {
      // Any other array is cast to Object[], so arrays of primitives other than byte fail with
      // ClassCastException.
      Object[] data = (Object[]) value;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // The count is a little-endian short, which matches the reader's two-byte count.
      bos.write(shortToBytes((short) data.length));
      for (int i = 0; i < data.length; i++)
        writeValue(bos, data[i]);
      writeTlv(output, 8, bos.toByteArray());
    }
    // java.util.Hashtable
    else if (value instanceof Hashtable)
    {
      Hashtable h = (Hashtable) value;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write((byte) h.size()); //max 255!
      Enumeration e = h.keys();
      while (e.hasMoreElements())
      {
        Object key = e.nextElement();
        Object val = h.get(key);
        writeValue(bos, key);
        writeValue(bos, val);
      }
      writeTlv(output, 7, bos.toByteArray());
    }
    // java.util.Date
    else if (value instanceof java.util.Date)
    {
      long vt = ((Date) value).getTime();
      // Milliseconds since the epoch, as 8 little-endian bytes.
      byte[] vbytes =
        {
          (byte) (vt),
          (byte) (vt >>> 8),
          (byte) (vt >>> 16),
          (byte) (vt >>> 24),
          (byte) (vt >>> 32),
          (byte) (vt >>> 40),
          (byte) (vt >>> 48),
          (byte) (vt >>> 56)};
      writeTlv(output, 5, vbytes);
    }
    // java.lang.Boolean
    else if (value instanceof Boolean)
    {
      byte[] vbyte =
        {((Boolean) value).booleanValue() ? (byte) 1 : (byte) 0};
      writeTlv(output, 3, vbyte);
    }
    // java.lang.Float, as 16.16 fixed point
    else if (value instanceof Float)
    {
      // 16.16 fixed point: for example, 1.5 * 65536 = 98304. Precision finer than 1/65536 is lost,
      // and the int cast truncates toward zero.
      int vi = (int) (((Float) value).floatValue() * 65536);
      writeTlv(output, 2, intToBytes(vi));
    }
    // FaultException
    else if (value instanceof FaultException)
    {
      FaultException e = (FaultException) value;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(shortToBytes(e.m_code));
      String msg = e.getMessage();
      bos.write(stringToBytes(msg));
      writeTlv(output, 0, bos.toByteArray());
    }
    // java.lang.Exception
    else if (value instanceof Exception)
    {
      Exception e = (Exception) value;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // A plain exception has no code, so -1 is written.
      bos.write(shortToBytes((short) -1));
      String msg = e.getMessage();
      bos.write(stringToBytes(msg));
      writeTlv(output, 0, bos.toByteArray());
    }
    else
      throw new IOException("Unable to write type [" + value.getClass().getName() + "]");
  }

  /**
   * Little-endian, the same byte order that ObjectReader.bytesToInt reads.
   */
  private static byte[] intToBytes(int val)
  {
    return new byte[]
    {(byte) val, (byte) (val >>> 8), (byte) (val >>> 16),
      (byte) (val >> 24)
    };
  }

  private static byte[] stringToBytes(String sv)
    throws UnsupportedEncodingException
  {
    if (sv == null) // an exception without a message
      sv = "";
    if (BriveRen.utf8Supported)
      return sv.getBytes("UTF-8");
    else
      return sv.getBytes();
  }

  private static byte[] shortToBytes(short val)
  {
    return new byte[]
    {(byte) val, (byte) (val >>> 8)};
  }

  public final void write(Object value) throws IOException
  {
    writeValue(out, value);
  }
}
