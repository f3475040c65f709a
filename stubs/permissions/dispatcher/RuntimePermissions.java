// Stand-in for PermissionsDispatcher (permissions.dispatcher): marks an activity whose permission
// requests go through a <Name>PermissionsDispatcher class. Only documents the class: those classes are
// written by hand, no annotation processor reads it.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
