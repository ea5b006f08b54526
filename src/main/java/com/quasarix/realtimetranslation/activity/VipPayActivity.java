package com.quasarix.realtimetranslation.activity;

/** The VIP purchase page every gate opens. */
public class VipPayActivity extends BaseActivity {
}
