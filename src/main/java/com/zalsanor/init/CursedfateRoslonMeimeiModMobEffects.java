/*
 * Registers four mob effects under zalsanor, each constructed by its own effect class when the
 * deferred registry fires.
 */
package com.zalsanor.init;

import com.zalsanor.potion.MeiMeiDomainTargetMobEffect;
import com.zalsanor.potion.MeiMeiDomainUserMobEffect;
import com.zalsanor.potion.SightfullMobEffect;
import com.zalsanor.potion.SightlessMobEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateRoslonMeimeiModMobEffects {
	/**
	 * Each string below is the effect's saved id. Renaming one means effects already stored on
	 * entities under the old id no longer resolve.
	 */
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "zalsanor");
	public static final RegistryObject<MobEffect> SIGHTLESS = REGISTRY.register("sightless", () -> new SightlessMobEffect());
	public static final RegistryObject<MobEffect> MEI_MEI_DOMAIN_USER = REGISTRY.register("mei_mei_domain_user", () -> new MeiMeiDomainUserMobEffect());
	public static final RegistryObject<MobEffect> MEI_MEI_DOMAIN_TARGET = REGISTRY.register("mei_mei_domain_target", () -> new MeiMeiDomainTargetMobEffect());
	public static final RegistryObject<MobEffect> SIGHTFULL = REGISTRY.register("sightfull", () -> new SightfullMobEffect());
}
