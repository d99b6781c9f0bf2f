/*
 * Lets an implementing object describe itself as an array of strings.
 */
package synolin.lite.guimaker;

public interface Describable {
    String[] describe ();
}
