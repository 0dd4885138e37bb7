package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 上传一张晒图的返回对象；只看 error_code。
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UploadImageResponse extends KazhuResponse {
}
