package MilebexLite;

/**
 * Marks the Lite edition. The launcher keys the user preferences node to this class's package
 * while HOBOware.LITE_VERSION is true, so the Lite and Pro editions keep their settings apart.
 */
public class MilebexLite
{
}
