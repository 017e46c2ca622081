/*
 * Serializable record of one image's paths, its identifier and a selection flag that starts
 * unselected.
 */
package com.example.photoutil;

import java.io.Serializable;

public class ImageItem implements Serializable {

	public String imagePath;
    public String imageId;
    public String thumbnailPath;
    public boolean isSelected=false;
}
