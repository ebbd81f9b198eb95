/*
 * Decides per captured skill how it is copied; a null result counts as SKIP.
 */
package dev.gartetec.nightmareutils.api;

@FunctionalInterface
public interface PossessionTransferPolicy {
    PossessionTransferDecision decide(PossessionSkillSnapshot snapshot);
}
