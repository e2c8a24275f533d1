/*
 * Metadata for a module class. Runtime retention lets getAnnotation read it. ModuleManager only
 * loads a module if this name matches the class's package.
 */
package org.obrarix.modules;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Module meta info.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
public @interface ModuleInfo
{
    String name();
    String description();
    String author();
    String url();
    String version();
    String[] requires();
}
