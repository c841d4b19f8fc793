// Stand-in (stubs/) for Architectury's Event: only the members the mod calls; see README.md.
package dev.architectury.event;

/** A list of listeners; its invoker runs them (see {@link EventFactory}). */
public interface Event<T> {
    T invoker();

    void register(T listener);
}
