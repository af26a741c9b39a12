/*
 * Runtime-visible type annotation with two string settings, defaulting to "build" and "with", for
 * reflective readers.
 */
package builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 建造者模式注解
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Builder {

    String buildMethod() default "build";

    String withPrefix() default "with";

}
