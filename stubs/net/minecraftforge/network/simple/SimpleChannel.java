// Stand-in for Forge's SimpleChannel. Every packet is encoded to bytes with its message id, decoded by
// the id's decoder and handed to its handler: client to server with the sending player in the
// context, server to client with none. One world serves both sides (single-player).
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
	private final ResourceLocation name;
	private final List<Message<?>> messages = new ArrayList<>();
	public final List<String> log = new ArrayList<>();

	public SimpleChannel(ResourceLocation name) {
		this.name = name;
	}

	private record Message<T>(int id, Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
	}

	public <T> void registerMessage(int id, Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
		for (Message<?> m : messages)
			if (m.id() == id || m.type() == type)
				throw new IllegalArgumentException("Duplicate message id " + id + " or type " + type.getName() + " on " + name);
		messages.add(new Message<>(id, type, encoder, decoder, handler));
	}

	public List<Class<?>> messageTypes() {
		return messages.stream().<Class<?>>map(Message::type).toList();
	}

	public <M> void sendToServer(M message) {
		deliver(message, (ServerPlayer) Minecraft.m_91087_().f_91074_);
	}

	/** Only the local client is connected, so a packet for any other player reaches nobody. */
	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		if (target.player == Minecraft.m_91087_().f_91074_)
			deliver(message, null);
	}

	/**
	 * Encoding, decoding and the handler all run inside the send call on the caller's thread, so
	 * the handler has finished when send returns; Forge writes the packet to the connection and
	 * handles it later on the receiving side.
	 */
	@SuppressWarnings("unchecked")
	private <M> void deliver(M message, ServerPlayer sender) {
		Message<M> found = (Message<M>) messages.stream().filter(m -> m.type() == message.getClass()).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name));
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		buf.writeByte(found.id());
		found.encoder().accept(message, buf);
		int size = buf.readableBytes();
		Message<M> decoding = (Message<M>) messages.get(indexOf(buf.readByte()));
		M decoded = decoding.decoder().apply(buf);
		if (buf.readableBytes() != 0)
			throw new IllegalStateException("Packet " + found.type().getSimpleName() + " was larger than I expected, found " + buf.readableBytes() + " bytes extra");
		log.add((sender == null ? "to client " : "to server ") + found.type().getSimpleName() + " (" + size + " bytes)");
		NetworkEvent.Context context = new NetworkEvent.Context(sender);
		decoding.handler().accept(decoded, () -> context);
	}

	private int indexOf(int id) {
		for (int i = 0; i < messages.size(); i++)
			if (messages.get(i).id() == id)
				return i;
		throw new IllegalArgumentException("Unknown message id " + id);
	}
}
