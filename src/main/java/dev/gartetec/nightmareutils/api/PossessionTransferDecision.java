/*
 * Policy outcome per skill: skip it, or copy it temporarily or permanently.
 */
package dev.gartetec.nightmareutils.api;

public enum PossessionTransferDecision {
    SKIP,
    TEMPORARY,
    PERMANENT
}
