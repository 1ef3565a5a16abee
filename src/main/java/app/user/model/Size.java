/*
 * Plain holder for a width, a height and a clipped flag.
 */
package app.user.model;

public class Size {
    public int width;
    public int height;
    public boolean clipped;
}
