/*
 * Subclasses PanelRenderer without changing any of its behaviour.
 */
package com.brinovex.freeway.onramp.ui;

@SuppressWarnings("serial")
public class MyPanelTableCellRenderer extends PanelRenderer
{
}
