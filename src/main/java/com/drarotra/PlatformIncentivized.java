package com.drarotra;

/**
 * One ad network's incentivized placement. Results of load, show and reward arrive through the
 * generic delegate.
 */
public interface PlatformIncentivized
{
    void load();
    void show(String placement_alias);
    boolean has_loaded();
    void invalidate();
    void set_generic_delegate(GenericIncentivizedDelegate delegate);
    String get_placement_alias();
}
