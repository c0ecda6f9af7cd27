/*
 * Serializable pair of a dividend date and amount.
 */
package com.brinovex.freeway.api;

import java.io.Serializable;
import java.util.Date;

public class Dividend implements Serializable
{
	public Date date;
	public double amount;
}
