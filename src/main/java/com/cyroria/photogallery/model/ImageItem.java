/*
 * One image's id, thumbnail path and full path, with two flags that both start false.
 */
package com.cyroria.photogallery.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	public boolean isCheck = false;
}
