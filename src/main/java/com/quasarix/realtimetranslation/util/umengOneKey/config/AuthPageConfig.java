package com.quasarix.realtimetranslation.util.umengOneKey.config;

/** The look of the one-key authorisation page, set before the token request. */
public interface AuthPageConfig {

    /** Styles the authorisation page before it opens. */
    void configAuthPage();

    /** Drops what configAuthPage registered. */
    void release();

    /** Called from the host's onResume. */
    void onResume();
}
