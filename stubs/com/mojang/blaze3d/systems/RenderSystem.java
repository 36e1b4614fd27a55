// Stand-in for Minecraft: render state switches (no renderer; calls are accepted and ignored). Written from the mod's calls.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    /**
     * Does nothing here; Minecraft's enableBlend turns on GL blending.
     */
    public static void enableBlend() {}

    public static void setShaderColor(float r, float g, float b, float a) {}
}
