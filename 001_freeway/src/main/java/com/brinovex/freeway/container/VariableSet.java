package com.brinovex.freeway.container;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Variables by name, in the order they were added. A copy holds copies of the variables, so
 * changing a value in one set leaves the other as it was.
 */
public class VariableSet implements Serializable, Iterable<Variable> {
	private final Map<String, Variable> vars = new LinkedHashMap<String, Variable>();

	public VariableSet() {
	}

	public VariableSet(VariableSet other) {
		this(other.vars.values());
	}

	public VariableSet(Collection<Variable> variables) {
		for (Variable v : variables)
			vars.put(v.name, new Variable(v));
	}

	/**
	 * The value, or null when there is no variable of that name.
	 */
	public String get(String name) {
		Variable v = vars.get(name);
		return v == null ? null : v.value;
	}

	/**
	 * Sets the value of a variable; an unknown name becomes a new variable of free-text type.
	 */
	public void set(String name, String value) {
		Variable v = vars.get(name);
		if (v == null)
			vars.put(name, new Variable(name, value, "string", ""));
		else
			v.value = value;
	}

	@Override
	public Iterator<Variable> iterator() {
		return vars.values().iterator();
	}
}
