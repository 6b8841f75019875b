// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.achievements;

public class Achievement {
    private final String m_Id;
    private final boolean m_Unlocked;

    public Achievement(String id, boolean unlocked) {
        m_Id = id;
        m_Unlocked = unlocked;
    }

    public String getId() {
        return m_Id;
    }

    public boolean isUnlocked() {
        return m_Unlocked;
    }
}
