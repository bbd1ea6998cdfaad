/*
 * Gathers the faces that lie on one depth side and touch a given rectangle into a single GUI
 * element drawn with the vanilla untextured GUI pipeline. Face coordinates are relative to a
 * center (cx, cy). draw filters the faces, computes their joint bounding box, and translates a
 * copy of the pose by that center. Each face is a parallelogram given by an origin and two edge
 * vectors, with w as the far corner, and it is emitted as one quad with a consistent winding. The
 * scissor area is the rectangle mapped to screen space.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.mixin.GoheiTooltipBlitAccessor;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;

/**
 * A clipped GUI mesh of filled parallelogram faces.
 */
final class HisouTooltipMesh implements GuiElementRenderState {

    /**
     * Holds the origin, the edges u and v, the far corner w relative to the origin, a z used for
     * depth sorting and for the front or back split, and an ARGB color. The shorter constructor
     * sets w = u + v, which makes a true parallelogram.
     */
    record Face(double x, double y, double ux, double uy, double vx, double vy, double wx, double wy, double z, int color) {
        Face(double x, double y, double ux, double uy, double vx, double vy, double z, int color) {
            this(x, y, ux, uy, vx, vy, ux + vx, uy + vy, z, color);
        }
        /**
         * The extremes include 0 for the origin as well as the three corner offsets; u=(4,0) and
         * v=(0,-2) give a minY of y-2 and a maxY of y.
         */
        double minX() { return x + Math.min(0, Math.min(ux, Math.min(vx, wx))); }
        double maxX() { return x + Math.max(0, Math.max(ux, Math.max(vx, wx))); }
        double minY() { return y + Math.min(0, Math.min(uy, Math.min(vy, wy))); }
        double maxY() { return y + Math.max(0, Math.max(uy, Math.max(vy, wy))); }
    }

    private final List<Face> faces;
    private final Matrix3x2f pose;
    private final ScreenRectangle clip;
    private final ScreenRectangle bounds;

    private HisouTooltipMesh(List<Face> faces, Matrix3x2f pose, ScreenRectangle clip, ScreenRectangle bounds) {
        this.faces = faces;
        this.pose = pose;
        this.clip = clip;
        this.bounds = bounds;
    }

    static void draw(GuiGraphicsExtractor g, List<Face> source, double cx, double cy, boolean front,
            int left, int top, int right, int bottom) {
        // An empty or inverted rectangle draws nothing.
        if (right <= left || bottom <= top) return;
        ArrayList<Face> faces = new ArrayList<>();
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (Face f : source) {
            // front keeps faces with z >= 0 and back keeps z < 0. Faces with an alpha byte of 0
            // are dropped, as are faces whose shifted bounds lie wholly outside the rectangle;
            // faces that only touch an edge are kept because the comparisons are strict.
            if (f.z() >= 0 != front || (f.color() >>> 24) == 0
                    || f.maxX() + cx < left || f.minX() + cx > right
                    || f.maxY() + cy < top || f.minY() + cy > bottom) continue;
            faces.add(f);
            minX = Math.min(minX, f.minX());
            maxX = Math.max(maxX, f.maxX());
            minY = Math.min(minY, f.minY());
            maxY = Math.max(maxY, f.maxY());
        }
        if (faces.isEmpty()) return;
        ScreenRectangle clip = new ScreenRectangle(left, top, right - left, bottom - top)
                .transformMaxBounds(g.pose());
        Matrix3x2f pose = new Matrix3x2f(g.pose()).translate((float) cx, (float) cy);
        // The box is floored at its start and ceiled at its end, so faces with fractional
        // coordinates stay inside the bounds.
        int x = (int) Math.floor(minX), y = (int) Math.floor(minY);
        ScreenRectangle bounds = new ScreenRectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y)
                .transformMaxBounds(pose).intersection(clip);
        // No element is added when the faces' box falls outside the clip.
        if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0) return;
        ((GoheiTooltipBlitAccessor) g).hisou$renderState().addGuiElement(new HisouTooltipMesh(faces, pose, clip, bounds));
    }

    @Override
    public void buildVertices(VertexConsumer out) {
        for (Face f : faces) {
            // Order the corners by the sign of the cross product so every
            // face is emitted with the same winding.
            double area = f.ux() * f.vy() - f.uy() * f.vx();
            // For u=(1,0) and v=(0,1), the area is 1, so the corners go origin, v, w, u; a
            // negative area swaps v and u.
            vertex(out, f.x(), f.y(), f.color());
            vertex(out, f.x() + (area > 0 ? f.vx() : f.ux()), f.y() + (area > 0 ? f.vy() : f.uy()), f.color());
            vertex(out, f.x() + f.wx(), f.y() + f.wy(), f.color());
            vertex(out, f.x() + (area > 0 ? f.ux() : f.vx()), f.y() + (area > 0 ? f.uy() : f.vy()), f.color());
        }
    }

    private void vertex(VertexConsumer out, double x, double y, int color) {
        out.addVertexWith2DPose(pose, (float) x, (float) y).setColor(color);
    }

    /**
     * This pipeline takes only position and color, which matches the vertices built above and the
     * absence of a texture.
     */
    @Override public RenderPipeline pipeline() { return RenderPipelines.GUI; }
    @Override public TextureSetup textureSetup() { return TextureSetup.noTexture(); }
    @Override public ScreenRectangle scissorArea() { return clip; }
    @Override public ScreenRectangle bounds() { return bounds; }
}
