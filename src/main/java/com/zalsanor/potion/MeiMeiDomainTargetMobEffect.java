/*
 * A neutral status effect that runs MeiMeiDomainTargetOnEffectActiveTickProcedure on each active
 * tick and MeiMeiDomainTargetEffectExpiresProcedure when it is removed.
 */
package com.zalsanor.potion;

import com.zalsanor.procedures.MeiMeiDomainTargetEffectExpiresProcedure;
import com.zalsanor.procedures.MeiMeiDomainTargetOnEffectActiveTickProcedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;

public class MeiMeiDomainTargetMobEffect extends MobEffect {
	public MeiMeiDomainTargetMobEffect() {
		super(MobEffectCategory.NEUTRAL, -6736897);
	}

	/**
	 * An empty list means no curative item, such as milk, clears this effect.
	 */
	@Override
	public List<ItemStack> getCurativeItems() {
		return new ArrayList<>();
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier) {
		MeiMeiDomainTargetOnEffectActiveTickProcedure.execute(entity);
	}

	/**
	 * Called when the effect leaves the entity; super drops the effect's attribute modifiers
	 * before the expiry procedure runs.
	 */
	@Override
	public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
		super.m_6386_(entity, attributeMap, amplifier);
		MeiMeiDomainTargetEffectExpiresProcedure.execute(entity);
	}

	/**
	 * Returns true for any duration and amplifier, so the tick procedure runs every tick.
	 */
	@Override
	public boolean m_6584_(int duration, int amplifier) {
		return true;
	}
}
