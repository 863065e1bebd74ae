// Stand-in for Minecraft's ProfilerFiller (host: Minecraft): keeps the section stack balanced.
package net.minecraft.util.profiling;

import java.util.ArrayDeque;
import java.util.Deque;

public class ProfilerFiller {
    private final Deque<String> sections = new ArrayDeque<>();

    /** Readable name: push. */
    public void m_6180_(String section) { sections.push(section); }

    /** Readable name: pop. */
    public void m_7238_() {
        if (sections.isEmpty()) throw new IllegalStateException("popPush called before push");
        sections.pop();
    }
}
