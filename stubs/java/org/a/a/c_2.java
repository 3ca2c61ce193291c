package org.a.a;

import java.util.List;

/**
 * Stand-in for the NBT library's compound tag behind org.a.a.c_2 (outside code not served by any
 * registry): a named tag holding a list of tags; a() gives the list.
 */
public class c_2 extends p {
    private final List<p> value;

    public c_2(String name, List<p> value) {
        super(name);
        this.value = value;
    }

    public List<p> a() {
        return value;
    }
}
