// Stand-in (stubs/) for Architectury's EventResult: only the members the mod calls; see README.md.
package dev.architectury.event;

/** A listener's answer: pass on to the next listener, or interrupt with a value. */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult FALSE = new EventResult(true, false);

    private final boolean interrupts;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptFalse() {
        return FALSE;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }
}
