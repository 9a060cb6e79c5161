// Stand-in for Forge's NetworkEvent.Context: who sent a packet, and its main-thread work.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
	public static class Context {
		private final ServerPlayer sender;
		private boolean packetHandled;

		public Context(ServerPlayer sender) {
			this.sender = sender;
		}

		/** The sending player, on the server; null for a packet the client received. */
		public ServerPlayer getSender() {
			return sender;
		}

		/** Packets are handled on the main thread here, so the work runs at once. */
		public void enqueueWork(Runnable work) {
			work.run();
		}

		public void setPacketHandled(boolean value) {
			packetHandled = value;
		}
	}
}
