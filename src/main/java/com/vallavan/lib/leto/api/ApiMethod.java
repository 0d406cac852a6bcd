package com.vallavan.lib.leto.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The API names that a module or handler answers; value and names are read alike.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiMethod {
    /**
     * Kept at run time so reflection can read it. Both lists default to empty.
     */
    String[] value() default {};

    String[] names() default {};
}
