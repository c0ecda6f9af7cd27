/*
 * A JFileChooser that scrolls to the selected file and announces the selection each time its
 * directory listing finishes loading. It listens to the UI's BasicDirectoryModel for busy turning
 * false, and it scrolls through the sun.swing FilePane found among its child components.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicDirectoryModel;
import javax.swing.plaf.basic.BasicFileChooserUI;

import sun.swing.FilePane;

public class MyFileChooser extends JFileChooser
{
	/**
	 * Runs after the JFileChooser constructor has installed the UI, so the component tree can be
	 * searched; it stays null when no FilePane is present, which turns ensureFileIsVisible into a
	 * no-op.
	 */
	FilePane pane = findFilePane(this);

	public MyFileChooser()
	{
		((BasicFileChooserUI) getUI()).getModel().addPropertyChangeListener(new MyPropertyChangeListener());
	}

	public MyFileChooser(File dir)
	{
		super(dir);
		((BasicFileChooserUI) getUI()).getModel().addPropertyChangeListener(new MyPropertyChangeListener());
	}

	private class MyPropertyChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getPropertyName().equals("busy"))
			{
				if (evt.getNewValue() == Boolean.FALSE)
				{
					BasicDirectoryModel model = (BasicDirectoryModel) evt.getSource();
					int ndx = model.indexOf(getSelectedFile());
					// Acts only when the selected file is in the loaded list; -1 means not found.
					if (ndx >= 0)
					{
						File[] files = getSelectedFiles();
						// The old value is null, so listeners are notified even when the selection
						// is unchanged.
						MyFileChooser.this.firePropertyChange("SelectedFilesChangedProperty", null, files);
						if (files.length > 0)
						{
							ensureFileIsVisible(files[0]);
						}
					}
				}
			}
		}
	}

	/**
	 * Searches depth first and returns the first FilePane found.
	 */
	private FilePane findFilePane(Component c)
	{
		if (c instanceof FilePane)
		{
			return (FilePane) c;
		}
		if (c instanceof Container)
		{
			Container container = (Container) c;
			for (Component child : container.getComponents())
			{
				FilePane found = findFilePane(child);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void ensureFileIsVisible(File f)
	{
		if (pane == null)
		{
			return;
		}
		pane.ensureFileIsVisible(this, f);
	}
}
