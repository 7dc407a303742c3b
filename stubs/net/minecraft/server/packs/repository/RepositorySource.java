// Stand-in for the host (Minecraft): offers packs to a repository.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    void loadPacks(Consumer<Pack> packConsumer);
}
