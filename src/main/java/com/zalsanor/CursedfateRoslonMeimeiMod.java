/*
 * Sets the mod up when the loader constructs it: the constructor attaches the sound, block, block
 * entity, entity and mob effect registers to the mod event bus, then registers the crow camera
 * messages on one shared network channel. addNetworkMessage takes every message ID from a single
 * counter, so each message's ID depends on the order of calls.
 */
package com.zalsanor;

import com.zalsanor.init.CursedfateRoslonMeimeiModBlocks;
import com.zalsanor.init.CursedfateRoslonMeimeiModEntities;
import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;
import com.zalsanor.init.CursedfateRoslonMeimeiModSounds;
import com.zalsanor.network.MeiMeiCrowCameraMessages;
import com.zalsanor.registry.CursedfateRoslonMeimeiBlockEntities;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod("zalsanor")
public class CursedfateRoslonMeimeiMod {
	public static final String MODID = "zalsanor";
	private static final String PROTOCOL_VERSION = "1";
	/**
	 * Both predicates compare against "1", so a client and server connect on this channel only
	 * when both report the same PROTOCOL_VERSION.
	 */
	public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
	private static int messageID = 0;

	public CursedfateRoslonMeimeiMod() {
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		CursedfateRoslonMeimeiModSounds.REGISTRY.register(bus);
		CursedfateRoslonMeimeiModBlocks.REGISTRY.register(bus);
		CursedfateRoslonMeimeiBlockEntities.REGISTRY.register(bus);
		CursedfateRoslonMeimeiModEntities.REGISTRY.register(bus);
		CursedfateRoslonMeimeiModMobEffects.REGISTRY.register(bus);
		MeiMeiCrowCameraMessages.register();
	}

	/**
	 * IDs count up from 0: the first call gets 0, the second 1, and so on, so both sides must
	 * register the same messages in the same order.
	 */
	public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> messageConsumer) {
		PACKET_HANDLER.registerMessage(messageID, messageType, encoder, decoder, messageConsumer);
		messageID++;
	}
}
