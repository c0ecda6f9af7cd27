/*
 * Keeps the latest users and security groups sent by the server and answers permission checks from
 * them. start subscribes a handler that replaces all three arrays on each UsersAndGroupsMessage.
 * showUserGroups opens GroupsView, which reads the users and groups held here. users and
 * groupNames start empty, but groups stays null until the first message, so hasPermission returns
 * false until then.
 */
package com.brinovex.freeway.onramp.widgets.usergroup;

import com.brinovex.freeway.api.SecurityGroup;
import com.brinovex.freeway.api.UserPermission;
import com.brinovex.freeway.clientserver.messages.UsersAndGroupsMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.messaging.Dispatcher;

import java.util.Arrays;

public class UserGroupController {
  private static final OnRampController onRampController = OnRampController.getController();
  private String[] users = new String[0];
  private String[] groupNames = new String[0];
  private SecurityGroup[] groups;

  private UserGroupController() {
  }

  private static final UserGroupController instance = new UserGroupController();
  /**
   * Static so that showUserGroups reuses one dialog while it is visible.
   */
  private static GroupsView view;

  public static UserGroupController getSingleton() {
    return instance;
  }

  public void start() {
    IOnRampSubscriber handler = new OnRampSubscriberAdapter() {
      @Dispatcher.onswing
      public void handleMessage(UsersAndGroupsMessage message) {
        users = message.users.toArray(new String[]{});
        // Users are sorted in place, so the member choices in GroupsView come out in alphabetical
        // order.
        Arrays.sort(users);
        groups = message.groups.toArray(new SecurityGroup[]{});
        groupNames = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
          groupNames[i] = groups[i].name;
        }
        // groupNames is sorted on its own, so its order no longer matches the groups array.
        Arrays.sort(groupNames);
      }
    };
    onRampController.subscribe(handler);
  }

  public void stop() {
  }

  public String[] getUsers() {
    return users;
  }

  public String[] getGroups() {
    return groupNames;
  }

  public void showUserGroups() {
    if (view != null && view.isVisible()) {
      view.toFront();
    } else {
      // A dialog that is hidden or was never created is replaced by a new one, which also rebuilds
      // its user choices.
      view = new GroupsView();
      view.setVisible(true);
    }
  }

  SecurityGroup[] getSecurityGroups() {
    return groups;
  }

  /**
   * Membership in a group named admin grants every permission. Otherwise any group holding the
   * user and the permission is enough: a user in ops without it and dev with it gets true. A null
   * user gives false.
   */
  public boolean hasPermission(UserPermission permission) {
    String user = ClientController.getController().getCurrentUser();
    if (user == null || groups == null) {
      return false;
    } else {
      for (SecurityGroup group : groups) {
        if (group.users.contains(user)) {
          if ("admin".equals(group.name)) {
            return true;
          }
          if (group.permissions.contains(permission)) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
