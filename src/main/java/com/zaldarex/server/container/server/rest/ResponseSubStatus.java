package com.zaldarex.server.container.server.rest;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an exception with the sub status that {@link RestExceptionResolver} sends in the
 * X-GH-SubStatus header.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ResponseSubStatus {

    SubStatus value();
}
