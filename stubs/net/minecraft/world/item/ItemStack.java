// Stand-in for Minecraft's ItemStack (the host, not rebuilt here): an item, a count and its components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

	/**
	 * Id, count, and the components as plain text: the name, the lore lines, the head's player and
	 * each enchantment as "id level". Styles are not kept.
	 */
	public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.STRING.fieldOf("id").forGetter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()),
		Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
		Codec.STRING.optionalFieldOf("name", "").forGetter(stack -> text(stack.get(DataComponents.CUSTOM_NAME))),
		Codec.STRING.listOf().optionalFieldOf("lore", List.of()).forGetter(ItemStack::loreText),
		Codec.STRING.optionalFieldOf("profile", "").forGetter(stack -> stack.get(DataComponents.PROFILE) == null ? ""
			: stack.get(DataComponents.PROFILE).id().toString()),
		Codec.STRING.listOf().optionalFieldOf("enchantments", List.of()).forGetter(ItemStack::enchantmentText))
		.apply(instance, ItemStack::decoded));

	private final Item item;
	private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
	private int count;

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item.asItem();
		this.count = count;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		if (this != EMPTY) {
			this.count = count;
		}
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		setCount(count - amount);
	}

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public int getMaxStackSize() {
		// Reads only the item's default; the game reads the stack's own max-stack-size component,
		// which can differ per stack.
		return item.getDefaultMaxStackSize();
	}

	public ItemStack copy() {
		return copyWithCount(getCount());
	}

	public ItemStack copyWithCount(int amount) {
		if (isEmpty() || amount <= 0) {
			return EMPTY;
		}
		ItemStack copy = new ItemStack(item, amount);
		components.forEach((type, value) -> copy.components.put(type, value instanceof Map<?, ?> map ? new LinkedHashMap<>(map) : value));
		return copy;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<T> type) {
		// Gives only components set on this stack and null otherwise; the game falls back to the
		// item's default components, so an unenchanted stack there yields an empty enchantment
		// list, not null.
		return (T) components.get(type);
	}

	public <T> void set(DataComponentType<T> type, T value) {
		if (this == EMPTY) {
			return;
		}
		if (value == null) {
			components.remove(type);
		} else {
			components.put(type, value);
		}
	}

	public Component getHoverName() {
		Component name = get(DataComponents.CUSTOM_NAME);
		return name != null ? name : item.getName();
	}

	public void enchant(Holder<Enchantment> enchantment, int level) {
		Map<Holder<Enchantment>, Integer> enchantments = get(DataComponents.ENCHANTMENTS);
		if (enchantments == null) {
			enchantments = new LinkedHashMap<>();
			set(DataComponents.ENCHANTMENTS, enchantments);
		}
		// Overwrites any earlier level, so Sharpness 5 then 3 leaves 3; the game's enchant keeps
		// the higher of the two.
		enchantments.put(enchantment, level);
	}

	public Map<DataComponentType<?>, Object> components() {
		return components;
	}

	public static boolean matches(ItemStack first, ItemStack second) {
		return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
	}

	public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
		// Compares components as text in insertion order, so two names that differ only in style
		// match, and the same components set in another order do not; the game compares components
		// with equals.
		return first.getItem() == second.getItem() && componentsText(first).equals(componentsText(second));
	}

	private static String componentsText(ItemStack stack) {
		StringBuilder text = new StringBuilder();
		stack.components.forEach((type, value) -> text.append(type.name()).append('=')
			.append(value instanceof Component component ? component.getString() : Objects.toString(value)).append(';'));
		return text.toString();
	}

	private static String text(Component component) {
		return component == null ? "" : component.getString();
	}

	private static List<String> loreText(ItemStack stack) {
		ItemLore lore = stack.get(DataComponents.LORE);
		return lore == null ? List.of() : lore.lines().stream().map(Component::getString).toList();
	}

	private static List<String> enchantmentText(ItemStack stack) {
		Map<Holder<Enchantment>, Integer> enchantments = stack.get(DataComponents.ENCHANTMENTS);
		List<String> out = new ArrayList<>();
		if (enchantments != null) {
			enchantments.forEach((holder, level) -> out.add(((Holder.Reference<Enchantment>) holder).getRegisteredName() + " " + level));
		}
		return out;
	}

	private static ItemStack decoded(String id, int count, String name, List<String> lore, String profile,
		List<String> enchantments) {
		Identifier parsed = Identifier.tryParse(id);
		Item item = parsed == null ? null : BuiltInRegistries.ITEM.getValue(parsed);
		if (item == null || item == Items.AIR || count <= 0) {
			return EMPTY;
		}
		ItemStack stack = new ItemStack(item, count);
		if (!name.isEmpty()) {
			stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
		}
		if (!lore.isEmpty()) {
			stack.set(DataComponents.LORE, new ItemLore(lore.stream().map(line -> (Component) Component.literal(line)).toList()));
		}
		if (!profile.isEmpty()) {
			stack.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(UUID.fromString(profile)));
		}
		for (String enchantment : enchantments) {
			String[] parts = enchantment.split(" ");
			RegistryAccess.BUILTIN.lookupOrThrow(Registries.ENCHANTMENT).get(Identifier.tryParse(parts[0]))
				.ifPresent(holder -> stack.enchant((Holder<Enchantment>) (Holder<?>) holder, Integer.parseInt(parts[1])));
		}
		return stack;
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
