/*
 * Registers nineteen sound events under zalsanor. In every entry the registry name and the path of
 * the event's own ResourceLocation are the same string, so the id used to look up the event and
 * the id it plays under agree.
 */
package com.zalsanor.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateRoslonMeimeiModSounds {
	/**
	 * The namespace here matches the one written into every ResourceLocation below. If the two
	 * diverged, the registered name and the event's location would differ.
	 */
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "zalsanor");
	/**
	 * Each supplier hands a ResourceLocation to m_262824_ to build the SoundEvent. The path must
	 * also appear as a key in the mod's sounds definition for any audio to play.
	 */
	public static final RegistryObject<SoundEvent> SILENCE = REGISTRY.register("silence", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "silence")));
	/**
	 * MONEYMONEY and MONEYMONEY_SILENT are separate ids, so each resolves to its own sound
	 * definition entry.
	 */
	public static final RegistryObject<SoundEvent> MONEYMONEY = REGISTRY.register("moneymoney", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "moneymoney")));
	public static final RegistryObject<SoundEvent> CAW = REGISTRY.register("caw", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "caw")));
	public static final RegistryObject<SoundEvent> BIRD_RELEASE = REGISTRY.register("bird_release", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "bird_release")));
	public static final RegistryObject<SoundEvent> PANIC_CAW = REGISTRY.register("panic_caw", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "panic_caw")));
	public static final RegistryObject<SoundEvent> FLOCK = REGISTRY.register("flock", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "flock")));
	/**
	 * The two crow hit sounds are independent events, and nothing in this class picks between
	 * them.
	 */
	public static final RegistryObject<SoundEvent> CROWHIT1 = REGISTRY.register("crowhit1", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "crowhit1")));
	public static final RegistryObject<SoundEvent> CROWHIT2 = REGISTRY.register("crowhit2", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "crowhit2")));
	/**
	 * The AIR and GROUND smash variants are distinct events whose ids differ only in their suffix.
	 */
	public static final RegistryObject<SoundEvent> AXE_MACE_SMASH_AIR = REGISTRY.register("axe_mace_smash_air", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "axe_mace_smash_air")));
	public static final RegistryObject<SoundEvent> AXE_MACE_SMASH_GROUND = REGISTRY.register("axe_mace_smash_ground", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "axe_mace_smash_ground")));
	public static final RegistryObject<SoundEvent> DOMAIN_COIN = REGISTRY.register("domain_coin", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "domain_coin")));
	public static final RegistryObject<SoundEvent> DOMAIN_PING = REGISTRY.register("domain_ping", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "domain_ping")));
	/**
	 * DOMAIN_PING_LOUD carries no volume of its own here. Any difference from DOMAIN_PING comes
	 * from its sound definition or from the volume given when it is played.
	 */
	public static final RegistryObject<SoundEvent> DOMAIN_PING_LOUD = REGISTRY.register("domain_ping_loud", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "domain_ping_loud")));
	/**
	 * DOMAIN2 and DOMAINSHATTERMEIMEI follow the same one-line pattern. The constant name,
	 * registry name and path must be kept in step when copying an entry.
	 */
	public static final RegistryObject<SoundEvent> DOMAIN2 = REGISTRY.register("domain2", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "domain2")));
	public static final RegistryObject<SoundEvent> DOMAINSHATTERMEIMEI = REGISTRY.register("domainshattermeimei", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "domainshattermeimei")));
	public static final RegistryObject<SoundEvent> MONEYMONEY_SILENT = REGISTRY.register("moneymoney_silent", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "moneymoney_silent")));
	public static final RegistryObject<SoundEvent> ITEM_ACQ = REGISTRY.register("item_acq", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "item_acq")));
	/**
	 * Adding a sound takes one more line like these, plus a matching key in the sounds definition.
	 */
	public static final RegistryObject<SoundEvent> DOMAIN_VOICE = REGISTRY.register("domain_voice", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "domain_voice")));
	public static final RegistryObject<SoundEvent> DOMAIN_VOICE2 = REGISTRY.register("domain_voice2", () -> SoundEvent.m_262824_(new ResourceLocation("zalsanor", "domain_voice2")));

}
