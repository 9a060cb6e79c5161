// Stand-in for Minecraft's MobEffects: the vanilla effects the mod and its procedures use.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
	public static final MobEffect f_19610_ = ForgeRegistries.MOB_EFFECTS.add(new ResourceLocation("blindness"), new MobEffect(MobEffectCategory.HARMFUL, 2039587));
	public static final MobEffect f_19619_ = ForgeRegistries.MOB_EFFECTS.add(new ResourceLocation("glowing"), new MobEffect(MobEffectCategory.NEUTRAL, 9740385));
}
