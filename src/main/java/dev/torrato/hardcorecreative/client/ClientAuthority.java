package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.net.ClientAuthorityPayload;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;

/**
 * Client-local cache of the server's advertised authority. Holds {@link
 * ClientAuthorityPayload#NONE} until a payload arrives; the server remains the enforcing side.
 */
public final class ClientAuthority {
  /**
   * Volatile because payloads may be accepted on the network thread while render code reads on the
   * client thread; each read sees one whole payload.
   */
  private static volatile ClientAuthorityPayload current = ClientAuthorityPayload.NONE;

  private ClientAuthority() {}

  /** Records the server's advertised authority, or clears it when sent null. */
  public static void accept(ClientAuthorityPayload payload) {
    current = payload == null ? ClientAuthorityPayload.NONE : payload;
  }

  /** Forgets the advertised authority. */
  public static void clear() {
    current = ClientAuthorityPayload.NONE;
  }

  public static ClientAuthorityPayload current() {
    return current;
  }

  public static Rank rank() {
    return current.rank();
  }

  /** Whether the server advertised {@code permission} for this player. */
  public static boolean can(RankPermission permission) {
    return current.can(permission);
  }

  /** Whether the client is authorised and has the creative permission needed for game-master blocks. */
  public static boolean mayUseGameMasterBlocks() {
    // Both checks are needed: a permission alone is not enough without the authorised flag.
    return current.authorized() && current.can(RankPermission.USE_CREATIVE);
  }

  /** Whether the server allows the panel key. */
  public static boolean panelKeyAllowed() {
    return current.panelKey();
  }
}
