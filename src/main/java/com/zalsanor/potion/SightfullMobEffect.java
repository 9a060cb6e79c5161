/*
 * Neutral mob effect with an empty curative list that forwards its m_6742_ callback to
 * SightfullOnEffectActiveTickProcedure and its m_6386_ callback, after the base handling, to
 * SightfullEffectExpiresProcedure, passing only the entity and ignoring the amplifier.
 */
package com.zalsanor.potion;

import com.zalsanor.procedures.SightfullEffectExpiresProcedure;
import com.zalsanor.procedures.SightfullOnEffectActiveTickProcedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;

public class SightfullMobEffect extends MobEffect {
	public SightfullMobEffect() {
		super(MobEffectCategory.NEUTRAL, -6736897);
	}

	/**
	 * A new empty list on each call means no item is registered as curing this effect.
	 */
	@Override
	public List<ItemStack> getCurativeItems() {
		return new ArrayList<>();
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier) {
		SightfullOnEffectActiveTickProcedure.execute(entity);
	}

	@Override
	public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
		super.m_6386_(entity, attributeMap, amplifier);
		SightfullEffectExpiresProcedure.execute(entity);
	}

	/**
	 * Ignores both arguments and answers true in every case.
	 */
	@Override
	public boolean m_6584_(int duration, int amplifier) {
		return true;
	}
}
