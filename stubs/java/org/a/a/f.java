package org.a.a;

/**
 * Stand-in for the NBT library's float tag behind org.a.a.f (outside code not served by any
 * registry): a named tag holding one float; a() gives the value.
 */
public class f extends p {
    private final Float value;

    public f(String name, float value) {
        super(name);
        this.value = value;
    }

    public Float a() {
        return value;
    }
}
