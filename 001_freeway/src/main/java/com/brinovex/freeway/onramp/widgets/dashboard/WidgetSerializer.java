package com.brinovex.freeway.onramp.widgets.dashboard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Widget configurations to bytes and back. Reading resolves classes through the widget class loader,
 * so configurations of widgets from the widget jars can be read. Null stays null both ways; a
 * failure is thrown unchecked.
 */
class WidgetSerializer {

	static Object fromByteArray(byte[] data, final ClassLoader loader) {
		if (data == null)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (loader != null) {
						try {
							return Class.forName(desc.getName(), false, loader);
						} catch (ClassNotFoundException e) {
							// not a widget class: the default resolution below
						}
					}
					return super.resolveClass(desc);
				}
			};
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("unable to read a widget configuration", e);
		}
	}

	/**
	 * The loader is not needed to write: the object's classes are loaded already.
	 */
	static byte[] toByteArray(Object o, ClassLoader loader) {
		if (o == null)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("unable to write a widget configuration", e);
		}
	}
}
