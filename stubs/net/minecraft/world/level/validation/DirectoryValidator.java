// Stand-in for the host (Minecraft): decides whether a symbolic-linked pack folder may be read.
package net.minecraft.world.level.validation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

public class DirectoryValidator {
    private final PathMatcher symlinkTargetAllowList;

    public DirectoryValidator(PathMatcher symlinkTargetAllowList) {
        this.symlinkTargetAllowList = symlinkTargetAllowList;
    }

    public boolean isAllowed(Path folder) {
        if (!Files.isSymbolicLink(folder)) {
            return true;
        }
        try {
            return symlinkTargetAllowList.matches(Files.readSymbolicLink(folder));
        } catch (IOException e) {
            return false;
        }
    }
}
