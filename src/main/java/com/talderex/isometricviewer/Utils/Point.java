/*
 * Mutable integer pair that is compared and hashed by value, so it can serve as a hash-map key.
 */
package com.talderex.isometricviewer.Utils;

public class Point {
    public int x;
    public int y;

    public Point() {

    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Overwrites and returns the one shared instance, so the result holds only until the next call
     * and must be copied before it is kept as a key.
     */
    public static Point at(int x, int y) {
        return PointHolder.INSTANCE.set(x, y);
    }

    private static int hash(int x, int y) {
        // For example, (2, 3) hashes to 2 * 1009 + 3 = 2021.
        return x * 1009 + y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public Point set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Point && ((Point) obj).x == x && ((Point) obj).y == y;
    }

    @Override
    public int hashCode() {
        return hash(x, y);
    }

    @Override
    public String toString() {
        return "x: " + x + " y:" + y;
    }

    private static class PointHolder {
        static final Point INSTANCE = new Point();
    }
}
