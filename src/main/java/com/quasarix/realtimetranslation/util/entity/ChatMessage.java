/*
 * Plain holder for one conversation turn, filled through its setters and read back through its
 * getters.
 */
package com.quasarix.realtimetranslation.util.entity;

/**
 * One line of a two-person conversation: who spoke ("0" left, "1" right), what was said, its
 * translation, the translation's audio (Base64, "" when none) and the listener's language.
 */
public class ChatMessage {

    /**
     * "0" puts the line on the left and "1" on the right.
     */
    private String role;
    private String source;
    private String target;
    /**
     * Despite its name, this holds the Base64 audio of the translation, or "" when there is none,
     * not a file path.
     */
    private String target_tts_filepath;
    /**
     * The listener's language; this class offers a setter for it but no getter.
     */
    private String languageType;
    /**
     * A second form of the listener's language, with both a getter and a setter.
     */
    private String bdLanguageType;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    public String getTarget_tts_filepath() {
        return target_tts_filepath;
    }

    public void setTarget_tts_filepath(String target_tts_filepath) {
        this.target_tts_filepath = target_tts_filepath;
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
}
