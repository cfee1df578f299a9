// Stand-in for Minecraft's Identifier (the host, not rebuilt here): a namespace and a path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	/**
	 * Accepts any text here, unlike Minecraft's, which throws on characters an id does not allow.
	 */
	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	/** Null when the text is not a valid id (lower-case letters, digits and _ - . / only). */
	public static Identifier tryParse(String text) {
		if (text == null) {
			return null;
		}
		int colon = text.indexOf(':');
		String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
		String path = colon < 0 ? text : text.substring(colon + 1);
		if (namespace.isEmpty() || path.isEmpty() || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
			return null;
		}
		return new Identifier(namespace, path);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
