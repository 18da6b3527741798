/*
 * Callbacks for a step starting, finishing or failing, each keyed by an int pid.
 */
package com.fendedex.model;

interface StepListener {
    void onStepStarted(int pid);

    void onStepFinished(int pid);

    void onStepFailed(int pid);
}
