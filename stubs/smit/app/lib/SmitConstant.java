// Stand-in for the Smit reader SDK's constants (smit.app.lib.SmitConstant): the package name of the
// app using the SDK, set when the Smit instance is made; replies for other packages are not ours.
package smit.app.lib;

public class SmitConstant {

    public static String packageName = "";
}
