package org.a.a;

/**
 * Stand-in for the NBT library's string tag behind org.a.a.o (outside code not served by any
 * registry): a named tag holding one String; a() gives the value.
 */
public class o extends p {
    private final String value;

    public o(String name, String value) {
        super(name);
        this.value = value;
    }

    public String a() {
        return value;
    }
}
