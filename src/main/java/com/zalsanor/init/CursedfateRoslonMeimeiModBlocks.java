/*
 * Declares the block registry for the "zalsanor" namespace and queues three block entries on it.
 * Each entry is built lazily by its supplier when the registry fires. The RegistryObject fields
 * only resolve once REGISTRY has been registered with the mod event bus, so calling get() on them
 * earlier fails.
 */
package com.zalsanor.init;

import com.zalsanor.block.MeiMeiDomainGroundBlock;
import com.zalsanor.block.MeiMeiDomainWallBlock;
import com.zalsanor.block.RoslonDomainBlock;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateRoslonMeimeiModBlocks {
	public static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, "zalsanor");
	/**
	 * Each supplier returns a fresh block instance, and the string becomes the path of the block's
	 * id under zalsanor.
	 */
	public static final RegistryObject<Block> MEI_MEI_DOMAIN_GROUND = REGISTRY.register("mei_mei_domain_ground", () -> new MeiMeiDomainGroundBlock());
	public static final RegistryObject<Block> MEI_MEI_DOMAIN_WALL = REGISTRY.register("mei_mei_domain_wall", () -> new MeiMeiDomainWallBlock());
	public static final RegistryObject<Block> ROSLON_DOMAIN = REGISTRY.register("roslon_domain", () -> new RoslonDomainBlock());
}
