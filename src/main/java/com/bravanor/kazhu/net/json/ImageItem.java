/*
 * Describes one image by id and two paths, with a selection flag starting false.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
