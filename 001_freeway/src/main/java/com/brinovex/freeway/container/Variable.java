package com.brinovex.freeway.container;

import java.io.Serializable;

/**
 * One job variable: its name, type, current value and description. Two variables are equal when
 * their names are, so a set of variables holds one value per name.
 */
public class Variable implements Serializable {
	public final String name;
	/**
	 * "int", "double", "boolean", "choice:...", "instrument" and the like; any other text is edited
	 * as free text.
	 */
	public final String type;
	public String value;
	public final String description;
	/**
	 * Hidden from the configure dialog's simple mode.
	 */
	public boolean advanced;

	public Variable(String name, String value, String type, String description) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.description = description;
	}

	public Variable(Variable other) {
		this(other.name, other.value, other.type, other.description);
		advanced = other.advanced;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Variable && name.equals(((Variable) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
