// Stand-in for Forge's PlayMessages: the spawn message a client-side entity factory gets.
package net.minecraftforge.network;

public class PlayMessages {
	public static class SpawnEntity {
		private final int entityId;

		public SpawnEntity(int entityId) {
			this.entityId = entityId;
		}

		public int getEntityId() {
			return entityId;
		}
	}
}
