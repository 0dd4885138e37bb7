/*
 * Groups ImageItem entries under a name with a count, using public unannotated fields.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
