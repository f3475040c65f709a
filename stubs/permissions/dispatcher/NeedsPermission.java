// Stand-in for PermissionsDispatcher (permissions.dispatcher): marks the method that runs once the listed permissions are granted.
// Only documents the method: the matching *PermissionsDispatcher class is written by hand, no
// annotation processor reads it.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {

    String[] value();
}
