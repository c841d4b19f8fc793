// Stand-in (stubs/) for Minecraft's GameTest annotation: only the members the mod calls; see README.md.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a game test; the host keeps the annotation but runs no game tests. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    int timeoutTicks() default 100;

    String batch() default "defaultBatch";

    String template() default "";

    String templateNamespace() default "";
}
