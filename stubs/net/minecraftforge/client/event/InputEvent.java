// Stand-in for Forge's InputEvent.InteractionKeyMappingTriggered: an attack or use key press.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
	public static class InteractionKeyMappingTriggered extends InputEvent {
		private final boolean attack;
		private boolean swingHand = true;

		public InteractionKeyMappingTriggered(boolean attack) {
			this.attack = attack;
		}

		public boolean isAttack() {
			return attack;
		}

		/**
		 * The value is stored but never read in this stub; in Forge it decides whether the hand
		 * swings.
		 */
		public void setSwingHand(boolean value) {
			swingHand = value;
		}
	}
}
