/*
 * Defines two boolean game rules, both defaulting to true and placed under the PLAYER category.
 */
package com.zalsanor.init;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class CursedfateRoslonMeimeiModGameRules {
	/**
	 * The string is the rule name that commands such as /gamerule use, so renaming it leaves
	 * worlds' stored values under the old name.
	 */
	public static final GameRules.Key<GameRules.BooleanValue> MEI_MEI_WORLD_DESTRUCTION = GameRules.m_46189_("meiMeiWorldDestruction", GameRules.Category.PLAYER,
			GameRules.BooleanValue.m_46250_(true));
	public static final GameRules.Key<GameRules.BooleanValue> MEI_MEI_DOMAIN_FX = GameRules.m_46189_("meiMeiDomainFX", GameRules.Category.PLAYER,
			GameRules.BooleanValue.m_46250_(true));

}
