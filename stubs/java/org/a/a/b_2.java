package org.a.a;

/**
 * Stand-in for the NBT library's byte tag behind org.a.a.b_2 (outside code not served by any
 * registry): a named tag holding one byte; a() gives the value.
 */
public class b_2 extends p {
    private final Byte value;

    public b_2(String name, byte value) {
        super(name);
        this.value = value;
    }

    public Byte a() {
        return value;
    }
}
