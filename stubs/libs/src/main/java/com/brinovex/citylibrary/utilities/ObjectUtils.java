// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from byte arrays. Failures are rethrown unchecked, as
 * IllegalStateException.
 */
public final class ObjectUtils {
	private ObjectUtils() {
	}

	/** Serializes {@code o} (which must be Serializable). */
	public static byte[] toByteArray(Object o) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		} catch (IOException e) {
			throw new IllegalStateException("unable to serialize " + o.getClass().getName(), e);
		}
		return bytes.toByteArray();
	}

	/** Reads back an object written by {@link #toByteArray}. */
	public static Object fromByteArray(byte[] data) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("unable to deserialize object", e);
		}
	}
}
