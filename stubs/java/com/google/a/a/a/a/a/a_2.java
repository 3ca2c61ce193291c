package com.google.a.a.a.a.a;

/**
 * Stand-in for the desugar helper behind com.google.a.a.a.a.a.a_2 (outside code not served by any
 * registry): b(Throwable) prints the stack trace.
 */
public class a_2 {

    public static void b(Throwable throwable) {
        throwable.printStackTrace();
    }
}
