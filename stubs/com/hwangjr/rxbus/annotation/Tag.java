/*
 * Stand-in for RxBus's @Tag (not served as a jar): the name an event is posted under.
 */
package com.hwangjr.rxbus.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
    String value();
}
