/*
 * Plain holder grouping image items under a bucket name, with a count.
 */
package com.example.photoutil;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public List<ImageItem> imageList;
	public String bucketName;
}
