/*
 * Checks UserGroupController's permission rules and the Ok action of the group editor. The
 * recording controller delivers UsersAndGroupsMessage and captures SetSecurityGroupsRequest. The
 * current user is read once from ClientController so groups can name that user. A user gets the
 * permissions of the groups he belongs to, and belonging to a group named admin grants SECURITY
 * even with no permissions listed. The editor test changes the traders row in GroupsView and
 * presses Ok. The request must carry both groups, with members and permissions parsed from the
 * edited cells and unknown permission names left out.
 */
package com.brinovex.freeway.onramp.widgets.usergroup;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.SecurityGroup;
import com.brinovex.freeway.api.UserPermission;
import com.brinovex.freeway.clientserver.messages.SetSecurityGroupsRequest;
import com.brinovex.freeway.clientserver.messages.UsersAndGroupsMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ui.EditTable;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserGroupControllerTest {
	private static RecordingOnRampController client;
	private static String me;

	@BeforeClass
	public static void start() {
		client = RecordingOnRampController.get();
		me = ClientController.getController().getCurrentUser();
		UserGroupController.getSingleton().start();
	}

	private static SecurityGroup group(String name, UserPermission[] permissions, String... users) {
		SecurityGroup group = new SecurityGroup();
		group.name = name;
		// Users keep the given order. Permissions go into a HashSet, so a repeated one counts
		// once.
		group.users = new LinkedHashSet<String>(Arrays.asList(users));
		group.permissions = new HashSet<UserPermission>(Arrays.asList(permissions));
		return group;
	}

	private static void receive(SecurityGroup... groups) throws Exception {
		// Every message lists the current user and bob as the known users, alongside the groups
		// given.
		client.publish(new UsersAndGroupsMessage(Arrays.asList(me, "bob"), Arrays.asList(groups)));
		flushSwing();
	}

	@Test
	public void aUserHasThePermissionsOfHisGroupsAndAdminHasAll() throws Exception {
		receive(group("traders", new UserPermission[] { UserPermission.UPLOAD }, me, "bob"),
				group("admin", new UserPermission[0], "bob"));
		assertTrue(UserGroupController.getSingleton().hasPermission(UserPermission.UPLOAD));
		// Only bob is in admin here, so the current user gets UPLOAD from traders but not
		// SECURITY.
		assertFalse(UserGroupController.getSingleton().hasPermission(UserPermission.SECURITY));

		// Once the current user is in admin, SECURITY is granted although admin lists no
		// permissions.
		receive(group("admin", new UserPermission[0], me));
		assertTrue(UserGroupController.getSingleton().hasPermission(UserPermission.SECURITY));
	}

	@Test
	public void okSendsEveryGroupWithTheEditsAndWithoutUnknownPermissions() throws Exception {
		receive(group("traders", new UserPermission[] { UserPermission.UPLOAD }, me),
				group("admin", new UserPermission[0], me));
		final GroupsView[] view = new GroupsView[1];
		onSwing(new Runnable() {
			public void run() {
				view[0] = new GroupsView();
				view[0].setVisible(true);
			}
		});
		// The flush lets the dialog finish opening before its table is found and edited.
		flushSwing();
		onSwing(new Runnable() {
			public void run() {
				JTable table = find(view[0].getContentPane(), EditTable.class).get(0).getJTable();
				for (int row = 0; row < table.getRowCount(); row++) {
					if ("traders".equals(table.getValueAt(row, 0))) {
						table.setValueAt("bob", row, 1);
						// Permissions are typed as comma-separated names. NO_SUCH is not a
						// UserPermission, so it must be dropped, leaving UPLOAD and REMOVE.
						table.setValueAt("UPLOAD,NO_SUCH,REMOVE", row, 2);
					}
				}
				for (JButton button : find(view[0].getContentPane(), JButton.class)) {
					if ("Ok".equals(button.getText())) {
						button.doClick();
					}
				}
			}
		});
		SetSecurityGroupsRequest request = client.lastSent(SetSecurityGroupsRequest.class);
		assertNotNull(request);
		// Both groups must be sent, admin included, although only traders was edited.
		assertEquals(2, request.groups.size());
		for (SecurityGroup group : request.groups) {
			if ("traders".equals(group.name)) {
				// Bob's entry replaces the current user, so the edited cell sets the whole member
				// list rather than adding to it.
				assertEquals(new HashSet<String>(Arrays.asList("bob")), group.users);
				assertEquals(EnumSet.of(UserPermission.UPLOAD, UserPermission.REMOVE), group.permissions);
			} else {
				assertEquals("admin", group.name);
				// The unedited admin group must go out with its members unchanged.
				assertEquals(new HashSet<String>(Arrays.asList(me)), group.users);
			}
		}
	}
}
