/*
 * Annotates an entity class with the table name that BaseDao should use instead of the simple
 * class name.
 */
package com.core.baselibrary.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 只能在类,接口，枚举上使用
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableName {
    String value();
}
