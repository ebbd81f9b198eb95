// Stand-in for Architectury's EventResult: whether a listener stops the event, and with which value.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult INTERRUPT_DEFAULT = new EventResult(true, null);
    private static final EventResult INTERRUPT_TRUE = new EventResult(true, true);
    private static final EventResult INTERRUPT_FALSE = new EventResult(true, false);

    private final boolean interruptsFurtherEvaluation;
    private final Boolean value;

    private EventResult(boolean interruptsFurtherEvaluation, Boolean value) {
        this.interruptsFurtherEvaluation = interruptsFurtherEvaluation;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptDefault() {
        return INTERRUPT_DEFAULT;
    }

    public static EventResult interruptTrue() {
        return INTERRUPT_TRUE;
    }

    public static EventResult interruptFalse() {
        return INTERRUPT_FALSE;
    }

    public static EventResult interrupt(Boolean value) {
        return value == null ? INTERRUPT_DEFAULT : value ? INTERRUPT_TRUE : INTERRUPT_FALSE;
    }

    public boolean interruptsFurtherEvaluation() {
        return interruptsFurtherEvaluation;
    }

    public Boolean value() {
        return value;
    }

    public boolean isEmpty() {
        return value == null;
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean isTrue() {
        return Boolean.TRUE.equals(value);
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }
}
