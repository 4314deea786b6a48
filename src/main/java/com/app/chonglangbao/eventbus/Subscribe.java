/*
 * Marks onEvent methods as handlers; runtime retention lets EventBus.register find it by
 * reflection.
 */
package com.app.chonglangbao.eventbus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Subscribe {
    public String description() default "";
    // EventBus.notify reads no element of this annotation, so handlers run on the caller's thread.
    public ThreadCategoty category() default ThreadCategoty.CALLER;
    public enum ThreadCategoty {
        CALLER,
        MAIN
    }
}
