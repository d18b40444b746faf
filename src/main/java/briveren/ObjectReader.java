/*
 * Decodes one tagged value per readObject call, recursing into arrays and structs until each
 * element is read. Every value is a tag byte, a length (one byte, or four bytes when the top bit
 * is set), then the payload. Integers, floats and dates are little-endian. The stream is read
 * strictly in order, and it is never closed.
 */
package briveren;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public final class ObjectReader
{
  private static final int READ_CHUNK = 8192;
  private InputStream stream;

  public ObjectReader(InputStream value)
  {
    stream = value;
  }

  /**
   * Rebuilds a little-endian int; only vl[3] is left unmasked, so its sign becomes the sign of the
   * result.
   */
  private static int bytesToInt(byte[] vl)
  {
    return (vl[3] << 24) | ((vl[2] & 0xff) << 16) | ((vl[1] & 0xff) << 8)
      | (vl[0] & 0xff);
  }

  private byte[] readBytes(int count) throws IOException
  {
    if (count < 0)
      throw new IOException("Invalid length [" + count + "]");
    // The buffer is capped at 8192 bytes, so a large declared length allocates only as data
    // actually arrives.
    ByteArrayOutputStream bos =
      new ByteArrayOutputStream(Math.min(count, READ_CHUNK));
    byte[] buf = new byte[Math.min(count, READ_CHUNK)];
    int remaining = count;
    while (remaining > 0)
    {
      // read may return fewer bytes than asked for, so the loop continues until count bytes are
      // collected or the stream ends.
      int n = stream.read(buf, 0, Math.min(remaining, buf.length));
      if (n < 0)
        throw new EOFException();
      bos.write(buf, 0, n);
      remaining -= n;
    }
    return bos.toByteArray();
  }

  private int readByte() throws IOException
  {
    int b = stream.read();
    if (b < 0)
      throw new EOFException();
    return b;
  }

  // one byte, or four bytes when the top bit of the first is set
  private int readLength() throws IOException
  {
    int vt = readByte();
    if ((vt >> 7) == 1)
    {
      int b1 = readByte();
      int b2 = readByte();
      int b3 = readByte();
      // For example, bytes 0x80 0x00 0x01 0x2C give (0 << 24) + (0 << 16) + (1 << 8) + 0x2C = 300.
      return ((vt & 127) << 24) + (b1 << 16) + (b2 << 8) + b3;
    }
    else
      return vt;
  }

  private static String bytesToString(byte[] bytes)
    throws UnsupportedEncodingException
  {
    return BriveRen.utf8Supported ? new String(bytes, "UTF-8") : new String(bytes);
  }

  private byte[] readByteArray() throws IOException
  {
    return readBytes(readLength());
  }

  public final Object readObject() throws IOException
  {
    Object result;
    int vt = readByte();
    switch (vt)
    {
      case 1: // Integer
        {
          result = new Integer(bytesToInt(readByteArray()));
          break;
        }
      case 0: // FaultException
        {
          int len = readLength();
          //get code
          byte[] v = readBytes(2);
          // The code is little-endian and signed: bytes 0xFF 0xFF give 255 + (short) -256 = -1,
          // the code used for a plain Exception.
          short code = (short) ((v[0] & 0xff) + (short) (v[1] << 8));
          // The length covers the 2 code bytes, so the message takes the remaining len - 2 bytes.
          String msg = bytesToString(readBytes(len - 2));
          result = new FaultException(code, msg);
          break;
        }
      case 2: // Float, 16.16 fixed point
        {
          int val = bytesToInt(readByteArray());
          // For example, 98304 / 65536 = 1.5.
          float vf = (float) val / 65536;
          result = new Float(vf);
          break;
        }
      case 3: // Boolean
        {
          byte[] vl = readByteArray();
          boolean bv = vl[0] == (byte) 1;
          if (bv)
            result = Boolean.TRUE;
          else
            if (BriveRen.ENABLE_NULL)
            result = null;
          else
            result = Boolean.FALSE;
          break;
        }
      case 4: // String
        {
          result = bytesToString(readByteArray());
          break;
        }
      case 5: // Date
        {
          byte[] vl = readByteArray();
          long v = (((long) vl[7] << 56)
          + ((long) (vl[6] & 0xFF) << 48)
          + ((long) (vl[5] & 0xFF) << 40)
          + ((long) (vl[4] & 0xFF) << 32)
          + ((long) (vl[3] & 0xFF) << 24)
          + ((long) (vl[2] & 0xFF) << 16)
          + ((long) (vl[1] & 0xFF) << 8))
          + ((long) (vl[0] & 0xFF));
          result = new Date(v);
          break;
        }
      case 6: // byte[]
        {
          result = readByteArray();
          break;
        }
      case 8: // Object[]
        {
          // The payload length is skipped, because each element carries its own tag and length.
          readLength();
          byte[] cv = readBytes(2);
          // Cast to short, the count is sign-extended, so a high bit yields a negative count,
          // which is rejected below.
          int count = (short) (((cv[1] & 0xff) << 8) + (cv[0] & 0xff));
          if (count < 0)
            throw new IOException("Invalid array length [" + count + "]");
          Object vl[] = new Object[count];
          for (int i = 0; i < count; i++)
            vl[i] = readObject();
          result = vl;
          break;
        }
      case 7: // Struct
        {
          readLength();
          // A single unsigned byte, so at most 255 pairs.
          int count = readByte();
          Struct hash = new Struct();
          for (int i = 0; i < count; i++)
          {
            Object key = readObject(), val = readObject();
            if (val != null) // a false value read as null under ENABLE_NULL: the key stays absent
              hash.put(key, val);
          }
          result = hash;
          break;
        }
      default:
        {
          throw new RuntimeException("Unable to read unknown tag [" + vt + "]");
        }
    }

    return result;
  }

}
