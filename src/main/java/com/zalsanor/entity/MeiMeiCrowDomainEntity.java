/*
 * A flying GeckoLib monster that runs MeiMeiCrowDomainOnEntityTickUpdateProcedure after each
 * vanilla tick and has no death hook of its own. Its animation is split between a movement
 * controller that loops fly and a procedure controller for one-shots. The animationprocedure field
 * chooses between them: "empty" means fly, and any other name is played once and then cleared back
 * to "empty". Synced entity data also holds an animation name and a texture name.
 */
package com.zalsanor.entity;

import com.zalsanor.init.CursedfateRoslonMeimeiModEntities;
import com.zalsanor.procedures.MeiMeiCrowDomainOnEntityTickUpdateProcedure;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MeiMeiCrowDomainEntity extends Monster implements GeoEntity {
	public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(MeiMeiCrowDomainEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(MeiMeiCrowDomainEntity.class, EntityDataSerializers.f_135030_);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * A plain field, not entity data, so a value set here on one side does not reach the other
	 * side through this field.
	 */
	public String animationprocedure = "empty";

	public MeiMeiCrowDomainEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(CursedfateRoslonMeimeiModEntities.MEI_MEI_CROW_DOMAIN.get(), world);
	}

	public MeiMeiCrowDomainEntity(EntityType<MeiMeiCrowDomainEntity> type, Level world) {
		super(type, world);
		// Flies: the tick procedure drives its motion.
		m_20242_(true);
	}

	/**
	 * Defaults are ANIMATION "undefined" and TEXTURE "meimei_crow_domain"; getSyncedAnimation
	 * returns "undefined" until setAnimation stores another name.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(ANIMATION, "undefined");
		this.f_19804_.m_135372_(TEXTURE, "meimei_crow_domain");
	}

	public String getTexture() {
		return this.f_19804_.m_135370_(TEXTURE);
	}

	public String getSyncedAnimation() {
		return this.f_19804_.m_135370_(ANIMATION);
	}

	/**
	 * Writes only the synced value; animationprocedure is not touched, so this call does not by
	 * itself start a one-shot here.
	 */
	public void setAnimation(String animation) {
		this.f_19804_.m_135381_(ANIMATION, animation);
	}

	/**
	 * The procedure runs after the vanilla tick, every tick.
	 */
	@Override
	public void m_6075_() {
		super.m_6075_();
		MeiMeiCrowDomainOnEntityTickUpdateProcedure.execute(this);
	}

	public static void init() {
		// No natural spawns.
	}

	/**
	 * Max health 10; every other attribute keeps the mob defaults.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 10);
	}

	/**
	 * Yields to the procedure controller by returning STOP whenever a one-shot name is stored.
	 */
	private PlayState movementPredicate(AnimationState<MeiMeiCrowDomainEntity> event) {
		if (this.animationprocedure.equals("empty"))
			return event.setAndContinue(RawAnimation.begin().thenLoop("fly"));
		return PlayState.STOP;
	}

	private PlayState procedurePredicate(AnimationState<MeiMeiCrowDomainEntity> event) {
		if (this.animationprocedure.equals("empty"))
			return PlayState.STOP;
		// A one-shot starts only from a stopped controller, so this predicate never cuts short one
		// that is already playing.
		if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
			event.getController().setAnimation(RawAnimation.begin().thenPlay(this.animationprocedure));
			// Still stopped: the same animation was set again, so the one-shot has finished.
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
				this.animationprocedure = "empty";
				event.getController().forceAnimationReset();
			}
		}
		return PlayState.CONTINUE;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		data.add(new AnimationController<>(this, "movement", 4, this::movementPredicate));
		data.add(new AnimationController<>(this, "procedure", 4, this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
