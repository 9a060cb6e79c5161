/*
 * Draws a block entity as six quads whose texture coordinates come from the direction between the
 * main camera and each corner in world space, mapped to a sphere: horizontal angle to U, vertical
 * angle to V. The image therefore follows view direction rather than the cube's surface. Corners
 * sit 0.005 outside the block, each vertex gets full brightness and an upward normal, and quads
 * whose U values straddle the wrap point are shifted to one side of it. subdivide2x2 and
 * renderQuad split a face into four, but m_6922_ calls renderFace directly.
 */
package com.zalsanor.client.renderer;

import com.zalsanor.block.entity.RoslonDomainBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RoslonDomainBlockRenderer implements BlockEntityRenderer<RoslonDomainBlockEntity> {
    private static final ResourceLocation TEX =
            new ResourceLocation("zalsanor", "textures/roslondomain.png");
    /**
     * Passed as the light value of every vertex in place of the incoming packedLight.
     */
    private static final int FULLBRIGHT = 0xF000F0;

    /**
     * The context is not kept; the renderer holds no per-instance state.
     */
    public RoslonDomainBlockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(RoslonDomainBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Nothing is drawn when m_58904_ returns null.
        if (be.m_58904_() == null) return;

        // One buffer for the texture is shared by all six faces.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEX));

        // The push is matched by the pop below with no transform in between, so the stack is left
        // as it was found.
        poseStack.m_85836_();

        renderFace(be.m_58899_(), poseStack, vc, Direction.NORTH, packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.SOUTH, packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.WEST,  packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.EAST,  packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.UP,    packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.DOWN,  packedOverlay);

        poseStack.m_85849_();
    }

    /**
     * One quad per face: UVs are sampled at the four corners only, so distortion inside the face
     * is not corrected.
     */
    private void renderFace(BlockPos pos, PoseStack poseStack, VertexConsumer vc, Direction face, int overlay) {
        Vector3f[] corners = faceCorners(face);

        float[] u = new float[4];
        float[] v = new float[4];
        for (int i = 0; i < 4; i++) {
            float[] uv = sphericalUV(pos, corners[i]);
            u[i] = uv[0];
            v[i] = uv[1];
        }

        // seam fix: 如果跨边界，通常是 U 从 ~0 跳到 ~1
        float minU = min4(u[0], u[1], u[2], u[3]);
        float maxU = max4(u[0], u[1], u[2], u[3]);
        // For example, corners at U 0.98 and 0.02 give a spread of 0.96 > 0.5; unwrapping turns
        // 0.02 into 1.02, so the quad covers 0.98..1.02 instead of stretching back across
        // 0.02..0.98.
        if (maxU - minU > 0.5f) {
            unwrapUAcrossSeam(u);
        }

        quad(poseStack, vc, corners, u, v, overlay);
    }

    /**
     * Splits the face at edge midpoints and the centre into four quads, keeping the corner order,
     * so each smaller quad samples its own UVs.
     */
    private void subdivide2x2(BlockPos pos, PoseStack poseStack, VertexConsumer vc, Direction face, int overlay) {
        Vector3f[] c = faceCorners(face);

        Vector3f ab = mid(c[0], c[1]);
        Vector3f bc = mid(c[1], c[2]);
        Vector3f cd = mid(c[2], c[3]);
        Vector3f da = mid(c[3], c[0]);
        Vector3f center = mid(c[0], c[2]);

        renderQuad(pos, poseStack, vc, overlay, c[0], ab, center, da);
        renderQuad(pos, poseStack, vc, overlay, ab, c[1], bc, center);
        renderQuad(pos, poseStack, vc, overlay, center, bc, c[2], cd);
        renderQuad(pos, poseStack, vc, overlay, da, center, cd, c[3]);
    }

    /**
     * Same steps as renderFace, but for any four corners given in drawing order.
     */
    private void renderQuad(BlockPos pos, PoseStack poseStack, VertexConsumer vc, int overlay, Vector3f a, Vector3f b, Vector3f c, Vector3f d) {
        float[] ua = sphericalUV(pos, a);
        float[] ub = sphericalUV(pos, b);
        float[] uc = sphericalUV(pos, c);
        float[] ud = sphericalUV(pos, d);

        float[] u = new float[]{ua[0], ub[0], uc[0], ud[0]};
        float[] v = new float[]{ua[1], ub[1], uc[1], ud[1]};

        float minU = min4(u[0], u[1], u[2], u[3]);
        float maxU = max4(u[0], u[1], u[2], u[3]);
        if (maxU - minU > 0.5f) {
            unwrapUAcrossSeam(u);
        }

        quad(poseStack, vc, new Vector3f[]{a, b, c, d}, u, v, overlay);
    }

    private void quad(PoseStack poseStack, VertexConsumer vc, Vector3f[] p, float[] u, float[] v, int overlay) {
        // Vertex positions are local 0..1 offsets transformed by the current top of the pose
        // stack.
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        // Every face gets this fixed (0, 1, 0) normal whatever its direction.
        Vector3f normal = new Vector3f(0f, 1f, 0f);

        // Vertices are emitted in array order, so winding is set by faceCorners.
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(mat, p[i].x(), p[i].y(), p[i].z())
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(u[i], v[i])
                    .m_86008_(overlay)
                    .m_85969_(FULLBRIGHT)   // 强制全亮
                    .m_5601_(normal.x(), normal.y(), normal.z())
                    .m_5752_();
        }
    }

    // ===== 核心：方块坐标 -> 绝对世界坐标 -> (相机)方向 -> 球面UV =====
    private float[] sphericalUV(BlockPos pos, Vector3f local) {
        // Read again for each corner, so a full cube does 24 lookups per frame.
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();

        double wx = pos.m_123341_() + local.x();
        double wy = pos.m_123342_() + local.y();
        double wz = pos.m_123343_() + local.z();

        // Direction from the camera to the corner in absolute world coordinates, which is why the
        // block position is added to the local offset.
        Vec3 dir = new Vec3(wx - cam.f_82479_, wy - cam.f_82480_, wz - cam.f_82481_).m_82541_();

        // Examples: direction (1,0,0) gives atan2(0,1)=0 and U 0.5; (0,0,1) gives π/2 and U 0.75;
        // (-1,0,0) gives π and U 1.0.
        double u = 0.5 + (Math.atan2(dir.f_82481_, dir.f_82479_) / (2.0 * Math.PI)); // 水平 360°->UV
        // The clamp keeps asin in its domain when rounding pushes y slightly past ±1; straight up
        // gives V 1.0 and horizontal gives V 0.5.
        double v = 0.5 + (Math.asin(Mth.m_14008_(dir.f_82480_, -1.0, 1.0)) / Math.PI); // 垂直 -90..90°->UV

        // Maps exactly 1.0 back to 0.0, which can leave corners of one quad on opposite ends of
        // the range.
        u = u - Math.floor(u);                 // wrap 0..1
        v = Mth.m_14008_(v, 0.0, 1.0);         // clamp 0..1

        return new float[]{(float) u, (float) v};
    }

    private void unwrapUAcrossSeam(float[] u) {
        for (int i = 0; i < 4; i++) {
            // Adds one to every value in the lower half, so all corners of a seam-crossing quad
            // land on the same side of the seam.
            if (u[i] < 0.5f) u[i] += 1.0f; // 平铺接缝修正
        }
    }

    private float min4(float a, float b, float c, float d) { return Math.min(Math.min(a, b), Math.min(c, d)); }
    private float max4(float a, float b, float c, float d) { return Math.max(Math.max(a, b), Math.max(c, d)); }
    /**
     * Component-wise average; mid(c[0], c[2]) is the centre of a rectangular face.
     */
    private Vector3f mid(Vector3f a, Vector3f b) { return new Vector3f((a.x() + b.x()) * 0.5f, (a.y() + b.y()) * 0.5f, (a.z() + b.z()) * 0.5f); }

    // ===== 整体略微外扩 0.005 =====
    private Vector3f[] faceCorners(Direction d) {
        // Corners span -0.005..1.005, a cube 1.01 wide around the block cell.
        float min = -0.005f;
        float max = 1.005f;

        // Each face lists its four corners in rotational order; the switch covers all six
        // directions with no default branch.
        return switch (d) {
            case NORTH -> new Vector3f[]{ new Vector3f(min,min,min), new Vector3f(max,min,min), new Vector3f(max,max,min), new Vector3f(min,max,min) };
            case SOUTH -> new Vector3f[]{ new Vector3f(max,min,max), new Vector3f(min,min,max), new Vector3f(min,max,max), new Vector3f(max,max,max) };
            case WEST  -> new Vector3f[]{ new Vector3f(min,min,max), new Vector3f(min,min,min), new Vector3f(min,max,min), new Vector3f(min,max,max) };
            case EAST  -> new Vector3f[]{ new Vector3f(max,min,min), new Vector3f(max,min,max), new Vector3f(max,max,max), new Vector3f(max,max,min) };
            case UP    -> new Vector3f[]{ new Vector3f(min,max,min), new Vector3f(max,max,min), new Vector3f(max,max,max), new Vector3f(min,max,max) };
            case DOWN  -> new Vector3f[]{ new Vector3f(min,min,max), new Vector3f(max,min,max), new Vector3f(max,min,min), new Vector3f(min,min,min) };
        };
    }
}
