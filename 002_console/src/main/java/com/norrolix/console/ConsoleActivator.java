/*
 * Plugin activator for the console bundle. start stores the running instance in a static field
 * read by getDefault and registers the /icons package and this bundle's class loader with
 * ImageFactory; stop clears the field, so getDefault returns null outside the start–stop window.
 */
package com.norrolix.console;

import com.norrolix.common.gui.util.ImageFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ConsoleActivator extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "com.norrolix.console";
	
	private static ConsoleActivator plugin;
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start succeeds, so a failed base start leaves getDefault
		// returning null.
		plugin = this;
		ImageFactory.addImagePackage("/icons");
		ImageFactory.addClassLoader(ConsoleActivator.class.getClassLoader());
	}
	
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	public static ConsoleActivator getDefault() {
		return plugin;
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
