package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.citylibrary.datastructures.ConcurrentHashSet;
import com.brinovex.citylibrary.datatypes.Pair;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;

import java.awt.AWTPermission;
import java.net.SocketPermission;
import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Enumeration;
import java.util.PropertyPermission;
import java.util.Set;

import sun.security.util.SecurityConstants;

/**
 * Security manager that restricts the permissions of classes loaded by the
 * widget class loader, unless the widget location was granted all
 * permissions.
 */
public class WidgetSecurityManager extends SecurityManager {

  /**
   * Security text displayed to user.
   */
  public static final String SECURITY_TEXT = "<html>This widget will execute with <b>security disabled</b>."
          + "<br>Only install this widget if the signer is trusted.";

  public static void install() {
    Policy.setPolicy(new WidgetSecurityPolicy());
    System.setSecurityManager(new WidgetSecurityManager());
  }

  /**
   * Private constructor.
   */
  private WidgetSecurityManager() {
  }

  private static class WidgetSecurityPolicy extends Policy {

    // default permissions to allow
    final PermissionCollection permissions = new Permissions();
    // all permissions for system classes 
    final PermissionCollection all = new AllPermissions();
    // already logged requested permissions
    final Set<Pair<URL, Permission>> alreadylogged = new ConcurrentHashSet();

    WidgetSecurityPolicy() {
      // widget permissions
      permissions.add(new SocketPermission("*", "connect")); // widget can connect to any server
      permissions.add(new SocketPermission("localhost", "listen,resolve"));
      permissions.add(new PropertyPermission("*", "read")); // allow reading properties
      permissions.add(new AWTPermission("showWindowWithoutWarningBanner"));
      permissions.add(new AWTPermission("watchMousePointer"));
      permissions.add(new AWTPermission("setWindowAlwaysOnTop"));
      permissions.add(new AWTPermission("setWindowAlwaysOnTop"));
      permissions.add(SecurityConstants.GET_POLICY_PERMISSION);
      // allow all permissions
      all.add(new AllPermission());
    }

    /**
     * Grant every permission to widgets whose location has all permissions,
     * grant other widgets the socket permissions of the widget permissions
     * with a notification, and
     * otherwise fall back to the normal policy check.
     * 
     * @param domain
     * @param permission
     * @return true if the permission is granted
     */
    @Override
    public boolean implies(ProtectionDomain domain, Permission permission) {
      // check if all permissions were granted for the widget location
      if (isWidget(domain.getClassLoader())) {
        URL location = domain.getCodeSource().getLocation();
        WidgetClassLoader cl = (WidgetClassLoader) domain.getClassLoader();
        if (cl.hasAllPermissions(location)) {
          if (alreadylogged.add(new Pair(location, permission))) {
            Notifier.notify("granted secure permission " + permission + " to " + location);
          }  
          return true;
        }  
      }
      
      // check if the permission is a socket and notify user
      if (permission instanceof SocketPermission && isWidget(domain.getClassLoader())) {
        Notifier.notify("network access requested " + permission + " by " + domain.getCodeSource().getLocation());
        return permissions.implies(permission); // granted as the widget permissions allow
      }
      
      // otherwise check normal permissions
      return super.implies(domain, permission);
    }

    @Override
    public PermissionCollection getPermissions(ProtectionDomain domain) {
      if (isWidget(domain.getClassLoader())) {
        return permissions;
      } else {
        return all;
      }
    }

    // initial check of permissions, before any protection domain is created
    @Override
    public PermissionCollection getPermissions(CodeSource codesource) {
      if (isWidget(Thread.currentThread().getContextClassLoader())) {
        return super.getPermissions(codesource);
      } else {
        return all;
      }
    }

    private static boolean isWidget(ClassLoader classLoader) {
      return classLoader instanceof WidgetClassLoader;
    }

    private static class AllPermissions extends PermissionCollection {

      private final Permission all = new AllPermission();

      @Override
      public void add(Permission permission) {
      }

      @Override
      public boolean implies(Permission permission) {
        return true;
      }

      @Override
      public Enumeration<Permission> elements() {
        return Collections.enumeration(Collections.singleton(all));
      }
    }
  }
}
