package com.drarotra;

/**
 * An incentivized adapter that is told when the application resumes after an ad.
 */
public interface GenericIncentivizedAdapter
{
    void incentivized_on_application_resume();
}
