package org.a.a;

/**
 * Stand-in for the NBT library's tag base class behind org.a.a.p (outside code not served by any
 * registry): a named tag; f() gives the name.
 */
public abstract class p {
    private final String name;

    protected p(String name) {
        this.name = name;
    }

    public String f() {
        return name;
    }
}
