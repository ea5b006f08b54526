package com.quasarix.realtimetranslation.util.entity;

/** List item: the "no more" row at the end of a list. */
public class LoadingEndBean {
}
