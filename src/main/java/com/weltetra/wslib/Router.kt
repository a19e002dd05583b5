package com.weltetra.wslib

/**
 * Names a page. [event] is reported through LogPost.eventLog when the page opens; [path] is the
 * page's route name (may be empty).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Router(val event: String = "", val path: String = "")

/**
 * Marks a field filled by the base page before initView: an activity reads the intent extra, a
 * fragment the argument, whose key is the field's name. A missing key leaves the field as it is.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class RouterArg

/**
 * Marks the fragment method (one View parameter) that receives clicks on the views of clickIds().
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnClick
