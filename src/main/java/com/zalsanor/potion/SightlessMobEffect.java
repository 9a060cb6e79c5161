/*
 * Neutral mob effect, built with the same category and colour value as SightfullMobEffect, that
 * hands three callbacks to procedures: m_6385_ to the started procedure, m_6742_ to the tick
 * procedure and m_6386_ to the expiry procedure. Only the entity is passed on, while the amplifier
 * and attribute map stay with the base class.
 */
package com.zalsanor.potion;

import com.zalsanor.procedures.SightlessEffectExpiresProcedure;
import com.zalsanor.procedures.SightlessEffectStartedappliedProcedure;
import com.zalsanor.procedures.SightlessOnEffectActiveTickProcedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;

public class SightlessMobEffect extends MobEffect {
	public SightlessMobEffect() {
		super(MobEffectCategory.NEUTRAL, -6736897);
	}

	@Override
	public List<ItemStack> getCurativeItems() {
		return new ArrayList<>();
	}

	@Override
	public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
		// The base class handles the attribute map first, so the procedure sees the entity after
		// that step.
		super.m_6385_(entity, attributeMap, amplifier);
		SightlessEffectStartedappliedProcedure.execute(entity);
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier) {
		SightlessOnEffectActiveTickProcedure.execute(entity);
	}

	@Override
	public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
		super.m_6386_(entity, attributeMap, amplifier);
		SightlessEffectExpiresProcedure.execute(entity);
	}

	@Override
	public boolean m_6584_(int duration, int amplifier) {
		return true;
	}
}
