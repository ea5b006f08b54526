package com.quasarix.realtimetranslation.util.entity;

/** List item: a "loading more" row at the end of a list. */
public class LoadingBean {
}
