/*
 * Describes the progress of an email: Jackson reads progressnum into progress and progressname
 * into progressname, ignoring other keys.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取邮件进度的描述
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailsProgress extends KazhuResponse implements Serializable {
    /**
     * The JSON key differs from the field name; progressnum is kept as a String as received, not
     * parsed into a number.
     */
    @JsonProperty("progressnum")
    private String progress;
    @JsonProperty("progressname")
    private String progressname;

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getProgressname() {
        return progressname;
    }

    public void setProgressname(String progressname) {
        this.progressname = progressname;
    }

    private static final long serialVersionUID = 369344858957227806L;

}
