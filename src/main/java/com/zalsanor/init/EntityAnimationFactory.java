/*
 * On each living entity tick, moves a pending animation name from the synced value into the local
 * animationprocedure field. This is done for entities of four classes. The synced value is then
 * reset to "undefined", so each request is consumed only once. The four instanceof blocks are
 * separate checks, and an entity matching none is left alone. LivingTickEvent fires on whichever
 * logical side is ticking the entity, so the hand-off runs there.
 */
package com.zalsanor.init;

import com.zalsanor.entity.AvianEyeEntity;
import com.zalsanor.entity.MeiMeiCrowCameraEntity;
import com.zalsanor.entity.MeiMeiCrowDomainEntity;
import com.zalsanor.entity.MeiMeiCrowEntity;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class EntityAnimationFactory {
	@SubscribeEvent
	public static void onEntityTick(LivingEvent.LivingTickEvent event) {
		// Guards against a null event or entity before any instanceof test dereferences them.
		if (event == null || event.getEntity() == null)
			return;
		if (event.getEntity() instanceof MeiMeiCrowEntity meiMeiCrow) {
			String animation = meiMeiCrow.getSyncedAnimation();
			// "undefined" marks that no request is pending, so a tick without a new request skips
			// the block entirely.
			if (!animation.equals("undefined")) {
				// If the synced value is "x", animationprocedure becomes "x" and the synced value
				// becomes "undefined". On the next tick the check fails, so the same request is
				// not applied twice.
				meiMeiCrow.setAnimation("undefined");
				meiMeiCrow.animationprocedure = animation;
			}
		}
		if (event.getEntity() instanceof MeiMeiCrowCameraEntity meiMeiCrowCamera) {
			String animation = meiMeiCrowCamera.getSyncedAnimation();
			if (!animation.equals("undefined")) {
				meiMeiCrowCamera.setAnimation("undefined");
				meiMeiCrowCamera.animationprocedure = animation;
			}
		}
		if (event.getEntity() instanceof MeiMeiCrowDomainEntity meiMeiCrowDomain) {
			String animation = meiMeiCrowDomain.getSyncedAnimation();
			if (!animation.equals("undefined")) {
				meiMeiCrowDomain.setAnimation("undefined");
				meiMeiCrowDomain.animationprocedure = animation;
			}
		}
		// The avian eye block repeats the same hand-off. Each class is handled by its own copy of
		// this logic, so adding an entity type means adding another block like it.
		if (event.getEntity() instanceof AvianEyeEntity avianEye) {
			String animation = avianEye.getSyncedAnimation();
			if (!animation.equals("undefined")) {
				avianEye.setAnimation("undefined");
				avianEye.animationprocedure = animation;
			}
		}
	}
}
