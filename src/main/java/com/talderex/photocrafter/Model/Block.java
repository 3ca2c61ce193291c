/*
 * Serializable pair of a block id and damage value; both constructor arguments are narrowed to
 * bytes, so 159 becomes -97.
 */
package com.talderex.photocrafter.Model;

import java.io.Serializable;

public class Block implements Serializable {
    private static final long serialVersionUID = 8903925090871947223L;
    public byte id;
    public byte damage;

    public Block(int id) {
        this(id, 0);
    }

    public Block(int id, int damage) {
        this.id = (byte) id;
        this.damage = (byte) damage;
    }

}
