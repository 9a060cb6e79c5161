// Stand-in for Minecraft's ItemStack: an item by id.
package net.minecraft.world.item;

public class ItemStack {
	private final String item;

	public ItemStack(String item) {
		this.item = item;
	}

	@Override
	public String toString() {
		return item;
	}
}
