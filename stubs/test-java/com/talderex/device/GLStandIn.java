package com.talderex.device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the device's OpenGL ES 2.0 (GL20), which the host has not: it draws nothing,
 * reports every shader compiled and every program linked, answers 16 to every glGetIntegerv,
 * and hands out a new id for each object, uniform and attribute location asked for. Other calls
 * answer zero, false or an empty string.
 */
public final class GLStandIn {

    private GLStandIn() {
    }

    public static GL20 create() {
        AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    switch (name) {
                        case "glGetShaderiv":
                        case "glGetProgramiv":
                            int pname = (Integer) args[1];
                            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS
                                    ? GL20.GL_TRUE : 0);
                            return null;
                        case "glGetIntegerv":
                            ((IntBuffer) args[1]).put(0, 16);
                            return null;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            break;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) {
                        // Real GL gives -1 for a uniform or attribute name the program lacks, but
                        // here every location asked for gets a new id.
                        boolean newId = name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location");
                        return newId ? ids.incrementAndGet() : 0;
                    }
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == float.class) {
                        return 0f;
                    }
                    if (type == String.class) {
                        return name.equals("toString") ? "GL20 stand-in" : "";
                    }
                    return null;
                });
    }
}
