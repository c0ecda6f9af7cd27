/*
 * Fixed set of user-level rights, each carrying a readable description in its public description
 * field.
 */
package com.brinovex.freeway.api;

public enum UserPermission
{
	UPLOAD("Upload jobs, jars, etc."),
	NEW_INSTANCE("Create new job instances"),
	REMOVE_INSTANCE("Remove job instances"),
	REMOVE("Remove jobs, jars, etc."),
	OWNERSHIP("Override owner/group job security"),
	SECURITY("Maintain security users & groups");

	public final String description;

	private UserPermission(String description)
	{
		this.description = description;
	}
}
