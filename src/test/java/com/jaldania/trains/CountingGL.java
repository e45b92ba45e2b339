/*
 * Replaces GLES20 calls in tests so that the GL objects the code makes can be counted. Each
 * generate or create call records its kind plus its number in live, and each delete removes the
 * entry with the same kind and number; deleting a name that was never made, or one made as another
 * kind, leaves live unchanged. framebuffersMade only grows, so it counts every framebuffer
 * generated since the last reset. reset clears both but keeps next, so numbers keep rising across
 * tests.
 */
package com.jaldania.trains;

import android.opengl.GLES20;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** GLES20 as a context that keeps its objects: those made and not yet deleted are live. */
@Implements(GLES20.class)
public class CountingGL
{
    static final Set<String> live = new HashSet<>();
    /**
     * One counter serves every kind, so all names are distinct; a texture and then a program get 1
     * and 2, recorded as "texture1" and "program2".
     */
    static int framebuffersMade, next;

    static void reset()
    {
        live.clear();
        framebuffersMade = 0;
    }

    private static int make(String kind)
    {
        live.add(kind + ++next);
        return next;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] names, int offset)
    {
        for (int i = 0; i < n; i++) names[offset + i] = make("texture");
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] names, int offset)
    {
        framebuffersMade += n;
        for (int i = 0; i < n; i++) names[offset + i] = make("framebuffer");
    }

    @Implementation
    protected static int glCreateProgram()
    {
        return make("program");
    }

    @Implementation
    protected static int glCreateShader(int type)
    {
        return make("shader");
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int name, int[] params, int offset)
    {
        // Writes 1 for every query, so any compile-status check sees success.
        params[offset] = 1; // compiled
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] names, int offset)
    {
        for (int i = 0; i < n; i++) live.remove("texture" + names[offset + i]);
    }

    @Implementation
    protected static void glDeleteFramebuffers(int n, int[] names, int offset)
    {
        for (int i = 0; i < n; i++) live.remove("framebuffer" + names[offset + i]);
    }

    @Implementation
    protected static void glDeleteProgram(int program)
    {
        live.remove("program" + program);
    }

    @Implementation
    protected static void glDeleteShader(int shader)
    {
        live.remove("shader" + shader);
    }
}
