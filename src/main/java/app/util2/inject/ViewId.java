/*
 * Marks a field with a view id. Runtime retention is what lets ViewInjector read the annotation by
 * reflection.
 */
package app.util2.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that ViewInjector fills with the view of this id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    /**
     * The id passed to findViewById on the root view.
     */
    int value();
}
