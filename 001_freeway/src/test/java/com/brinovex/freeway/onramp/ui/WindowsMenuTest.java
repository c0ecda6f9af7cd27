/*
 * Opens the Windows menu from a button in a shown frame, reads its items and may click one, all on
 * the Swing thread. One test publishes users-and-groups messages to show that Users & Groups
 * appears only for an admin group. The other saves settings with one active symbol, changes the
 * symbol, loads the settings and plays back the server's reply to see the saved symbol return.
 */
package com.brinovex.freeway.onramp.ui;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.SecurityGroup;
import com.brinovex.freeway.api.UserPermission;
import com.brinovex.freeway.clientserver.messages.LoadSettingsRequest;
import com.brinovex.freeway.clientserver.messages.LoadSettingsResponse;
import com.brinovex.freeway.clientserver.messages.SaveSettingsRequest;
import com.brinovex.freeway.clientserver.messages.UsersAndGroupsMessage;
import com.brinovex.freeway.onramp.services.InstrumentService;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.symbols.SymbolsController;
import com.brinovex.freeway.onramp.widgets.usergroup.UserGroupController;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Windows menu of the Jobs view: the server settings items and the Users & Groups guard.
 */
public class WindowsMenuTest {
	/**
	 * The shared recording client, whose sent list holds the requests, and the button the menu is
	 * shown from; both are made once for the class.
	 */
	private static RecordingOnRampController client;
	private static JButton windowsButton;

	@BeforeClass
	public static void start() throws Exception {
		client = RecordingOnRampController.get();
		UserGroupController.getSingleton().start();
		// The button sits in a visible frame so the menu can be shown against it.
		onSwing(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("WindowsMenuTest");
				windowsButton = new JButton("Windows");
				frame.add(windowsButton);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Publishes the current user as the only user and the sole member of one group with the given
	 * name and no permissions, then waits for the Swing handlers.
	 */
	private static void groups(String admin) throws Exception {
		SecurityGroup group = new SecurityGroup();
		group.name = admin;
		group.users = Collections.singleton(client.getCurrentUser());
		group.permissions = new HashSet<UserPermission>();
		client.publish(new UsersAndGroupsMessage(Arrays.asList(client.getCurrentUser()), Arrays.asList(group)));
		flushSwing();
	}

	/**
	 * Opens the menu, then clicks the item named click (if any) and closes the menu; returns the
	 * items' names.
	 */
	private static List<String> menu(final String click) throws Exception {
		final List<String> names = new ArrayList<String>();
		onSwing(new Runnable() {
			public void run() {
				FrameRegistry.showMenu(windowsButton);
				// The popup may sit in any window, so every window is searched. Each visible popup
				// is hidden before its items are read, so no menu stays open for the next call.
				for (Window window : Window.getWindows()) {
					for (JPopupMenu popup : find(window, JPopupMenu.class)) {
						if (popup.isVisible()) {
							popup.setVisible(false);
							for (JMenuItem item : find(popup, JMenuItem.class)) {
								names.add(item.getText());
								if (item.getText().equals(click)) {
									item.doClick();
								}
							}
						}
					}
				}
			}
		});
		return names;
	}

	@Test
	public void usersAndGroupsIsOfferedOnlyWithTheSecurityPermission() throws Exception {
		// A group named traders gives no entry. A group named admin, still with an empty
		// permission set, makes Users & Groups appear.
		groups("traders");
		assertFalse(menu(null).contains("Users & Groups"));
		groups("admin");
		assertTrue(menu(null).contains("Users & Groups"));
	}

	@Test
	public void settingsSavedOnTheServerComeBackWhenLoaded() throws Exception {
		// Skipped unless the settings live in the temporary directory set up by get().
		Assume.assumeTrue(settingsAreTemporary());
		SymbolsController.getSingleton().start();
		InstrumentService.getSingleton().setActiveSymbols(Collections.singleton("ESZ5"));
		menu("Save As Default");
		// The save request carries the settings data, which is kept to play back as the server's
		// load reply.
		SaveSettingsRequest save = client.lastSent(SaveSettingsRequest.class);
		assertEquals("default", save.name);

		// A different symbol is set here so that the load can be seen to restore ESZ5.
		InstrumentService.getSingleton().setActiveSymbols(Collections.singleton("CLZ5"));
		menu("Load Default");
		assertEquals("default", client.lastSent(LoadSettingsRequest.class).name);
		// The server's reply: what was saved under that name.
		client.publish(new LoadSettingsResponse("default", save.data));
		flushSwing();
		assertEquals(Collections.singleton("ESZ5"), InstrumentService.getSingleton().getActiveSymbols());
	}
}
