// Stand-in for the host (NeoForge): events of this kind are posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
