/*
 * Encodes ModSettings for both the panel sync and the settings update packets, so those two share
 * one wire layout. The flag set becomes a var-long bitmask, owner strings are length-capped, and
 * the preset is shifted by one so that null fits as 0; for example the first preset travels as 1,
 * and a decoded 0 or an id past the last preset comes back null. Decoding reads the eleven fields
 * in the listed order and passes them to the ModSettings constructor.
 */
package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Language;
import dev.torrato.hardcorecreative.log.LogOptions;
import dev.torrato.hardcorecreative.permission.OwnerMode;
import dev.torrato.hardcorecreative.permission.Rank;

import io.netty.buffer.ByteBuf;

import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

final class SettingsCodec {

    /**
     * The set goes out as the long from ModSettings.bitsOf and is rebuilt by flagsFromBits, so up
     * to 64 settings can be sent.
     */
    private static final StreamCodec<ByteBuf, Set<Setting>> FLAGS =
            ByteBufCodecs.VAR_LONG.map(ModSettings::flagsFromBits, ModSettings::bitsOf);

    // Owner name up to 16 characters, owner UUID as its 36-character string.
    private static final StreamCodec<ByteBuf, String> OWNER_NAME =
            ByteBufCodecs.stringUtf8(ModSettings.MAX_OWNER_NAME_LENGTH);
    private static final StreamCodec<ByteBuf, String> OWNER_UUID =
            ByteBufCodecs.stringUtf8(ModSettings.MAX_OWNER_UUID_LENGTH);

    // Id 0 stands for no preset; presets are sent as ordinal + 1.
    private static final StreamCodec<ByteBuf, ConfigPreset> PRESET = ByteBufCodecs.idMapper(
            id -> id <= 0 || id > ConfigPreset.values().length ? null : ConfigPreset.values()[id - 1],
            preset -> preset == null ? 0 : preset.ordinal() + 1);

    /**
     * Field order here is the wire order; changing it, or the ModSettings constructor's
     * parameters, breaks reading packets from the other side.
     */
    static final StreamCodec<ByteBuf, ModSettings> INSTANCE = StreamCodec.composite(
            FLAGS, ModSettings::enabled,
            Rank.STREAM_CODEC, ModSettings::defaultRank,
            Rank.STREAM_CODEC, ModSettings::lanGuestRank,
            Rank.STREAM_CODEC, ModSettings::panelMinimumRank,
            OwnerMode.STREAM_CODEC, ModSettings::ownerMode,
            OWNER_NAME, ModSettings::serverOwnerName,
            OWNER_UUID, ModSettings::serverOwnerUuid,
            ByteBufCodecs.VAR_INT, ModSettings::adminPermissionLevel,
            LogOptions.STREAM_CODEC, ModSettings::log,
            Language.STREAM_CODEC, ModSettings::language,
            PRESET, ModSettings::preset,
            ModSettings::new);

    private SettingsCodec() {
    }
}
