/*
 * Mutable row model for a language picker. It holds a name in Chinese and one in English, a code,
 * three string flags and a selection mark that the picker shows.
 */
package com.quasarix.realtimetranslation.util.entity;

/** One row of the language tables as the pickers list it. */
public class LanguageEntity {

    private String name;
    private String englishName;
    private String code;
    /**
     * This flag has only a setter here; the two flags below have both getters and setters.
     */
    private String supportAudio;
    private String audioTencentASR;
    private String supportKeDaXunFeiAudio;
    /**
     * LanguageViewBinder reads this to show or hide the check mark.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSupportAudio(String supportAudio) {
        this.supportAudio = supportAudio;
    }

    public String getAudioTencentASR() {
        return audioTencentASR;
    }

    public void setAudioTencentASR(String audioTencentASR) {
        this.audioTencentASR = audioTencentASR;
    }

    public String getSupportKeDaXunFeiAudio() {
        return supportKeDaXunFeiAudio;
    }

    public void setSupportKeDaXunFeiAudio(String supportKeDaXunFeiAudio) {
        this.supportKeDaXunFeiAudio = supportKeDaXunFeiAudio;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
