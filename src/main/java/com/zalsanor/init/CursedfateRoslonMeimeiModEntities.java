/*
 * Registers four living entity types under zalsanor and wires their setup into two mod lifecycle
 * events. Each type's builder chain is handed to register, which holds off building it until the
 * registry fires. On common setup, each entity class's static init runs as queued work. On
 * attribute creation, each type is paired with the attribute map from its class's
 * createAttributes. Both handlers call get() on the RegistryObjects, so entity registration must
 * have completed before either event arrives.
 */
package com.zalsanor.init;

import com.zalsanor.entity.AvianEyeEntity;
import com.zalsanor.entity.MeiMeiCrowCameraEntity;
import com.zalsanor.entity.MeiMeiCrowDomainEntity;
import com.zalsanor.entity.MeiMeiCrowEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class CursedfateRoslonMeimeiModEntities {
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "zalsanor");
	/**
	 * Tracking range 64 and update interval 3 control syncing to clients; setCustomClientFactory
	 * gives the client a constructor reference to build the entity from the spawn packet.
	 */
	public static final RegistryObject<EntityType<MeiMeiCrowEntity>> MEI_MEI_CROW = register("mei_mei_crow",
			EntityType.Builder.<MeiMeiCrowEntity>m_20704_(MeiMeiCrowEntity::new, MobCategory.MONSTER)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(MeiMeiCrowEntity::new)
					.m_20699_(0.4f, 0.5f));
	/**
	 * The camera type matches MEI_MEI_CROW except for a tracking range of 100 instead of 64, so
	 * clients keep it synced at a greater distance.
	 */
	public static final RegistryObject<EntityType<MeiMeiCrowCameraEntity>> MEI_MEI_CROW_CAMERA = register("mei_mei_crow_camera",
			EntityType.Builder.<MeiMeiCrowCameraEntity>m_20704_(MeiMeiCrowCameraEntity::new, MobCategory.MONSTER)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(100).setUpdateInterval(3).setCustomClientFactory(MeiMeiCrowCameraEntity::new)
					.m_20699_(0.4f, 0.5f));
	/**
	 * The settings are those of MEI_MEI_CROW, with m_20719_() added to the chain before m_20699_.
	 */
	public static final RegistryObject<EntityType<MeiMeiCrowDomainEntity>> MEI_MEI_CROW_DOMAIN = register("mei_mei_crow_domain",
			EntityType.Builder.<MeiMeiCrowDomainEntity>m_20704_(MeiMeiCrowDomainEntity::new, MobCategory.MONSTER)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(MeiMeiCrowDomainEntity::new)
					.m_20719_().m_20699_(0.4f, 0.5f));
	/**
	 * Also adds m_20719_(), and passes 0.1f and 1f to m_20699_ where the other three types pass
	 * 0.4f and 0.5f.
	 */
	public static final RegistryObject<EntityType<AvianEyeEntity>> AVIAN_EYE = register("avian_eye",
			EntityType.Builder.<AvianEyeEntity>m_20704_(AvianEyeEntity::new, MobCategory.MONSTER)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(AvianEyeEntity::new)
					.m_20719_().m_20699_(0.1f, 1f));

	/**
	 * The builder is captured and only finished inside the supplier, with registryname passed to
	 * m_20712_. Building therefore happens when the registry runs, not when this class loads.
	 */
	private static <T extends Entity> RegistryObject<EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
		return REGISTRY.register(registryname, () -> entityTypeBuilder.m_20712_(registryname));
	}

	@SubscribeEvent
	public static void init(FMLCommonSetupEvent event) {
		// enqueueWork runs the four init calls later as a single task in the listed order, rather
		// than inside the setup event handler itself.
		event.enqueueWork(() -> {
			MeiMeiCrowEntity.init();
			MeiMeiCrowCameraEntity.init();
			MeiMeiCrowDomainEntity.init();
			AvianEyeEntity.init();
		});
	}

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// Each createAttributes() result is finished with m_22265_() before being stored for its
		// type; one put per type, four in all.
		event.put(MEI_MEI_CROW.get(), MeiMeiCrowEntity.createAttributes().m_22265_());
		event.put(MEI_MEI_CROW_CAMERA.get(), MeiMeiCrowCameraEntity.createAttributes().m_22265_());
		event.put(MEI_MEI_CROW_DOMAIN.get(), MeiMeiCrowDomainEntity.createAttributes().m_22265_());
		event.put(AVIAN_EYE.get(), AvianEyeEntity.createAttributes().m_22265_());
	}
}
