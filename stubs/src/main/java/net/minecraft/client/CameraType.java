// Stand-in for Minecraft's CameraType (host: Minecraft).
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    /** Readable name: isFirstPerson. */
    public boolean m_90612_() { return this == FIRST_PERSON; }
}
