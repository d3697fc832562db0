/*
 * Stand-in for the host SDK's marker of a class that is published to scripts.
 */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SdkPublic {
    String scriptName();
}
