// Stand-in for Forge's LazyOptional: a capability's value, or nothing.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
	private final T value;

	private LazyOptional(T value) {
		this.value = value;
	}

	/**
	 * Takes the value itself, where Forge's of takes a supplier that is resolved lazily.
	 */
	public static <T> LazyOptional<T> of(T value) {
		return new LazyOptional<>(value);
	}

	public boolean isPresent() {
		return value != null;
	}

	public void ifPresent(java.util.function.Consumer<T> consumer) {
		if (value != null)
			consumer.accept(value);
	}

	public T orElse(T other) {
		return value != null ? value : other;
	}
}
