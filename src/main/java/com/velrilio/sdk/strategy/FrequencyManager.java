/*
 * Singleton that counts shows per channel and placement for the current local date. recordShow
 * adds one, and isLimitReached compares the count with the strategy's fre_limit. Both methods
 * first clear every count when the date has changed.
 */
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.FreEntity;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * 每个渠道广告位当天的展示次数，与策略的 fre_limit 比较
 */
public class FrequencyManager {

    private static FrequencyManager instance;

    private final Map<FreEntity, Integer> showCounts = new HashMap<>();
    private LocalDate day = LocalDate.now();

    public static synchronized FrequencyManager getInstance() {
        if (instance == null) {
            instance = new FrequencyManager();
        }
        return instance;
    }

    public synchronized void recordShow(FreEntity entity) {
        rollDay();
        showCounts.merge(entity, 1, Integer::sum);
    }

    public synchronized boolean isLimitReached(ADStrategy strategy) {
        rollDay();
        Integer shows = showCounts.get(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));
        // A fre_limit of 0 or less means no limit, and a placement with no recorded show today is
        // never limited. Example: a limit of 3 with 3 shows today returns true.
        return strategy.getFre_limit() > 0 && shows != null && shows >= strategy.getFre_limit();
    }

    private void rollDay() {
        LocalDate today = LocalDate.now();
        if (!today.equals(day)) {
            showCounts.clear();
            day = today;
        }
    }
}
