/*
 * Plain Serializable record for one saved favourite. It holds an id, the source and target texts,
 * two language fields for each side and three spare text fields. Because it is Serializable, a
 * whole entity can travel as an Intent or Bundle extra.
 */
package com.quasarix.realtimetranslation.util.entity;

import java.io.Serializable;

/** A favourite: a source text, its translation and both languages. */
public class CollectEntity implements Serializable {

    /**
     * The id is kept as a string.
     */
    private String id;
    private String source;
    private String target;
    /**
     * The source text's language; bdLanguageType below holds a second form of it.
     */
    private String languageType;
    private String bdLanguageType;
    /**
     * The target text's language, likewise paired with dstBdLanguageType.
     */
    private String dstLanguageType;
    private String dstBdLanguageType;
    /**
     * The three remark fields are free text, and nothing in this class gives them any meaning.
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

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public String getBdLanguageType() {
        return bdLanguageType;
    }

    public void setBdLanguageType(String bdLanguageType) {
        this.bdLanguageType = bdLanguageType;
    }

    public String getDstLanguageType() {
        return dstLanguageType;
    }

    public void setDstLanguageType(String dstLanguageType) {
        this.dstLanguageType = dstLanguageType;
    }

    public String getDstBdLanguageType() {
        return dstBdLanguageType;
    }

    public void setDstBdLanguageType(String dstBdLanguageType) {
        this.dstBdLanguageType = dstBdLanguageType;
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
