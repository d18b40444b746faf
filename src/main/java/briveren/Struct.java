/*
 * A Hashtable of decoded struct members with typed accessors. Each getter casts the stored value,
 * so a value of another type raises ClassCastException. An absent key returns null, or the given
 * default. Primitive overloads unbox the value or return the default, and put overloads box
 * primitives before storing them. Because values are never null, a null from get always means the
 * key is absent.
 */
package briveren;

import java.util.Date;
import java.util.Hashtable;

public class Struct extends Hashtable
{
  public final Object[] getArray(String key)
  {
    // A value stored under a key that is not a String can still be reached through Hashtable.get,
    // but not through these accessors.
    return (Object[]) super.get(key);
  }

  public final Object[] getArray(String key, Object[] defaultValue)
  {
    Object val = super.get(key);
    return val != null ? (Object[]) val : defaultValue;
  }

  public final Boolean getBoolean(String key)
  {
    return (Boolean) super.get(key);
  }

  public final Boolean getBoolean(String key, Boolean defaultValue)
  {
    Object val = super.get(key);
    return val != null ? (Boolean) val : defaultValue;
  }

  /**
   * The boolean overload delegates to the one-argument getBoolean, so an absent key or a false
   * read as null yields defaultValue.
   */
  public final boolean getBoolean(String key, boolean defaultValue)
  {
    Boolean bv = getBoolean(key);
    return bv != null ? bv.booleanValue() : defaultValue;
  }

  public final byte[] getByteArray(String key)
  {
    return (byte[]) super.get(key);
  }

  public final byte[] getByteArray(String key, byte[] defaultValue)
  {
    Object val = super.get(key);
    return val != null ? (byte[]) val : defaultValue;
  }

  public final Date getDate(String key)
  {
    return (Date) super.get(key);
  }

  public final Date getDate(String key, Date defaultValue)
  {
    Object val = super.get(key);
    return val != null ? (Date) val : defaultValue;
  }

  /**
   * The int default is widened to float; for example, a default of 3 returns 3.0f when the key is
   * absent.
   */
  public final float getFloat(String key, int defaultValue)
  {
    Float v = getFloat(key);
    return v != null ? v.floatValue() : defaultValue;
  }

  public final Float getFloat(String key)
  {
    return (Float) super.get(key);
  }

  public final Float getFloat(String key, Float defaultValue)
  {
    Object val = super.get(key);
    return val != null ? (Float) val : defaultValue;
  }

  /**
   * For example, getInteger("n", 0) returns 0 when "n" is absent, and the stored value otherwise.
   */
  public final int getInteger(String key, int defaultValue)
  {
    Integer val = getInteger(key);
    return val != null ? val.intValue() : defaultValue;
  }

  public final Integer getInteger(String key)
  {
    return (Integer) super.get(key);
  }

  public final Integer getInteger(String key, Integer defaultValue)
  {
    Object val = super.get(key);
    return val != null ? (Integer) val : defaultValue;
  }

  public final String getString(String key)
  {
    return (String) super.get(key);
  }

  public final String getString(String key, String defaultValue)
  {
    Object val = super.get(key);
    return val != null ? (String) val : defaultValue;
  }

  public final Struct getStruct(String key)
  {
    return (Struct) super.get(key);
  }

  public final Struct getStruct(String key, Struct defaultValue)
  {
    Object val = super.get(key);
    return val != null ? (Struct) val : defaultValue;
  }

  public final Object put(Object key, float value)
  {
    return super.put(key, new Float(value));
  }

  public final Object put(Object key, int value)
  {
    return super.put(key, new Integer(value));
  }

  public final Object put(Object key, boolean value)
  {
    // Uses the shared Boolean constants rather than allocating a new Boolean.
    return super.put(key, value ? Boolean.TRUE : Boolean.FALSE);
  }
}
