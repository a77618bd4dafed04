/*
 * Runtime annotation marking methods whose calls are to be logged, carrying the log message and
 * flags for login and registration.
 */
package com.ep.commons.tool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标记需要记录日志的方法, 由LogAspect处理; clazz为返回id时实体的类型 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SaveLog {
	String message();
	Class<?> clazz() default Object.class;
	boolean isLogin() default false;
	boolean isRegister() default false;
}
