/*
 * Checks the briveren wire format with plain JUnit by writing values through ObjectWriter into a
 * byte buffer and reading them back with ObjectReader. Some tests compare values after a round
 * trip, and others compare the raw bytes, for example the length prefixes. It also exercises
 * BriveRen's call and response helpers: faults come back as thrown FaultException, and dumpCall
 * output matches a plain ObjectWriter. One test flips the static BriveRen.ENABLE_NULL, so it
 * restores the flag in a finally block to leave the shared state as the other tests expect.
 */
package com.drarirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import briveren.BriveRen;
import briveren.FaultException;
import briveren.ObjectReader;
import briveren.ObjectWriter;
import briveren.Struct;

/** The app's wire format (briveren): plain JUnit, nothing Android is touched. */
public class WireFormatTest {

	/**
	 * All values go back to back into one buffer, so a test can compare a whole call's bytes with
	 * the writer's output.
	 */
	private static byte[] write(Object... values) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectWriter writer = new ObjectWriter(out);
		for (Object value : values)
			writer.write(value);
		return out.toByteArray();
	}

	/**
	 * Reads only the first object of the buffer, so it suits a single value.
	 */
	private static Object roundTrip(Object value) throws IOException {
		return new ObjectReader(new ByteArrayInputStream(write(value))).readObject();
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(s);
		return b.toString();
	}

	@Test
	public void everyTypeComesBackAsWritten() throws IOException {
		Struct inner = new Struct();
		inner.put("id", 7);
		Struct s = new Struct();
		s.put("text", "Crème brûlée, 東京 – ok");
		s.put("negative", Integer.valueOf(-123456789));
		s.put("max", Integer.valueOf(Integer.MAX_VALUE));
		s.put("half", Float.valueOf(-2.5f));
		s.put("tenth", Float.valueOf(0.1f));
		s.put("yes", true);
		s.put("no", false);
		// Both dates carry milliseconds, and one lies before the epoch, so the comparison proves
		// exact milliseconds and negative times.
		s.put("date", new Date(1362398400123L));
		s.put("old", new Date(-1234567890123L));
		s.put("bytes", new byte[] { 0, -1, 127, -128 });
		// Nests one array in another and includes an empty one.
		s.put("array", new Object[] { 1, new Object[] { "a", Boolean.TRUE }, new Object[0] });
		s.put("inner", inner);

		Struct back = (Struct) roundTrip(s);
		assertEquals(s.size(), back.size());
		assertEquals("Crème brûlée, 東京 – ok", back.getString("text"));
		assertEquals(-123456789, back.getInteger("negative", 0));
		assertEquals(Integer.MAX_VALUE, back.getInteger("max", 0));
		assertEquals(-2.5f, back.getFloat("half"), 0f);
		// 0.1 has no exact 16.16 value, so one step of 1/65536 is allowed; -2.5 above is exact and
		// needs zero tolerance.
		assertEquals(0.1f, back.getFloat("tenth"), 1f / 65536); // 16.16 fixed point
		assertSame(Boolean.TRUE, back.getBoolean("yes"));
		assertSame(Boolean.FALSE, back.getBoolean("no"));
		assertEquals(new Date(1362398400123L), back.getDate("date"));
		assertEquals(new Date(-1234567890123L), back.getDate("old"));
		assertArrayEquals(new byte[] { 0, -1, 127, -128 }, back.getByteArray("bytes"));
		Object[] array = back.getArray("array");
		assertEquals(1, array[0]);
		assertArrayEquals(new Object[] { "a", Boolean.TRUE }, (Object[]) array[1]);
		assertEquals(0, ((Object[]) array[2]).length);
		assertEquals(7, back.getStruct("inner").getInteger("id", 0));
	}

	@Test
	public void lengthsOver127TakeFourBytes() throws IOException {
		// At 127 the length still fits in the one byte after the leading byte, so the total is 2 +
		// 127.
		byte[] at127 = write(repeat("a", 127));
		assertEquals(127, at127[1]);
		assertEquals(2 + 127, at127.length);

		// 150 "é" are 300 UTF-8 bytes: the length counts bytes, top bit set, then 0x00012C
		String text = repeat("é", 150);
		byte[] wired = write(text);
		assertArrayEquals(new byte[] { 4, (byte) 0x80, 0x00, 0x01, 0x2C }, Arrays.copyOf(wired, 5));
		assertEquals(5 + 300, wired.length);
		assertEquals(text, roundTrip(text));

		byte[] big = new byte[70000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		wired = write(big);
		// 70000 is 0x011170, so the four length bytes are 0x00 0x01 0x11 0x70 with the top bit of
		// the first set, which gives 0x80.
		assertArrayEquals(new byte[] { 6, (byte) 0x80, 0x01, 0x11, 0x70 }, Arrays.copyOf(wired, 5));
		assertArrayEquals(big, (byte[]) roundTrip(big));

		// containers whose content passes 127 bytes
		Struct s = new Struct();
		// The two strings alone are over 200 bytes, so the array's own length needs the long form.
		s.put("list", new Object[] { repeat("x", 100), repeat("y", 100), 3 });
		Struct back = (Struct) roundTrip(s);
		assertEquals(repeat("y", 100), back.getArray("list")[1]);
		assertEquals(3, back.getArray("list")[2]);
	}

	@Test
	public void faultAnswersAreThrown() throws IOException {
		try {
			BriveRen.loadResponse(write(new FaultException((short) 2, "Unknown command x.y")));
			fail("no fault thrown");
		} catch (FaultException e) {
			// m_code keeps the short code given to the constructor, here 2.
			assertEquals(2, e.m_code);
			assertEquals("Unknown command x.y", e.getMessage());
		}
		// any other exception travels as a fault with code -1; a long message takes the 4-byte length
		String message = repeat("déjà vu ", 30);
		try {
			BriveRen.loadResponse(write(new IllegalStateException(message)));
			fail("no fault thrown");
		} catch (FaultException e) {
			assertEquals(-1, e.m_code);
			assertEquals(message, e.getMessage());
		}
		Struct answer = new Struct();
		answer.put("error", 0);
		// An answer with error 0 is returned as a struct equal to the one written.
		assertEquals(answer, BriveRen.loadResponse(write(answer)));
	}

	/** What the format cannot carry is refused, not left out; under ENABLE_NULL a false struct value is an absent key. */
	@Test
	public void nullsAndOtherTypes() throws IOException {
		// With ENABLE_NULL off, both null and a Long make dumpCall throw IOException instead of
		// leaving them out.
		for (Object value : new Object[] { null, 5L }) {
			try {
				BriveRen.dumpCall("x", new Object[] { "a", value });
				fail("written: " + value);
			} catch (IOException expected) {
			}
		}
		BriveRen.ENABLE_NULL = true;
		try {
			Struct s = new Struct();
			s.put("no", false);
			s.put("name", "Ann");
			Struct back = (Struct) roundTrip(s);
			// The false value is dropped, so only "name" is left.
			assertEquals(1, back.size());
			assertEquals("Ann", back.getString("name"));
			assertNull(roundTrip(null));
		} finally {
			BriveRen.ENABLE_NULL = false;
		}
	}

	@Test
	public void dumpCallWritesTheCommandThenTheArgs() throws IOException {
		Struct p = new Struct();
		p.put("service_id", 11);
		byte[] call = BriveRen.dumpCall("account.login", new Object[] { "ann@example.com", p });
		ObjectReader in = new ObjectReader(new ByteArrayInputStream(call));
		assertEquals("account.login", in.readObject());
		Object[] args = (Object[]) in.readObject();
		assertEquals("ann@example.com", args[0]);
		assertEquals(p, args[1]);
		// dumpCall gives exactly the command followed by the args array, as written by
		// ObjectWriter.
		assertArrayEquals(write("account.login", new Object[] { "ann@example.com", p }), call);

		in = new ObjectReader(new ByteArrayInputStream(BriveRen.dumpCall("news.find_all", null)));
		assertEquals("news.find_all", in.readObject());
		assertEquals(0, ((Object[]) in.readObject()).length);
	}
}
