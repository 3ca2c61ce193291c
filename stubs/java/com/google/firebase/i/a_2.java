package com.google.firebase.i;

/**
 * Stand-in for Firebase remote config behind com.google.firebase.i.a_2 (outside code not served
 * by any registry): a() gives the one instance, and d(key) answers false for every flag.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public boolean d(String key) {
        return false;
    }
}
