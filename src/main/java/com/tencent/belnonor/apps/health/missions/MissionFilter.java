package com.tencent.belnonor.apps.health.missions;

/**
 * A predicate over one Mission. Implementations return true to accept it.
 */
public interface MissionFilter {
    /**
     * @return true if the {@link Mission} mission matches this filter
     */
    boolean matches(Mission mission);
}
