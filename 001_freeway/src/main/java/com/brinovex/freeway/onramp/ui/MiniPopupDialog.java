/*
 * An undecorated dialog used like a popup menu: a header holds a close icon on the left and an
 * Apply button on the right, and subclass content goes in the centre. Escape, the close icon or
 * loss of window focus run doClose, which calls the close hook and then disposes. Apply or Enter
 * runs doApply, which calls the apply hook and then disposes. Subclasses override the hooks or
 * doApply itself.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * a JDialog-based replacement for JPopupMenu.
 */
public class MiniPopupDialog extends JDialog
{
	private Container contentPane;
	protected final JButton apply;

	public MiniPopupDialog(Window owner)
	{
		super(owner);
		JButton close = new JButton(Images.getIcon("search_clear.png"));
		close.setDefaultCapable(false);
		close.setFocusable(false);
		close.setBorderPainted(false);
		close.setContentAreaFilled(false);
		close.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doClose();
			}
		});
		close.setMargin(new Insets(0, 0, 0, 0));

		apply = new JButton("Apply");
		apply.setFont(apply.getFont().deriveFont(8.f));
		apply.setDefaultCapable(true);
		apply.setFocusable(false);
		apply.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doApply();
			}
		});
		apply.setMargin(new Insets(1, 1, 1, 1));

		setUndecorated(true);
		Box header = Box.createHorizontalBox();
		header.add(close);
		header.add(Box.createHorizontalGlue());
		header.add(apply);
		header.setOpaque(true);
		final KeyEventDispatcher dispatcher = new KeyEventDispatcher()
		{
			@Override
			public boolean dispatchKeyEvent(KeyEvent e)
			{
				if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
				{
					doClose();
				}
				// Returning false lets the key event go on to normal dispatch.
				return false;
			}
		};
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(UIManager.getBorder("Frame.border"));
		p.add(header, BorderLayout.NORTH);
		super.setContentPane(p);
		// The dispatcher is registered with the global focus manager, so it sees key events in
		// every window until windowClosed removes it after dispose.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
			}
		});
		addWindowFocusListener(new WindowAdapter()
		{
			@Override
			public void windowLostFocus(WindowEvent e)
			{
				// Losing focus closes the popup, the way a popup menu closes when the user clicks
				// elsewhere.
				doClose();
			}

			@Override
			public void windowGainedFocus(WindowEvent e)
			{
				if (contentPane != null)
				{
					contentPane.requestFocus();
				}
			}
		});
		// Enter triggers Apply through the root pane's default button, even though the button
		// itself is not focusable.
		getRootPane().setDefaultButton(apply);
	}

	@Override
	public void setContentPane(Container contentPane)
	{
		this.contentPane = contentPane;
		// Adds the given panel to the centre of the bordered wrapper built in the constructor
		// rather than replacing that wrapper, so the header stays; the field keeps the panel so it
		// can be given focus.
		super.getContentPane().add(contentPane, BorderLayout.CENTER);
	}

	protected void doClose()
	{
		close();
		dispose();
	}

	protected void doApply()
	{
		apply();
		dispose();
	}

	protected void close()
	{
	}

	protected void apply()
	{
	}
}
