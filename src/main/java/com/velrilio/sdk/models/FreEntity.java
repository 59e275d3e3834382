/*
 * Keys frequency control by channel and network placement, with value equality so that it works as
 * a map or set key.
 */
package com.velrilio.sdk.models;

import java.util.Objects;

/**
 * 频次控制的键：渠道和渠道广告位
 */
public class FreEntity {

    private final int channelId;
    private final String placementId;

    public FreEntity(int channelId, String placementId) {
        this.channelId = channelId;
        this.placementId = placementId;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two null placements equal. For example, new FreEntity(9, "a")
        // equals another new FreEntity(9, "a").
        return o instanceof FreEntity && ((FreEntity) o).channelId == channelId && Objects.equals(((FreEntity) o).placementId, placementId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys land in the same hash
        // bucket.
        return Objects.hash(channelId, placementId);
    }
}
