/*
 * Registers one block entity type, "roslon_domain", in the "zalsanor" namespace, with instances
 * made by RoslonDomainBlockEntity's constructor.
 */
package com.zalsanor.registry;

import com.zalsanor.block.entity.RoslonDomainBlockEntity;
import com.zalsanor.init.CursedfateRoslonMeimeiModBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateRoslonMeimeiBlockEntities {

	/**
	 * Entries are created only after this register is attached to an event bus.
	 */
	public static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister
			.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "zalsanor");
	/**
	 * The block is looked up inside the supplier, so it is read at registration time, after blocks
	 * exist.
	 */
	public static final RegistryObject<BlockEntityType<RoslonDomainBlockEntity>> ROSLON_DOMAIN = REGISTRY
			.register("roslon_domain", () -> BlockEntityType.Builder
					.m_155273_(RoslonDomainBlockEntity::new, CursedfateRoslonMeimeiModBlocks.ROSLON_DOMAIN.get()).m_58966_(null));
}
