/*
 * Builds a new list of the four built-in filters on each call. Each filter points at its own asset
 * package under filter/.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.FilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters the app brings along. Each has its package in the assets (filter/<name>: LUT and
 * blend image) and its own mix of dream blur, aberration and vignette (0..1). The name index
 * points into R.array.a.
 */
public final class FilterRepository {

    /**
     * Each call returns a new ArrayList, so a caller that changes it leaves later calls untouched.
     * The order is the order of the add calls.
     */
    public static List<FilterInfo> getFilters() {
        List<FilterInfo> filters = new ArrayList<>();
        filters.add(new FilterInfo(1, 0, "Soft", "filter/soft", 1f, 0.3f, 0f, 0.1f, true, "0"));
        filters.add(new FilterInfo(2, 1, "Film", "filter/film", 1f, 0f, 0.2f, 0.2f, true, "0"));
        filters.add(new FilterInfo(3, 2, "Dream", "filter/dream", 1f, 0.6f, 0f, 0.3f, false, "1"));
        filters.add(new FilterInfo(4, 3, "Retro", "filter/retro", 1f, 0f, 0.4f, 0.5f, false, "1"));
        return filters;
    }
}
