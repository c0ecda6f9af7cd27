/*
 * Lets a type expose a comparable key that identifies it, such as an instrument id.
 */
package com.brinovex.freeway.api;

public interface PrimaryKey
{
	Comparable getPrimaryKey();
}
