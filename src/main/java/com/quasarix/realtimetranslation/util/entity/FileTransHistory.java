/*
 * Serializable record of one document translation. It holds an id, the input and the translated
 * file, the two language names and three spare text fields.
 */
package com.quasarix.realtimetranslation.util.entity;

import java.io.Serializable;

/** A document translation: the input file, the translated file and the two language names. */
public class FileTransHistory implements Serializable {

    private String id;
    /**
     * source is the input file and target is the translated file, both kept as strings.
     */
    private String source;
    private String target;
    /**
     * These hold language names rather than codes.
     */
    private String fromLanguage;
    private String toLanguage;
    /**
     * The three remark fields are free text, and this class gives them no meaning.
     */
    private String remark1;
    private String remark2;
    private String remark3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }

    public String getRemark1() {
        return remark1;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public String getRemark3() {
        return remark3;
    }

    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }
}
