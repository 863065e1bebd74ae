/*
 * Hides every visible part named bg below a part tree while a draw runs, then shows those parts
 * again.
 */
package com.torsatra.taczpip.client;

import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.List;

public final class ReticleBackgroundFilter {
    private ReticleBackgroundFilter() {
    }

    /**
     * Only parts this call hid are listed, so ones hidden beforehand stay hidden, and the finally
     * shows them again even when draw throws.
     */
    public static void render(BedrockPart division, Runnable draw) {
        List<BedrockPart> hidden = new ArrayList<>();
        try {
            hideBackgroundChildren(division, hidden);
            draw.run();
        } finally {
            for (BedrockPart part : hidden) {
                part.visible = true;
            }
        }
    }

    /**
     * Stops descending at a bg part; the part passed in is never tested itself, only its
     * descendants.
     */
    private static void hideBackgroundChildren(BedrockPart parent, List<BedrockPart> hidden) {
        for (BedrockPart child : parent.children) {
            if ("bg".equals(child.name)) {
                if (child.visible) {
                    hidden.add(child);
                    child.visible = false;
                }
            } else {
                hideBackgroundChildren(child, hidden);
            }
        }
    }
}
