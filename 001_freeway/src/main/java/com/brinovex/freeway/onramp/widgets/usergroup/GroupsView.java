/*
 * A dialog that edits security groups as a three-column table of name, members and permissions.
 * When the dialog first opens it loads one row per group from UserGroupController, turning user
 * and permission sets into strings. Editing only changes those strings in GroupEntry rows. Ok
 * turns every row back into a SecurityGroup and sends the whole set to the server in one
 * SetSecurityGroupsRequest, then disposes the dialog; Cancel only disposes it. $$$setupUI$$$ must
 * run first in the constructor, because it creates the model, table and buttons that the later
 * lines use.
 */
package com.brinovex.freeway.onramp.widgets.usergroup;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.SecurityGroup;
import com.brinovex.freeway.api.UserPermission;
import com.brinovex.freeway.clientserver.messages.SetSecurityGroupsRequest;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.ui.ChoicesVariableUI;
import com.brinovex.freeway.onramp.ui.EditTable;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.ObjectTModel;
import com.brinovex.freeway.onramp.ui.SimpleTModel;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class GroupsView extends JDialog {
  private JButton btnOk;
  private JButton btnCancel;
  private EditTable<GroupEntry> tableGroups;
  private JPanel contentPane;
  private ObjectTModel<GroupEntry> model;

  public GroupsView() {
    $$$setupUI$$$();
    setContentPane(contentPane);

    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        // windowOpened fires the first time the dialog is shown, and rows are cleared first so the
        // table holds exactly the controller's current groups.
        model.removeAll();
        for (SecurityGroup group : UserGroupController.getSingleton().getSecurityGroups()) {
          GroupEntry entry = new GroupEntry();
          entry.name = group.name;
          entry.users = StringUtils.asList(group.users);
          // The permission set goes set, then array, then list string, giving the same text form
          // that sendUpdatedConfiguration later splits with toArray.
          entry.permissions = StringUtils.asList(StringUtils.toArray(group.permissions.toArray()));
          model.addObject(entry);
        }
      }
    });


    pack();
    setTitle("Users & Groups");
    // The fixed size applied here replaces the size chosen by pack.
    setSize(800, 600);
    setLocationRelativeTo(FrameRegistry.getActiveWindow());
    FrameRegistry.register(this, "UsersAndGroups");

    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sendUpdatedConfiguration();
        dispose();
      }
    });

  }

  /**
   * Builds one group per table row, including new rows whose three fields are still empty strings,
   * and sends all of them together.
   */
  private void sendUpdatedConfiguration() {
    Set<SecurityGroup> groups = new HashSet<SecurityGroup>();
    for (GroupEntry e : model) {
      SecurityGroup group = new SecurityGroup();
      group.name = e.name;
      group.permissions = new HashSet<UserPermission>();
      for (String perm : StringUtils.toArray(e.permissions)) {
        try {
          // Any name that valueOf rejects is skipped, so the group keeps only the permission names
          // it recognises.
          group.permissions.add(UserPermission.valueOf(perm));
        } catch (Throwable ignore) {
        }
      }
      group.users = StringUtils.toSet(e.users);
      groups.add(group);
    }

    OnRampController.getController().sendToServer(new SetSecurityGroupsRequest(groups));
  }

  private void createUIComponents() {
    model = new SimpleTModel<GroupEntry>(new String[]{"Name", "Members", "Permissions"}) {
      @Override
      public Object getColumnValue(GroupEntry object, int columnIndex) {
        switch (columnIndex) {
          case 0:
            return object.name;
          case 1:
            return object.users;
          case 2:
            return object.permissions;
          default:
            return null;
        }
      }

      // For a row named admin, the name and permissions cells are locked while members stay
      // editable. The check uses the row's current name, so renaming another row to admin locks it
      // too.
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        GroupEntry ge = getObjectAt(rowIndex);
        if ("admin".equals(ge.name) && (columnIndex == 0 || columnIndex == 2)) {
          return false;
        }
        return true;
      }

      @Override
      public boolean setColumnValue(GroupEntry object, Object aValue, int columnIndex) {
        switch (columnIndex) {
          case 0:
            object.name = aValue.toString();
            break;
          case 1:
            object.users = aValue.toString();
            break;
          case 2:
            object.permissions = aValue.toString();
            break;
          default:
            break;
        }
        return true;
      }
    };

    tableGroups = new EditTable<GroupEntry>(model) {
      @Override
      protected Collection createNew() {
        return Collections.singleton(new GroupEntry());
      }
    };
    // Row order carries no meaning, because the rows end up in a HashSet when Ok is pressed.
    tableGroups.setUpDownEnabled(false);
    // The member choices are the user list taken when this dialog is built, so users that arrive
    // later only appear in a newly created dialog.
    tableGroups.getJTable().getColumnModel().getColumn(1).setCellEditor(ChoicesVariableUI.createEditor("choices:" + StringUtils.asList(UserGroupController.getSingleton().getUsers(), ';')));
    tableGroups.getJTable().getColumnModel().getColumn(2).setCellEditor(ChoicesVariableUI.createEditor("choices:" + createPermissionChoices()));
  }

  /**
   * Joins each permission as NAME=description, separated by semicolons. Two constants P and Q with
   * descriptions d1 and d2 give P=d1;Q=d2.
   */
  private String createPermissionChoices() {
    StringBuilder sb = new StringBuilder();
    for (UserPermission permission : UserPermission.values()) {
      if (sb.length() > 0) {
        sb.append(";");
      }
      sb.append(permission.name() + "=" + permission.description);
    }
    return sb.toString();
  }

  /**
   * contentPane has two rows. Row 0 is the titled Groups panel holding the table, and row 1 is a
   * button bar. In that bar, a growing spacer in column 0 pushes Ok and Cancel into columns 1 and
   * 2 at the right.
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    contentPane = new JPanel();
    contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    contentPane.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
    btnOk = new JButton();
    btnOk.setText("Ok");
    panel1.add(btnOk, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
    btnCancel = new JButton();
    btnCancel.setText("Cancel");
    panel1.add(btnCancel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    contentPane.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    panel2.setBorder(BorderFactory.createTitledBorder(null, "Groups", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    panel2.add(tableGroups, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return contentPane;
  }

  /**
   * One editable table row kept as plain text. All fields start empty, so a new row shows blank
   * cells.
   */
  private static class GroupEntry {
    String name = "";
    String users = "";
    String permissions = "";
  }
}
