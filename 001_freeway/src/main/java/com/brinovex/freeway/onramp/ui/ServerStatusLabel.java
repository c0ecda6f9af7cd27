/*
 * Shows connection state as a coloured circle icon: red when disconnected, yellow when connected
 * but not logged in, and green when logged in. setLoggedIn(false) uses the connected flag last
 * stored by setConnected to choose between yellow and red.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.OnRampController;

import java.awt.Color;

import javax.swing.JLabel;

public class ServerStatusLabel extends JLabel
{
	private final CircleIcon icon = new CircleIcon();
	private boolean connected = false;
	private boolean loggedin = false;
	
	
	public ServerStatusLabel()
	{
		setIcon(icon);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}
	
	public void setColor(Color c)
	{
		icon.setColor(c); repaint();
	}

	public void setConnected(boolean connected)
	{
		setColor(connected? Color.YELLOW : Color.RED);
		setToolTipText(OnRampController.serverHostPort);
		this.connected = connected;
	}

	public void setLoggedIn(boolean loggedin)
	{
		this.loggedin = loggedin;
		setColor(loggedin? Color.GREEN : (connected? Color.YELLOW: Color.RED));
	}
	
	public boolean isLoggedIn()
	{
		return loggedin;
	}
}
