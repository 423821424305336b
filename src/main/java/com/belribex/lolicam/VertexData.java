/*
 * Corners run bottom-left, bottom-right, top-left, top-right as x,y pairs, and TEX_COORDS lists
 * the matching corners in the same order.
 */
package com.belribex.lolicam;

/**
 * A full-screen quad as a triangle strip, with texture coordinates mapping its corners to 0..1.
 */
public final class VertexData {
    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
}
