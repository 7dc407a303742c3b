/*
 * Carries one player's combat snapshot from server to client: a state ordinal, an intensity score,
 * a hostile count, four flags and an optional structure id. STREAM_CODEC writes the fields in
 * declaration order, and its reader rebuilds them in that same order, so any new field must sit at
 * the same position in both lambdas. state() and structure() turn the raw wire values back into a
 * CombatState and a ResourceLocation.
 */
package com.norrenor.battlemusiccrescendo.common.network;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client combat state sync.
 * <p>
 * Sent to each player at a fixed tick interval.
 */
public record CombatSyncPayload(
        byte stateOrdinal,
        float intensity,
        int hostileCount,
        boolean bossDetected,
        boolean pvpActive,
        boolean inCombat,
        boolean criticalHealth,
        String structureId
) implements CustomPacketPayload {

    public static final Type<CombatSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID, "combat_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CombatSyncPayload> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                        // Only the low 8 bits of the ordinal travel, so at most 256 states can be
                        // told apart.
                        buf.writeByte(msg.stateOrdinal);
                        buf.writeFloat(msg.intensity);
                        // Var-int encoding keeps a small count, such as 3, to a single byte.
                        buf.writeVarInt(msg.hostileCount);
                        buf.writeBoolean(msg.bossDetected);
                        buf.writeBoolean(msg.pvpActive);
                        buf.writeBoolean(msg.inCombat);
                        buf.writeBoolean(msg.criticalHealth);
                        // A null id goes out as an empty string, and emptyToNull on the reading
                        // side turns it back into null, so null round-trips.
                        buf.writeUtf(msg.structureId == null ? "" : msg.structureId);
                    },
                    buf -> new CombatSyncPayload(
                            buf.readByte(),
                            buf.readFloat(),
                            buf.readVarInt(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            emptyToNull(buf.readUtf())
                    )
            );

    public CombatState state() {
        CombatState[] vals = CombatState.values();
        // Masking with 0xFF reads the byte as unsigned, so (byte) 200 becomes index 200 rather
        // than -56. An index past the last constant falls back to EXPLORATION.
        int i = stateOrdinal & 0xFF;
        return (i >= 0 && i < vals.length) ? vals[i] : CombatState.EXPLORATION;
    }

    public ResourceLocation structure() {
        // A blank id, not only an empty one, also yields null here.
        return (structureId == null || structureId.isBlank()) ? null : ResourceLocation.parse(structureId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // An empty string on the wire stands for "no structure".
    private static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }
}
