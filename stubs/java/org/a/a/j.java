package org.a.a;

/**
 * Stand-in for the NBT library's long tag behind org.a.a.j (outside code not served by any
 * registry): a named tag holding one long; a() gives the value.
 */
public class j extends p {
    private final Long value;

    public j(String name, long value) {
        super(name);
        this.value = value;
    }

    public Long a() {
        return value;
    }
}
