/*
 * Builds one class loader over the jars in a widgets directory and finds the widgets in it.
 * Classes under com.brinovex go to the parent, while other classes are searched in the widget jars
 * before the parent. As packages are defined, sealed jars whose manifest asks for all permissions
 * are recorded by location. getAvailable keeps that grant only for signed jars and returns sorted
 * widget descriptors. deserialize resolves classes through this loader, so stored objects can name
 * widget classes.
 */
package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.widgets.dashboard.WidgetDescriptor;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.CodeSigner;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.Manifest;

import sun.security.x509.X500Name;

/**
 * Shared class loader for the widget jars. Classes in com.brinovex
 * packages are always taken from the parent class loader.
 */
public class WidgetClassLoader extends URLClassLoader {
    // locations of sealed jars whose manifest requests all permissions
    private Set<URL> allPermissionsLocations = new HashSet<URL>();

    /**
     * The parent is the loader of this class, which supplies the com.brinovex classes shared by
     * onramp and the widgets.
     */
    WidgetClassLoader(URL[] urls) {
        super(urls, WidgetClassLoader.class.getClassLoader());
    }

    public static WidgetClassLoader create(File widgetsdir) {
        // The suffix check is case-sensitive, so a file ending in .JAR is skipped. Each match is
        // reported before its URL is built.
        File[] files = widgetsdir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }
        });
        URL[] urls = new URL[files.length];
        for (int i = 0; i < files.length; i++) {
            try {
                Notifier.notify("loaded " + files[i].getName() + " into the shared ClassLoader");
                urls[i] = files[i].toURI().toURL();
            } catch (MalformedURLException e) {
                Notifier.notifyAsError("unable to create url", e);
            }
        }

        return new WidgetClassLoader(urls);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // A com.brinovex name that reaches this method raises SecurityException instead of being
        // defined from a widget jar. loadClass normally sends such names to the parent before this
        // point.
        if (name.startsWith("com.brinovex.")) {
            throw new SecurityException("com.brinovex is a secure package, cannot load " + name +
                    " from shared class loader, parent " + getParent());
        }
        return super.findClass(name);
    }

    public boolean hasAllPermissions(URL location) {
        // True only for a location that definePackage recorded and that getAvailable0 did not
        // later remove for being unsigned.
        return allPermissionsLocations.contains(location);
    }

    /**
     * Child-first order: after the com.brinovex redirect and the already-loaded check, widget
     * jars are searched before the parent. A jar can therefore shadow parent classes outside
     * com.brinovex.
     */
    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        if (name.startsWith("com.brinovex.")) {
            // com.brinovex classes must come from the parent so widgets and onramp share them
            return getParent().loadClass(name);
        }

        // First, check if the class has already been loaded
        Class c = findLoadedClass(name);
        // Returning a class this loader has already defined avoids defining it a second time,
        // which the JVM rejects.
        if (c != null)
            return c;
        try {
            // Otherwise look in the widget jars first
            c = findClass(name);
            if (resolve)
                resolveClass(c);
            return c;
        } catch (ClassNotFoundException ex) {
            // If still not found, then try the super method for parent checks.
            return super.loadClass(name, resolve);
        }
    }

    /**
     * @param widgetLoader
     * @return descriptors for all available widgets
     */
    public static Collection<WidgetDescriptor> getAvailable(final ClassLoader widgetLoader) {
        // Only a WidgetClassLoader holds the all-permissions locations that getAvailable0 reads
        // and edits.
        if (!(widgetLoader instanceof WidgetClassLoader))
            throw new IllegalStateException("classloader must be instance of WidgetClassLoader");

        // Runs the scan with this code's own privileges, so callers further up the stack need not
        // hold the rights to read jars and create widgets.
        return (Collection<WidgetDescriptor>) AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                return getAvailable0((WidgetClassLoader) widgetLoader);
            }
        });
    }

    private static Collection<WidgetDescriptor> getAvailable0(WidgetClassLoader widgetLoader) {

        Set<WidgetDescriptor> available = new HashSet<WidgetDescriptor>();

        // turn off URL caching by default while the widget jars are read
        URL url = null;
        try {
            url = new URL("jar:file://dummy.jar!/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // setDefaultUseCaches is an instance method, but it sets a default shared by all
        // URLConnections. A connection on a throwaway jar URL that never connects is therefore
        // enough to switch it, and the old value is saved so it can be put back after the scan.
        URLConnection uConn = new URLConnection(url) {
            @Override
            public void connect() throws IOException {
            }
        };
        boolean useCaches = uConn.getDefaultUseCaches();
        uConn.setDefaultUseCaches(false);

        ServiceLoader<IWidget> serviceLoader = ServiceLoader.load(IWidget.class, widgetLoader);
        for (final Iterator<IWidget> i = serviceLoader.iterator(); i.hasNext(); ) {
            try {
                // ServiceLoader creates each provider lazily in next(), so a widget that fails to
                // load throws inside the try. It is reported, and the loop goes on to the next
                // one.
                IWidget widget = i.next();
                CodeSigner[] signers = widget.getClass().getProtectionDomain().
                        getCodeSource().getCodeSigners();

                boolean allPermissions = widgetLoader.hasAllPermissions(
                        widget.getClass().getProtectionDomain().getCodeSource().getLocation());

                String signedBy = "";
                if (signers == null || signers.length == 0) {
                    // An unsigned jar that asked for all permissions loses the request both in its
                    // descriptor and in the loader's set, so later hasAllPermissions calls for
                    // that location return false.
                    if (allPermissions) { // allpermissions jars must be signed !!
                        signedBy = "unsigned, all permissions request denied";
                        allPermissions = false; // reset
                        widgetLoader.allPermissionsLocations.remove(widget.getClass()
                                .getProtectionDomain().getCodeSource().getLocation());
                    }
                } else
                    signedBy = getSignedBy(signers);
                WidgetDescriptor wd = new WidgetDescriptor(widget.getClass().getSimpleName(),
                        widget.getDescription(), widget.getClass().getName(),
                        widget.getIcon(), allPermissions, signedBy);

                available.add(wd);
                Notifier.notify("loaded widget " + wd);
            } catch (Throwable t) {
                Notifier.notifyAsError("unable to load widget", t);
            }
        }

        uConn.setDefaultUseCaches(useCaches);

        // sort the available widgets
        WidgetDescriptor[] sorted = new WidgetDescriptor[available.size()];
        available.toArray(sorted);
        // Sorted by descriptor name with String.compareTo, which is case-sensitive, so "Zeta"
        // comes before "alpha".
        Arrays.sort(sorted, new Comparator<WidgetDescriptor>() {
            @Override
            public int compare(WidgetDescriptor o1, WidgetDescriptor o2) {
                return o1.name.compareTo(o2.name);
            }
        });

        return Arrays.asList(sorted);
    }

    @Override
    protected Package definePackage(String name, Manifest man, URL url) throws IllegalArgumentException {
        Package p = super.definePackage(name, man, url);

        // Permissions must equal all-permissions exactly, and Sealed must parse as true, with case
        // ignored, so "TRUE" also counts. The jar URL is recorded for hasAllPermissions.
        if ("all-permissions".equals(man.getMainAttributes().getValue("Permissions"))
                && Boolean.parseBoolean(man.getMainAttributes().getValue("Sealed"))) {
            allPermissionsLocations.add(url);
        }

        return p;
    }

    public Object deserialize(byte[] serialized) throws Exception {
        // A null array gives null instead of an exception.
        if (serialized == null) {
            return null;
        }
        final WidgetClassLoader cl = this;
        ObjectInputStream ois =
                new ObjectInputStream(new ByteArrayInputStream(serialized)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        try {
                            // Each class named in the stream is looked up through this loader
                            // without being initialized, so widget classes resolve. Names it
                            // cannot find fall back to ObjectInputStream's default lookup.
                            return Class.forName(desc.getName(), false, cl);
                        } catch (ClassNotFoundException e) {
                            return super.resolveClass(desc);
                        }
                    }
                };
        return ois.readObject();
    }

    private static String getSignedBy(final CodeSigner[] signers) {
        // Only the first signer and the first certificate in its path are used, which is the
        // signer's own certificate.
        final Certificate cert = signers[0].getSignerCertPath()
                .getCertificates().get(0);
        if (!(cert instanceof X509Certificate)) {
            return cert.toString();
        }
        final X509Certificate x509Certificate = (X509Certificate) cert;
        final X500Name subject = (X500Name) x509Certificate.getSubjectDN();
        final X500Name issuer = (X500Name) x509Certificate.getIssuerDN();
        try {
            // Gives text of the form "<subject CN>, issued by <issuer CN>". Certificates that are
            // not X.509 fall back to toString, and an IOException while reading the names gives a
            // fixed message.
            return subject.getCommonName() + ", issued by " + issuer.getCommonName();
        } catch (IOException e) {
            return "unable to verify signature";
        }
    }
}
