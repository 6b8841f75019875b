// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.profiles;

public class Player {
    private final String m_Alias;

    public Player(String alias) {
        m_Alias = alias;
    }

    public String getAlias() {
        return m_Alias;
    }
}
