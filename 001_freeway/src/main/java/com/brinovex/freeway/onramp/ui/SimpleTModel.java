/*
 * An ObjectTModel over a freshly created ObjectLModel, built from column names alone.
 */
package com.brinovex.freeway.onramp.ui;

public abstract class SimpleTModel<T> extends ObjectTModel<T>
{
	public SimpleTModel(String []columnNames)
	{
		super(new ObjectLModel<T>(), columnNames);
	}
}
