package org.ixvanix.manager.core.model;

/**
 * The SDK image zip chosen for a local installation and the information read from it.
 */
public class ImageFileInfo {

	private String imageFilePath;
	private ImageInformation imageInformation;

	public ImageFileInfo(String imageFilePath, ImageInformation imageInformation) {
		this.imageFilePath = imageFilePath;
		this.imageInformation = imageInformation;
	}

	public String getImageFilePath() {
		return imageFilePath;
	}

	public ImageInformation getImageInformation() {
		return imageInformation;
	}
}
