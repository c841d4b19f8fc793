// Stand-in (stubs/) for FML's IModBusEvent: marks the events posted on the mod bus; see README.md.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
