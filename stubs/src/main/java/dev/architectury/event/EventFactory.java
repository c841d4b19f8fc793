// Stand-in (stubs/) for Architectury's EventFactory: only the members the mod calls; see README.md.
package dev.architectury.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /** An event whose invoker is built from the current listener list. */
    public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
        List<T> listeners = new CopyOnWriteArrayList<>();
        // The invoker is built once, before any listener is registered, and register never
        // rebuilds it, so a factory that copies the list sees no later listener; Architectury's
        // own event resets its invoker on each register and rebuilds it on the next call.
        T invoker = invokerFactory.apply(listeners);
        return new Event<>() {
            @Override
            public T invoker() {
                return invoker;
            }

            @Override
            public void register(T listener) {
                listeners.add(listener);
            }
        };
    }

    /** Runs the listeners in order until one interrupts; its result is returned, else pass. */
    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        return proxied(typeGetter, (listeners, method, args) -> {
            for (Object listener : listeners) {
                EventResult result = (EventResult) call(method, listener, args);
                if (result != null && result.interruptsFurtherEvaluation())
                    return result;
            }
            return EventResult.pass();
        });
    }

    /** Runs every listener. */
    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return proxied(typeGetter, (listeners, method, args) -> {
            for (Object listener : listeners)
                call(method, listener, args);
            return null;
        });
    }

    private interface Runner {
        Object run(List<?> listeners, Method method, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    private static <T> Event<T> proxied(T[] typeGetter, Runner runner) {
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return of(listeners -> (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (InvocationHandler) (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class)
                        return switch (method.getName()) {
                            case "equals" -> proxy == args[0];
                            case "hashCode" -> System.identityHashCode(proxy);
                            default -> type.getSimpleName() + " invoker";
                        };
                    if (method.isDefault())
                        return InvocationHandler.invokeDefault(proxy, method, args);
                    return runner.run(listeners, method, args);
                }));
    }

    private static Object call(Method method, Object listener, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
