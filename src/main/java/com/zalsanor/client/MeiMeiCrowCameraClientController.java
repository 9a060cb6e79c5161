/*
 * Puts the client into a camera mode bound to an entity id and forwards the player's input to the
 * server while that mode lasts. start saves the previous view entity and camera type only when
 * entering from inactive, so a second start for another entity still leaves the original values
 * for stop to restore. At the end of each client tick the handler checks that the camera entity
 * still exists and sends stop, jump or rotation packets. Each rendered frame copies the player's
 * interpolated rotation onto the camera entity.
 */
package com.zalsanor.client;

import com.zalsanor.CursedfateRoslonMeimeiMod;
import com.zalsanor.network.MeiMeiCrowCameraJumpPacket;
import com.zalsanor.network.MeiMeiCrowCameraRotPacket;
import com.zalsanor.network.MeiMeiCrowCameraStopPacket;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zalsanor", value = Dist.CLIENT)
public class MeiMeiCrowCameraClientController {

    /**
     * Gate checked first by every handler; start, stop and the handlers all share these static
     * fields.
     */
    private static boolean active = false;

    /**
     * -1 means no camera entity; packet sends check for a non-negative id.
     */
    private static int cameraEntityId = -1;

    /**
     * Filled only on the inactive-to-active transition and cleared by stop.
     */
    private static Entity prevCameraEntity = null;
    private static CameraType prevCameraType = null;

    /**
     * Edge-detection state for the jump key: the key state from the previous tick and a countdown
     * between jump packets.
     */
    private static boolean prevJumpDown = false;
    private static int jumpSendCooldownTicks = 0;

    /**
     * Returns without touching any state when mc.f_91073_ is null or it holds no entity with the
     * given id.
     */
    public static void start(int crowEntityId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Entity crow = mc.f_91073_.m_6815_(crowEntityId);
        if (crow == null) return;

        if (!active) {
            prevCameraEntity = mc.m_91288_();
            prevCameraType = mc.f_91066_.m_92176_();
        }

        active = true;
        cameraEntityId = crowEntityId;

        // Seeded from the current key state, so a jump key already held when the mode starts does
        // not count as a new press on the first tick.
        prevJumpDown = mc.f_91066_.f_92089_.m_90857_();
        jumpSendCooldownTicks = 0;

        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        mc.m_91118_(crow);
    }

    /**
     * Does nothing when inactive; each saved value is restored only if non-null, then every field
     * returns to its default so the next start captures fresh values.
     */
    public static void stop() {
        Minecraft mc = Minecraft.m_91087_();
        if (!active) return;

        active = false;

        if (mc != null) {
            if (prevCameraType != null) mc.f_91066_.m_92157_(prevCameraType);
            if (prevCameraEntity != null) mc.m_91118_(prevCameraEntity);
        }

        cameraEntityId = -1;
        prevCameraEntity = null;
        prevCameraType = null;

        prevJumpDown = false;
        jumpSendCooldownTicks = 0;
    }

    /**
     * 相机模式下：屏蔽左键攻击/挖掘。
     * InteractionKeyMappingTriggered 会在按键 mapping 触发时调用，取消后会吞掉攻击的处理。
     */
    @SubscribeEvent
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        if (!active) return;

        // Only attack triggers are cancelled; other interaction triggers pass through.
        if (event.isAttack()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    // 断线时必须清理，避免主相机永远不恢复
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        if (active) stop();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (!active) return;

        Minecraft mc = Minecraft.m_91087_();
        // Losing any of these ends the mode locally without sending a stop packet.
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            stop();
            return;
        }

        Entity cam = mc.f_91073_.m_6815_(cameraEntityId);
        // A missing entity, or one for which m_213877_ is true, also ends the mode locally with no
        // packet to the server.
        if (cam == null || cam.m_213877_()) {
            stop();
            return;
        }

        // Shift 退出相机模式并通知服务端停止
        if (mc.f_91074_.m_6144_()) {
            if (cameraEntityId >= 0) {
                CursedfateRoslonMeimeiMod.PACKET_HANDLER.sendToServer(new MeiMeiCrowCameraStopPacket(cameraEntityId));
            }
            stop();
            return;
        }

