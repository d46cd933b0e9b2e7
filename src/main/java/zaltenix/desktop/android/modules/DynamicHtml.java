/*
 * Declares an empty public class with no fields or methods.
 */
package zaltenix.desktop.android.modules;

public class DynamicHtml {
}
