package com.norrolix.common.gui.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Loads images from the registered class loaders and keeps them for reuse. A path starting with
 * "/" is taken as it is; a bare name such as "property.png" is looked up in each registered
 * package folder such as "/icons".
 */
public class ImageFactory {
	private static List<String> packages = new ArrayList<String>();
	private static List<ClassLoader> classLoaders = new ArrayList<ClassLoader>();
	private static Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();
	private static Map<String, Image> images = new HashMap<String, Image>();

	static {
		classLoaders.add(ImageFactory.class.getClassLoader());
	}

	public static void addImagePackage(String imagePackage) {
		if (!packages.contains(imagePackage)) {
			packages.add(imagePackage);
		}
	}

	public static void addClassLoader(ClassLoader classLoader) {
		if (!classLoaders.contains(classLoader)) {
			classLoaders.add(classLoader);
		}
	}

	/**
	 * The image for the path, or null when the path is null or not found.
	 */
	public static synchronized Image getImage(String path) {
		if (path == null) {
			return null;
		}
		Image image = images.get(path);
		if (image == null || image.isDisposed()) {
			ImageDescriptor descriptor = getImageDescriptor(path);
			image = descriptor == null ? null : descriptor.createImage(false);
			if (image != null) {
				images.put(path, image);
			}
		}
		return image;
	}

	public static synchronized ImageDescriptor getImageDescriptor(String path) {
		if (path == null) {
			return null;
		}
		ImageDescriptor descriptor = descriptors.get(path);
		if (descriptor == null) {
			URL url = findResource(path);
			if (url != null) {
				descriptor = ImageDescriptor.createFromURL(url);
				descriptors.put(path, descriptor);
			}
		}
		return descriptor;
	}

	private static URL findResource(String path) {
		List<String> candidates = new ArrayList<String>();
		if (path.startsWith("/")) {
			candidates.add(path.substring(1));
		} else {
			for (String p : packages) {
				String folder = p.startsWith("/") ? p.substring(1) : p;
				candidates.add(folder.endsWith("/") ? folder + path : folder + "/" + path);
			}
		}
		for (String name : candidates) {
			for (ClassLoader loader : classLoaders) {
				URL url = loader.getResource(name);
				if (url != null) {
					return url;
				}
			}
		}
		return null;
	}
}
