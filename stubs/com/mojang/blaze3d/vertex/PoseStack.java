// Stand-in for Minecraft: pose stack, kept as a 2D translate+scale so recorded positions follow it. Written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** One 2D pose: screen = local * scale + translation. */
    private record Pose(double tx, double ty, double sx, double sy) {}

    private final Deque<Pose> stack = new ArrayDeque<>();
    private Pose pose = new Pose(0, 0, 1, 1);

    public void pushPose() { stack.push(pose); }

    public void popPose() { pose = stack.pop(); }

    /**
     * The z value is ignored here, unlike Minecraft's pose stack, which translates in 3D.
     */
    public void translate(double x, double y, double z) {
        pose = new Pose(pose.tx + x * pose.sx, pose.ty + y * pose.sy, pose.sx, pose.sy);
    }

    public void translate(float x, float y, float z) { translate((double) x, (double) y, (double) z); }

    public void scale(float x, float y, float z) {
        pose = new Pose(pose.tx, pose.ty, pose.sx * x, pose.sy * y);
    }

    /** Screen x of a local x under the current pose. */
    public int screenX(double x) { return (int) Math.round(pose.tx + x * pose.sx); }

    public int screenY(double y) { return (int) Math.round(pose.ty + y * pose.sy); }
}
