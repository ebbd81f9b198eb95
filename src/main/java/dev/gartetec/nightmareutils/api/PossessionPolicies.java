/*
 * Ready-made transfer policies; neither returns SKIP, so every captured skill is copied,
 * temporarily or permanently.
 */
package dev.gartetec.nightmareutils.api;

public final class PossessionPolicies {
    private PossessionPolicies() {
    }

    public static PossessionTransferPolicy keepVanillaTiming() {
        // Mirrors the source: a temporary skill stays temporary with its remaining time, any other
        // is copied permanently.
        return snapshot -> snapshot.temporary ? PossessionTransferDecision.TEMPORARY : PossessionTransferDecision.PERMANENT;
    }

    /**
     * Unique, ultimate, magic-tagged or battlewill-tagged skills are copied temporarily;
     * every other skill is copied permanently.
     */
    public static PossessionTransferPolicy permanentNonUniqueNonUltimateNonMagicBattlewill() {
        return snapshot -> {
            if (snapshot.uniqueType || snapshot.ultimateType || snapshot.magicTagged || snapshot.battlewillTagged) {
                return PossessionTransferDecision.TEMPORARY;
            }
            return PossessionTransferDecision.PERMANENT;
        };
    }
}
