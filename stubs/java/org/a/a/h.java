package org.a.a;

/**
 * Stand-in for the NBT library's int tag behind org.a.a.h (outside code not served by any
 * registry): a named tag holding one int; a() gives the value.
 */
public class h extends p {
    private final Integer value;

    public h(String name, int value) {
        super(name);
        this.value = value;
    }

    public Integer a() {
        return value;
    }
}