        // Counted down before the edge test: a send at tick N sets 4, which reaches 0 at tick N+4,
        // so at most one jump packet goes out every four ticks.
        if (jumpSendCooldownTicks > 0) jumpSendCooldownTicks--;

        boolean jumpDown = mc.f_91066_.f_92089_.m_90857_();
        // Fires only on the tick the key goes from up to down.
        if (jumpDown && !prevJumpDown && jumpSendCooldownTicks <= 0) {
            if (cameraEntityId >= 0) {
                CursedfateRoslonMeimeiMod.PACKET_HANDLER.sendToServer(new MeiMeiCrowCameraJumpPacket(cameraEntityId));
            }
            jumpSendCooldownTicks = 4;
        }
        // Updated on every tick, including during the cooldown, so a press made while the cooldown
        // runs and then held is not sent once the cooldown ends.
        prevJumpDown = jumpDown;

        // 原样转发输入，保持 yaw -180~+180，pitch -89.9~89.9
        float yaw = Mth.m_14177_(mc.f_91074_.m_146908_());
        float pitch = Mth.m_14036_(mc.f_91074_.m_146909_(), -89.9f, 89.9f);

        // 射线起点：默认取乌鸦眼睛位置，主相机已初始化时改用相机位置
        Vec3 aimPos = cam.m_146892_();

        // Look direction comes from the camera entity and is normalised before sending; a vector
        // below the 1.0e-6 threshold falls back to (0, 0, 1).
        Vec3 aimLook = cam.m_20154_();
        Camera mainCamera = mc.f_91063_.m_109153_();
        // The main camera position replaces the entity eye position only when m_90593_ is true.
        if (mainCamera != null && mainCamera.m_90593_()) {
            aimPos = mainCamera.m_90583_();
        }
        if (aimLook.m_82556_() < 1.0e-6) aimLook = cam.m_20154_();
        if (aimLook.m_82556_() < 1.0e-6) aimLook = new Vec3(0, 0, 1);
        aimLook = aimLook.m_82541_();
        // Sent once every tick while active, even when the rotation has not changed.
        CursedfateRoslonMeimeiMod.PACKET_HANDLER.sendToServer(new MeiMeiCrowCameraRotPacket(cameraEntityId, yaw, pitch, aimPos, aimLook));
    }

    /**
     * 每帧把玩家插值后的 yaw/pitch 写到相机实体上（Vanilla 相机 setup 用的是 yRot/xRot）。
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Runs once per frame at END, so the camera entity follows the mouse between client ticks.
        if (event.phase != TickEvent.Phase.END) return;
        if (!active) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;

        Entity cam = mc.f_91073_.m_6815_(cameraEntityId);
        if (cam == null || cam.m_213877_()) return;

        float pt = mc.m_91296_();

        // Interpolates between the previous and current rotation by the frame's partial tick; for
        // example, pt 0.5 with yaw values 10 and 20 gives 15.
        float yaw = Mth.m_14179_(pt, mc.f_91074_.f_19859_, mc.f_91074_.m_146908_());
        float pitch = Mth.m_14179_(pt, mc.f_91074_.f_19860_, mc.f_91074_.m_146909_());

        // Uses the same wrap and clamp ranges as the tick handler, so both paths agree on limits.
        yaw = Mth.m_14177_(yaw);
        pitch = Mth.m_14036_(pitch, -89.9f, 89.9f);

        applyYawPitch(cam, yaw, pitch);
    }

    private static void applyYawPitch(Entity e, float yaw, float pitch) {
        e.m_146922_(yaw);
        e.m_146926_(pitch);

        // prev 同步，避免插值抖动
        e.f_19859_ = yaw;
        e.f_19860_ = pitch;

        // The same yaw also goes to m_5616_ and m_5618_, so every yaw value set here on the entity
        // matches.
        e.m_5616_(yaw);
        e.m_5618_(yaw);
    }
}
