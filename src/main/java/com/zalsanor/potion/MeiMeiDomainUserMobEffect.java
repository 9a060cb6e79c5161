/*
 * A neutral status effect with no per-tick work; only its removal matters, which runs
 * MeiMeiDomainUserEffectExpiresProcedure with the holder's level and the holder.
 */
package com.zalsanor.potion;

import com.zalsanor.procedures.MeiMeiDomainUserEffectExpiresProcedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;

public class MeiMeiDomainUserMobEffect extends MobEffect {
	public MeiMeiDomainUserMobEffect() {
		super(MobEffectCategory.NEUTRAL, -6736897);
	}

	/**
	 * An empty list means no curative item removes it.
	 */
	@Override
	public List<ItemStack> getCurativeItems() {
		return new ArrayList<>();
	}

	/**
	 * Super clears attribute modifiers first; the procedure then takes the level from the entity.
	 */
	@Override
	public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
		super.m_6386_(entity, attributeMap, amplifier);
		MeiMeiDomainUserEffectExpiresProcedure.execute(entity.m_9236_(), entity);
	}
}
