/*
 * Runtime-retained annotation for packages and types that lists the SdkModule values an exported
 * class belongs to, so reflection can read it.
 */
package com.dormerex.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注Tapler SDK导出的类所属的可用模块
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PACKAGE, ElementType.TYPE })
public @interface SdkExportModules {
	SdkModule[] value();
}
