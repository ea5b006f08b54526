package com.quasarix.realtimetranslation.activity;

/** Base of the screens that host fragments; the same request contract as BaseActivity. */
public class BaseFramentActivity extends BaseActivity {
}
